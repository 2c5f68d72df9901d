/*
 * Runs a photo-editing screen that keeps a list of bitmap versions and a cursor into that list.
 * The picture named by the "Picture" extra is loaded by Glide and becomes the first version. Each
 * tool button puts the current version in ThisUtils.pictureBitmap and opens a tool screen. When
 * that screen returns RESULT_OK with a bitmap in the same field, any later versions are dropped
 * and the result is appended as the current version. Two buttons move the cursor back and forward,
 * and saving passes the current version to the save screen through ThisUtils.saveBitmap.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.PsAdapter
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_ps.*
import org.jetbrains.anko.startActivity

class PsActivity : AdActivity() {
    /**
     * Index into mRecordBitmap of the version shown in image_update; it stays 0 until a tool
     * result arrives.
     */
    private var mCurrentPosition = 0
    private lateinit var mPsAdapter: PsAdapter
    /**
     * Shared launcher for every tool screen; it is assigned in initListener, which init runs after
     * the adapter is set up.
     */
    private lateinit var mTurnFun: ActivityResultLauncher<Intent>
    /**
     * Versions in edit order; index 0 is the loaded picture, and the list stays empty until Glide
     * delivers it.
     */
    private val mRecordBitmap = ArrayList<Bitmap>()

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        topBar.setTitle("照片美化")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // Once the save screen reports RESULT_OK, this screen closes as well.
        val saveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                finish()
            }
        }
        topBar.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image)
                .setOnClickListener {
                    // There is nothing to save before the picture has loaded.
                    if (mRecordBitmap.isEmpty()) return@setOnClickListener
                    // The save screen reads its bitmap from this static field rather than from the
                    // Intent.
                    ThisUtils.saveBitmap = Bitmap.createBitmap(mRecordBitmap[mCurrentPosition])
                    saveTurn.launch(Intent(this@PsActivity, PsSaveActivity::class.java))
                }
        // Each list item is one tool, and the adapter position of a tapped qib_item selects the
        // tool in turnFun.
        mPsAdapter = PsAdapter(getPsData()).apply {
            addChildClickViewIds(R.id.qib_item)
            setOnItemChildClickListener { _, _, position ->
                turnFun(position)
            }
        }
        recycler_ps.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_ps.adapter = mPsAdapter
        mPsAdapter.initInterval(34)
        intent.getStringExtra("Picture")
                .let {
                    // Without a picture there is nothing to edit, so the screen closes; the return
                    // also skips initListener.
                    if (it.isNullOrEmpty()) {
                        finish()
                        return
                    }
                    Glide.with(this).asBitmap().load(it).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The loaded bitmap becomes version 0 and fills both the view shown by
                            // the contrast button and the edited view.
                            mRecordBitmap.add(resource)
                            image_original.setImageBitmap(mRecordBitmap[mCurrentPosition])
                            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                }
        initListener()
    }

    /**
     * Icons in tool order; index i here must match case i in turnFun, which handles 0 to 10 for
     * these 11 icons.
     */
    private fun getPsData(): ArrayList<Int> {
        return arrayListOf(
                R.mipmap.ic_ps_btn01, R.mipmap.ic_ps_btn02, R.mipmap.ic_ps_btn03,
                R.mipmap.ic_ps_btn04, R.mipmap.ic_ps_btn05, R.mipmap.ic_ps_btn06,
                R.mipmap.ic_ps_btn07, R.mipmap.ic_ps_btn08, R.mipmap.ic_ps_btn09,
                R.mipmap.ic_ps_btn10, R.mipmap.ic_ps_btn11
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // Both stepping buttons start disabled because the history holds at most the original.
        qib_redo.isEnabled = false
        qib_undo.isEnabled = false
        qib_redo.setOnClickListener {
            // qib_redo steps back toward the original and disables itself at index 0, so this
            // button never moves the index below 0.
            mCurrentPosition--
            if (mCurrentPosition == 0) {
                qib_redo.isEnabled = false
            }
            qib_undo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }
        qib_undo.setOnClickListener {
            // qib_undo steps forward and disables itself at the last index: with 3 versions at
            // position 1, one tap reaches 2 and disables it.
            mCurrentPosition++
            if (mCurrentPosition == mRecordBitmap.size - 1) {
                qib_undo.isEnabled = false
            }
            qib_redo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }
        // Show the original picture while the contrast button is held down
        qib_contrast.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                image_update.attacher.update()
                image_original.visibility = View.VISIBLE
                image_update.visibility = View.GONE
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                image_original.visibility = View.GONE
                image_update.visibility = View.VISIBLE
            }
            // Returning false leaves the touch event unconsumed.
            return@setOnTouchListener false
        }
        mTurnFun = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled tool or a missing bitmap leaves the history and the cursor unchanged.
            if (it.resultCode != RESULT_OK || ThisUtils.pictureBitmap == null) return@registerForActivityResult
            // An edit made from an earlier version discards the versions after it: with 4 versions
            // at position 1, entries 2 and 3 are removed, and the result is appended at index 2
            // and becomes current.
            if (mCurrentPosition < mRecordBitmap.size - 1) {
                mRecordBitmap.removeAll(mRecordBitmap.subList(mCurrentPosition + 1, mRecordBitmap.size))
            }
            mRecordBitmap.add(ThisUtils.pictureBitmap)
            mCurrentPosition = mRecordBitmap.size - 1
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
            // At least one version now precedes the current one, so stepping back is enabled; the
            // new version is last, so stepping forward is disabled.
            qib_redo.isEnabled = true
            qib_undo.isEnabled = false
        }
    }

    /**
     * Indices outside 0..10 launch nothing.
     */
    private fun turnFun(openFun: Int) {
        if (mRecordBitmap.isEmpty()) return
        // Tool screens read their input from this static field, so it is set before any launch.
        ThisUtils.pictureBitmap = Bitmap.createBitmap(mRecordBitmap[mCurrentPosition])
        when (openFun) {
            0 -> {
                mTurnFun.launch(Intent(this, PsCropActivity::class.java))
            }
            1 -> {
                mTurnFun.launch(Intent(this, PsRotateActivity::class.java))
            }
            2 -> {
                mTurnFun.launch(Intent(this, PsFilterActivity::class.java))
            }
            3 -> {
                mTurnFun.launch(Intent(this, PsLightActivity::class.java))
            }
            4 -> {
                mTurnFun.launch(Intent(this, PsTxtActivity::class.java))
            }
            5 -> {
                mTurnFun.launch(Intent(this, PsStickerActivity::class.java))
            }
            6 -> {
                mTurnFun.launch(Intent(this, PsMosaicActivity::class.java))
            }
            7 -> {
                mTurnFun.launch(Intent(this, PsGraffitiActivity::class.java))
            }
            8 -> {
                mTurnFun.launch(Intent(this, PsAdjustActivity::class.java))
            }
            9 -> {
                mTurnFun.launch(Intent(this, PsBlurActivity::class.java))
            }
            10 -> {
                mTurnFun.launch(Intent(this, PsVignetteActivity::class.java))
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Extra key under which the three-argument show passes type.
         */
        private const val paramsType = "paramsType"

        /**
         * A null context starts nothing.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<PsActivity>("Picture" to picture)
        }

        fun show(context: Context?, picture: String, type: Int) {
            context?.startActivity<PsActivity>("Picture" to picture,
                paramsType to type)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_ps

}
