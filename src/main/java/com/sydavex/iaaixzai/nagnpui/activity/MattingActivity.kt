/*
 * Lets the user cut a region out of the shared picture in ThisUtils.mattingBitmap and save the
 * result. A horizontal list picks the cutting tool, and undo and redo buttons are re-enabled from
 * the view's state after every change. The top-right button only shows a video ad; the check,
 * flattening and save happen in adCloseCallBack once the ad closes. A back press first clears the
 * active tool before it leaves the screen.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.zero.magicshow.adapter.MattingAdapter
import com.zero.magicshow.model.MattingModel
import com.sydavex.iaaixzai.nagnpui.App
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_fun_matting.*

import org.jetbrains.anko.startActivity

class MattingActivity : AdActivity() {

    private lateinit var mattingAdapter: MattingAdapter
    /**
     * Holds the icon model of the last picked tool; doOnBackPressed sets it to -3 when it clears
     * the tool.
     */
    private var currentModel = 1

    companion object {

        const val typeH = 1
        const val typeV = 2

        private const val paramsType = "Type"

        /**
         * A null context starts nothing because of the safe call; the type travels under the
         * "Type" extra.
         */
        fun show(context: Context?, type: Int) {
            context?.startActivity<MattingActivity>(paramsType to type)
        }
    }

    override fun init() {
        // With no shared bitmap there is nothing to edit, so the screen closes and the return
        // keeps the rest of init from touching views.
        if (ThisUtils.mattingBitmap == null) {
            finish()
            return
        }
        topBar.setTitle("抠图")

        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        topBar.addRightTextButton("应用", R.id.top_bar_right_image).setOnClickListener {
            // Nothing is saved here; saving waits for adCloseCallBack.
            showVideoAd()
        }

        mattingAdapter = MattingAdapter().setCheckColor(Color.parseColor("#EC9FEB"))
            .setDefaultColor(Color.GRAY).setListener(object : MattingAdapter.Listener {
                override fun onItemClick(model: MattingModel) {
                    currentModel = model.iconModel

                    // Models -2 and -1 pick the two path tools; any other value goes to
                    // startImageMatting as an image model.
                    when (model.iconModel) {
                        -2 -> matting_view.startPathMatting()
                        -1 -> matting_view.startPathFreeMatting()

                        else -> matting_view.startImageMatting(model.iconModel)
                    }

                    resetStatus()
                }
            })

        recycler_picture_matting.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_picture_matting.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_picture_matting.adapter = mattingAdapter

        qib_undo.setOnClickListener {
            matting_view.undo()
            resetStatus()
        }
        qib_redo.setOnClickListener {
            matting_view.redo()
            resetStatus()
        }

        // Sets the undo and redo buttons from the view's state before any action.
        resetStatus()

        matting_view.setBitmap(ThisUtils.mattingBitmap)
        matting_view.setOnActionListener {
            resetStatus()
        }

        showSecondPageAd_TwoBanner(bannerView, bannerView2)

        topBar.postDelayed({
            // A missing extra reads as 0, which checks position 1 and starts free path matting.
            // typeH first starts the image model at index 2, then switches to free path matting.
            // typeV and any other value do nothing.
            when (intent.getIntExtra(paramsType, 0)) {
                0 -> {
                    mattingAdapter.updateCheckPosition(1)
                    matting_view.startPathFreeMatting()
                }
                typeH -> {
                    matting_view.startImageMatting(MattingModel.getModels()[2].iconModel)
                    mattingAdapter.updateCheckPosition(2)
                    matting_view.startPathFreeMatting()
                }
                else -> {
                }
            }
        }, 500)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()

        topBar.post {
            // If no region can be completed yet, a tip is shown instead of saving.
            if (matting_view.canComplete()) {
                showLoadingC("正在保存...")

                val mattingBitmap = matting_view.mattingImage
                val finalBitmap = Bitmap.createBitmap(mattingBitmap.width, mattingBitmap.height, Bitmap.Config.ARGB_8888)

                // Flatten the cut-out onto a white background
                val canvas = Canvas(finalBitmap)
                // Filling with white before drawing the cut-out means transparent pixels end up
                // white.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(mattingBitmap, 0f, 0f, null)

                // The flattened bitmap replaces the shared picture before the thread starts,
                // because the thread reads ThisUtils.mattingBitmap.
                ThisUtils.mattingBitmap = finalBitmap

                // Writing the PNG runs off the main thread, and the loading dialog, toast and
                // finish go back onto it through runOnUiThread.
                thread {
                    ImageUtils.saveBitmapPNG(this@MattingActivity, ThisUtils.mattingBitmap, App.getContext().imgPath)
                    runOnUiThread {
                        hideLoading()
                        Toast.makeText(this@MattingActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            } else {
                showNormalTip(topBar, "请先绘制抠图区域")
            }
        }
    }

    private fun resetStatus() {
        qib_undo.isEnabled = matting_view.canUndo()
        qib_redo.isEnabled = matting_view.canRedo()
    }

    override fun doOnBackPressed() {
        // While the view reports it cannot go back, a back press clears the tool and unchecks the
        // list instead of leaving.
        if (!matting_view.canBack()) {
            currentModel = -3
            mattingAdapter.updateCheckPosition(-1)
            matting_view.clearTool()
            resetStatus()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the view's resources before the activity is torn down.
        matting_view.release()
        super.onDestroy()
    }

    override fun getContentViewId(): Int = R.layout.activity_fun_matting
}
