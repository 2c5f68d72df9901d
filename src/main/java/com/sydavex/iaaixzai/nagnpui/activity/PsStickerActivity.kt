/*
 * Lets the user place stickers over a picture, then either merge them into the shared bitmap or
 * pass the result to a save screen. The picture lives in ThisUtils.pictureBitmap: when started
 * through show it is loaded from the Picture extra with Glide, otherwise the caller must already
 * have set it. Tapping a sticker type toggles a bottom panel with a five-column sticker grid. A
 * tapped sticker is either added straight to the sticker view or held until a video ad closes.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.zero.magicshow.stickers.StickerUtils
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.StickerAdapter
import com.sydavex.iaaixzai.nagnpui.adapter.StickerTypeAdapter
import com.sydavex.iaaixzai.nagnpui.decoration.GridSpaceItemDecoration
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils

import kotlinx.android.synthetic.main.activity_ps_sticker.*

import org.jetbrains.anko.startActivity

class PsStickerActivity : AdActivity() {

    /**
     * 标示是从外部调入的贴纸
     */
    private var mJustSticker = false

    companion object {
        /**
         * Starts the screen with a picture to load; with a null context nothing happens.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<PsStickerActivity>("Picture" to picture)
        }
    }

    /**
     * Grid position of a sticker waiting for the ad to close; -1 means none is pending.
     */
    private var mClickPosition = -1

    /**
     * Registered only when a picture comes from the extra; when the save screen returns RESULT_OK
     * this activity finishes too. Otherwise it stays null and its launches are skipped.
     */
    private var mSaveTurn: ActivityResultLauncher<Intent>? = null

    /**
     * 其中一种贴纸的适配器
     */
    private lateinit var mStickerAdapter: StickerAdapter

    /**
     * 贴纸类型的适配器
     */
    private lateinit var mStickerTypeAdapter: StickerTypeAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_ps_sticker
    }

    /**
     * loadPicture must run first because it sets mJustSticker. When the picture comes from the
     * extra, it arrives asynchronously and the Glide callback calls showPicture. Otherwise a
     * missing bitmap ends the screen at once.
     */
    override fun init() {
        topBar.setTitle("贴纸")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.addRightTextButton("应用", R.id.top_bar_right_image)
            .setOnClickListener { onSureClick() }

        loadPicture()

        if (!mJustSticker) {
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            }
            showPicture()
        }

        initSticker()
    }

    private fun loadPicture() {
        val picture = intent.getStringExtra("Picture")
        // A null or empty extra means the picture is taken from ThisUtils.pictureBitmap as it
        // stands.
        mJustSticker = picture.isNullOrEmpty().not()

        if (mJustSticker) {
            mSaveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

            showLoadingC("")
            // Clearing the shared bitmap makes onSureClick do nothing until the new picture has
            // loaded.
            ThisUtils.pictureBitmap = null

            Glide.with(this)
                .asBitmap()
                .load(picture)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) = Unit

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        hideLoading()
                        ThisUtils.pictureBitmap = resource
                        showPicture()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showNormalTip(topBar, "图片错误")
                    }
                })
        }

    }

    private fun showPicture() {
        // Posting waits until fl_picture has been laid out, so its size is known. The image keeps
        // its ratio inside the frame: a 2000x1000 bitmap (ratio 2.0) in a 1000x1000 frame (ratio
        // 1.0) is shown at 1000 by 500.
        fl_picture.post {
            val layoutParams = image.layoutParams
            val bitmapRatio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height
            val flRatio = fl_picture.width.toFloat() / fl_picture.height
            if (bitmapRatio > flRatio) {
                //图片比容器胖，图片宽度贴合容器
                layoutParams.width = fl_picture.width
                layoutParams.height = (fl_picture.width / bitmapRatio).toInt()
            } else {
                //图片比容器高，图片高度贴合容器
                layoutParams.width = (bitmapRatio * fl_picture.height).toInt()
                layoutParams.height = fl_picture.height
            }

            image.layoutParams = layoutParams
            image.setImageBitmap(ThisUtils.pictureBitmap)

            // The sticker layer takes the displayed image size, so stickers cover exactly the
            // picture area.
            val stickerLayoutParams = sticker.layoutParams
            stickerLayoutParams.width = layoutParams.width
            stickerLayoutParams.height = layoutParams.height
            sticker.layoutParams = stickerLayoutParams
        }
    }

    private fun initSticker() {
        mStickerTypeAdapter = StickerTypeAdapter()
        // Tapping the type that is already checked closes the panel. Any other type becomes
        // checked and opens the panel if it is hidden. Only type 0 loads a list into the grid.
        mStickerTypeAdapter.setOnItemClickListener { _, _, position ->
            if (mStickerTypeAdapter.baseCheckPosition == position) {
                hideSticker()
            } else {
                mStickerTypeAdapter.updateCheckPosition(position)

                if (position == 0) {
                    mStickerAdapter.setNewInstance(ThisUtils.getSticker())
                }

                if (fl_sticker.isVisible.not()) {
                    QMUIViewHelper.slideIn(
                        fl_sticker, 200, null, true,
                        QMUIDirection.BOTTOM_TO_TOP
                    )
                }
            }
        }
        recycler_sticker_type.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_sticker_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_sticker_type.adapter = mStickerTypeAdapter

        mStickerAdapter = StickerAdapter()
        mStickerAdapter.setOnItemClickListener { _, _, position ->
            if (mStickerTypeAdapter.baseCheckPosition == 0 && position < 3) {
                StickerUtils.addSticker(sticker, mStickerAdapter.getItem(position))
            } else {
                mClickPosition = position
                showVideoAd()
            }
        }
        recycler_sticker.layoutManager = GridLayoutManager(this, 5)
        recycler_sticker.addItemDecoration(
            GridSpaceItemDecoration(
                5, QMUIDisplayHelper.dp2px(mContext, 10),
                QMUIDisplayHelper.dp2px(mContext, 10)
            )
        )
        recycler_sticker.adapter = mStickerAdapter

        qib_fold.setOnClickListener {
            hideSticker()
        }
    }

    /**
     * Returns true only if the panel was already hidden, which lets doOnBackPressed go on. If the
     * panel was visible, it clears the type check, slides the panel down and returns false.
     */
    private fun hideSticker(): Boolean {
        if (fl_sticker.isVisible) {
            mStickerTypeAdapter.updateCheckPosition(-1)

            QMUIViewHelper.slideOut(
                fl_sticker, 200, null, true,
                QMUIDirection.TOP_TO_BOTTOM
            )

            return false
        }

        return true
    }

    /**
     * Stickers are locked while createBitmap runs and unlocked afterwards. When the picture came
     * from the extra, the merged image goes to ThisUtils.saveBitmap and the save screen opens.
     * Otherwise the merged image replaces ThisUtils.pictureBitmap and RESULT_OK is returned. With
     * no stickers, the picture goes on unchanged or the screen simply closes.
     */
    private fun onSureClick() {
        if (mJustSticker) {
            if (ThisUtils.pictureBitmap == null) return
            if (sticker.isNoneSticker) {
                ThisUtils.saveBitmap = ThisUtils.pictureBitmap
                mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
            } else {
                sticker.isLocked = true
                ThisUtils.saveBitmap =
                    ImageUtils.combineBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.isLocked = false

                mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
            }
        } else {
            if (sticker.isNoneSticker) {
                finish()
            } else {
                sticker.isLocked = true
                ThisUtils.pictureBitmap =
                    ImageUtils.combineBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.isLocked = false
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * The first back press closes an open sticker panel; only a press while the panel is hidden
     * leaves the screen.
     */
    override fun doOnBackPressed() {
        if (hideSticker()) {
            super.doOnBackPressed()
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        if (mClickPosition == -1) {
            return
        }
        // Clearing the position after adding means a later ad close with nothing pending does
        // nothing.
        topBar.post {
            StickerUtils.addSticker(sticker, mStickerAdapter.getItem(mClickPosition))
            mClickPosition = -1
        }
    }
}
