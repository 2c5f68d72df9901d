/*
 * Lets the user turn a picture in 90-degree steps and mirror it, then applies the result once a
 * video ad closes. The "Picture" extra picks one of two modes. With a path, the screen loads the
 * image itself through Glide and hands the edit to PsSaveActivity. Without one, it edits the
 * shared ThisUtils.pictureBitmap and returns it to the caller with RESULT_OK. Each edit replaces
 * mBitmap with a new bitmap, while ThisUtils.pictureBitmap keeps the starting image, so reset can
 * go back to it.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.jetbrains.anko.startActivity

class PsRotateActivity : AdActivity() {

    companion object {
        /**
         * Starts the screen in its load-and-save mode. A null context does nothing, and an empty
         * picture string falls back to the shared-bitmap mode because loadPicture treats empty the
         * same as absent.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<PsRotateActivity>("Picture" to picture)
        }
    }

    /**
     * True when a picture path was given; it decides whether applying opens the save screen or
     * returns to the caller.
     */
    private var mJustRotate = false

    private lateinit var mBitmap: Bitmap

    private var mSaveTurn: ActivityResultLauncher<Intent>? = null

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("旋转")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("应用", R.id.top_bar_right_image)
            .setOnClickListener {
                // Applying only shows the ad; the real work happens in adCloseCallBack when the ad
                // closes.
                showVideoAd()
            }

        loadPicture()
        if (!mJustRotate) {
            // In shared-bitmap mode nothing is loaded here, so with no shared bitmap there is
            // nothing to edit and the screen closes.
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            }
            showPicture()
        }
    }

    /**
     * 如果是只进行旋转操作
     */
    private fun loadPicture() {
        val picture = intent.getStringExtra("Picture")
        mJustRotate = !picture.isNullOrEmpty()
        if (mJustRotate) {
            // When the save screen returns RESULT_OK, from saving or from its home button, this
            // screen closes too, so the user goes straight back past both screens.
            mSaveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    finish()
                }
            }
            showLoadingC("")
            Glide.with(this)
                .asBitmap()
                .load(picture)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        hideLoading()
                        // Stored as the untouched starting image, so reset can return to it.
                        ThisUtils.pictureBitmap = resource
                        showPicture()
                    }

                    // On failure showPicture never runs and mBitmap stays uninitialized, so
                    // applying later does nothing.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片错误")
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    private fun showPicture() {
        mBitmap = ThisUtils.pictureBitmap
        findViewById<PhotoView>(R.id.image_rotate).setImageBitmap(mBitmap)

        findViewById<QMUIAlphaImageButton>(R.id.qib_reset).setOnClickListener {
            // Reset reads the shared bitmap again; edits never write to it before apply.
            mBitmap = ThisUtils.pictureBitmap
            findViewById<PhotoView>(R.id.image_rotate).setImageBitmap(mBitmap)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_rotate).setOnClickListener {
            // Passes -90 degrees to ImageUtils.rotateBitmap on the current result, so successive
            // turns add up.
            mBitmap = ImageUtils.rotateBitmap(mBitmap, -90)
            findViewById<PhotoView>(R.id.image_rotate).setImageBitmap(mBitmap)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_filp_h).setOnClickListener {
            mBitmap = toHorizontalMirror(mBitmap)
            findViewById<PhotoView>(R.id.image_rotate).setImageBitmap(mBitmap)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_filp_v).setOnClickListener {
            mBitmap = toVerticalMirror(mBitmap)
            findViewById<PhotoView>(R.id.image_rotate).setImageBitmap(mBitmap)
        }
    }

    //水平镜像处理
    private fun toHorizontalMirror(bmp: Bitmap): Bitmap {

        val matrix = Matrix()
        matrix.postScale(-1f, 1f)   //镜像水平翻转
        // createBitmap applies the mirror matrix and places the result back at the origin, so the
        // output keeps the same width and height. Passing true turns on filtering.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }

    //垂直镜像处理
    private fun toVerticalMirror(bmp: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postScale(1f, -1f)   //镜像垂直翻转
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Stops apply from acting when the ad closes before the picture has loaded or after
        // loading failed.
        if (!::mBitmap.isInitialized) return
        if (mJustRotate) {
            // Hands the edit over through ThisUtils, because PsSaveActivity reads saveBitmap
            // rather than an intent extra.
            ThisUtils.saveBitmap = mBitmap
            mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
        } else {
            ThisUtils.pictureBitmap = mBitmap
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_ps_rotate
    }
}
