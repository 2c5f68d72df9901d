/*
 * Lets the user tune brightness, contrast, exposure, hue, saturation and sharpening of a bitmap
 * shown in magic_image, then apply the result. The picture either comes from a "Picture" extra
 * loaded by Glide into ThisUtils.pictureBitmap, or must already be stored there by the caller. A
 * radio group chooses which setting the two-line seek bar edits, and releasing the bar stores the
 * value and sends a mapped value to the filter. Apply calls showVideoAd. In adCloseCallBack the
 * filtered bitmap is committed on a worker thread and then either handed to PsSaveActivity or
 * written back to ThisUtils.pictureBitmap with RESULT_OK.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils

import kotlinx.android.synthetic.main.activity_ps_adjust.*

import org.jetbrains.anko.startActivity

import kotlin.concurrent.thread
import kotlin.math.roundToInt

class PsAdjustActivity : AdActivity() {

    companion object {
        /**
         * Passes the picture address as the "Picture" extra. A null context makes this a no-op
         * because of the safe call.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<PsAdjustActivity>(Pair("Picture", picture))
        }
    }

    /**
     * Set by loadPicture when a non-empty address was passed in. It decides whether applying opens
     * PsSaveActivity or returns the bitmap to the caller.
     */
    internal var mJustAdjust = false

    override fun init() {
        topBar.setTitle("调整")
        topBar.addLeftImageButton(
            R.mipmap.ic_ps_cancel,
            R.id.top_bar_left_image
        ).setOnClickListener {
            finish()
        }
        // The check compares against the starting values of the fields at the bottom of the class.
        // Contrast starts at -50 because that is its seek-bar default.
        topBar.addRightTextButton("应用", R.id.top_bar_right_image)
            .setOnClickListener {
                // Nothing changed from the defaults: just close
                if (contrast == -50f
                    && exposure == 0f
                    && saturation == 0f
                    && sharpening == 0f
                    && brightness == 0f
                    && hue == 0f
                ) finish() else showVideoAd()
            }

        // This has to run before the check below, because it sets mJustAdjust. In the address case
        // showPicture runs later from the Glide callback, so the null check is skipped.
        loadPicture()
        if (!mJustAdjust) {
            // Without an address the bitmap must already be in ThisUtils.pictureBitmap. If it is
            // missing, the screen closes and return skips initView.
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            } else {
                showPicture()
            }
        }

        magic_image.setZOrderOnTop(false)

        initView()
    }

    internal var mSaveTurn: ActivityResultLauncher<Intent>? = null

    private fun loadPicture() {
        val url = intent.getStringExtra("Picture")
        mJustAdjust = !url.isNullOrEmpty()
        if (mJustAdjust) {
            // The launcher is registered only when an address is given. When PsSaveActivity
            // returns RESULT_OK, this screen closes too.
            mSaveTurn = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                if (it.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
            showLoadingC("")
            Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        hideLoading()
                        // The loaded bitmap goes into the shared holder, because showPicture and
                        // adCloseCallBack read it from there.
                        ThisUtils.pictureBitmap = resource
                        showPicture()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)

                        hideLoading()

                        // On failure only a tip is shown, and ThisUtils.pictureBitmap keeps
                        // whatever it held before.
                        showNormalTip(topBar, "图片错误")
                    }
                })
        }
    }

    private fun showPicture() {
        // Posting defers the sizing until fl_picture has been laid out, so its width and height
        // are real values rather than zero.
        fl_picture.post {
            val lp = magic_image.layoutParams
            val ratio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height
            // Fits the image inside the container with the same aspect. Example: a 2000x1000 image
            // (ratio 2) in a 1000x1000 frame becomes 1000x500.
            if (ratio > fl_picture.width.toFloat() / fl_picture.height) {
                lp.width = fl_picture.width
                lp.height = (fl_picture.width / ratio).toInt()
            } else {
                lp.width = (fl_picture.height * ratio).toInt()
                lp.height = fl_picture.height
            }
            magic_image.layoutParams = lp
            magic_image.setImageBitmap(ThisUtils.pictureBitmap)
            magic_image.setFilter(MagicFilterType.IMAGE_ADJUST)
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            showLoadingC("")

            // Commit and the bitmap read run off the UI thread, after a one-second pause.
            thread {
                magic_image.commit()
                Thread.sleep(1000)
                if (mJustAdjust) {
                    // PsSaveActivity gets the edited bitmap through ThisUtils.saveBitmap, and its
                    // result comes back to mSaveTurn.
                    ThisUtils.saveBitmap = magic_image.bitmap
                    mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
                    hideLoading()
                } else {
                    // The result goes back through the same holder the caller used to supply the
                    // image.
                    ThisUtils.pictureBitmap = magic_image.bitmap
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

        }
    }

    private fun initView() {
        // Each button sets the filter type, resets the bar to that setting's range and default,
        // and restores the last stored value. Switching tabs therefore keeps earlier edits. Hue
        // uses 0 to 360, contrast defaults to -50, and the rest use -100 to 100 with a default of
        // 0.
        rg_adjust.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_adjust_brightness -> {
                    type = MagicFilterType.BRIGHTNESS
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(brightness)
                    tv_adjust.text = brightness.toString()
                }
                R.id.rb_adjust_contrast -> {
                    type = MagicFilterType.CONTRAST
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, -50, 1f)
                    two_line_seek_bar.setValue(contrast)
                    tv_adjust.text = contrast.toString()
                }
                R.id.rb_adjust_exposure -> {
                    type = MagicFilterType.EXPOSURE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(exposure)
                    tv_adjust.text = exposure.toString()
                }
                R.id.rb_adjust_hue -> {
                    type = MagicFilterType.HUE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(0, 360, 0, 1f)
                    two_line_seek_bar.setValue(hue)
                    tv_adjust.text = hue.toString()
                }
                R.id.rb_adjust_saturation -> {
                    type = MagicFilterType.SATURATION
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(saturation)
                    tv_adjust.text = saturation.toString()
                }
                R.id.rb_adjust_sharpening -> {
                    type = MagicFilterType.SHARPEN
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(sharpening)
                    tv_adjust.text = sharpening.toString()
                }
            }
        }
        // Checking brightness here fires the listener above, so the bar is configured before any
        // input.
        rg_adjust.check(R.id.rb_adjust_brightness)

        two_line_seek_bar.setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekChanged(value: Float, progress: Float) {
                // The label follows the drag, but the filter changes only in onSeekStopped, once
                // the bar is released.
                tv_adjust.text = value.toString()
            }

            override fun onSeekStopped(value: Float, progress: Float) {
                magic_image.adjustFilter(convertToProgress(value), type)
            }
        })
    }

    // Stores the seek value and maps it to a percentage, then into the filter's range
    private fun convertToProgress(value: Float): Float {
        // Most settings map -100..100 to a percentage with (value+100)/2. For example, brightness
        // 20 gives 60, and range(60, -0.5, 0.5) gives 0.1. Contrast -50 gives 25, which maps to
        // 1.0 in 0..4. Hue uses value*100/360, so 90 gives 25 and then 90. Because of the rounding
        // to a whole percent, hue moves in steps of 3.6 degrees.
        return when (rg_adjust.checkedRadioButtonId) {
            R.id.rb_adjust_brightness -> {
                brightness = value
                range(((value + 100) / 2).roundToInt(), -0.5f, 0.5f)
            }
            R.id.rb_adjust_contrast -> {
                contrast = value
                range(((value + 100) / 2).roundToInt(), 0f, 4f)
            }
            R.id.rb_adjust_exposure -> {
                exposure = value
                range(((value + 100) / 2).roundToInt(), -2f, 2f)
            }
            R.id.rb_adjust_hue -> {
                hue = value
                range((value * 100 / 360).roundToInt(), 0f, 360f)
            }
            R.id.rb_adjust_saturation -> {
                saturation = value
                range(((value + 100) / 2).roundToInt(), 0f, 2f)
            }
            R.id.rb_adjust_sharpening -> {
                sharpening = value
                range(((value + 100) / 2).roundToInt(), -4f, 4f)
            }
            else -> {
                // This branch stores nothing and is reached only when no radio button is checked.
                0f
            }
        }
    }

    /**
     * Linear interpolation: percentage 0 gives start, 100 gives end and 50 gives the midpoint. For
     * example, range(50, -2, 2) is 0.
     */
    private fun range(percentage: Int, start: Float, end: Float): Float {
        return (end - start) * percentage / 100.0f + start
    }

    /**
     * The filter type passed to adjustFilter, kept in step with the checked radio button by the
     * listener in initView.
     */
    private var type = MagicFilterType.BRIGHTNESS
    /**
     * These hold the last released seek values in seek-bar units, not filter units. The Apply
     * check and tab switching both read them.
     */
    private var brightness = 0f
    private var contrast = -50f
    private var exposure = 0f
    private var hue = 0f
    private var saturation = 0f
    private var sharpening = 0f
    override fun getContentViewId(): Int {
        return R.layout.activity_ps_adjust
    }

}
