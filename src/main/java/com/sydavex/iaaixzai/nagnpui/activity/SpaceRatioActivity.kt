/*
 * Lets the user choose a 1:1, 4:3 or 4:5 frame for the picture in ThisUtils.pictureBitmap, then
 * returns the edited ParamsModel. The model arrives as the "Model" extra, and init copies its
 * ratio, padding, blurred background and mask colour onto the views. If the model or the bitmap is
 * missing, the screen closes at once. Each radio change rewrites the model's ratio and recomputes
 * its padding from the resized frame. The confirm button only calls showVideoAd; the model is sent
 * back as the "Model" extra with result code 1 from adCloseCallBack.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_space_ratio.*
import kotlin.math.min

class SpaceRatioActivity : AdActivity() {

    /**
     * Assigned in init only after the extra is found non-null; updateRatio and adCloseCallBack
     * read and change it.
     */
    private lateinit var mModel: ParamsModel

    override fun init() {

        topBar.setTitle("比例")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { showVideoAd() }

        val parcelableExtra = intent.getParcelableExtra<ParamsModel>("Model")
        if(parcelableExtra == null) {
            finish()
            return
        }

        mModel = parcelableExtra

        if (ThisUtils.pictureBitmap == null) {
            finish()
            return
        }

        image.setImageBitmap(ThisUtils.pictureBitmap)

        // Only non-square ratios overwrite the frame's dimensionRatio, so for "1:1" the layout's
        // own value stands.
        if (mModel.ratio != "1:1") {
            val layoutParams = fl_picture.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = mModel.ratio
            fl_picture.layoutParams = layoutParams
        }

        // Any ratio other than "4:3" or "4:5" leaves the checked button as the layout sets it.
        when (mModel.ratio) {
            "4:3" -> {
                rb_ratio2.isChecked = true
            }
            "4:5" -> {
                rb_ratio3.isChecked = true
            }
        }

        rg_ratio.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_ratio1 -> {
                    mModel.ratio = "1:1"
                    updateRatio()
                }
                R.id.rb_ratio2 -> {
                    mModel.ratio = "4:3"
                    updateRatio()
                }
                R.id.rb_ratio3 -> {
                    mModel.ratio = "4:5"
                    updateRatio()
                }
            }

        }

        // Stored padding is applied only when at least one side is positive.
        if (mModel.paddingV > 0 || mModel.paddingH > 0)
            image.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)

        if (!mModel.bg.isNullOrEmpty()) {

            //模糊背景显示
            Glide.with(this)
                .asBitmap()
                .load(mModel.bg)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        iv_bg.visibility = View.VISIBLE

                        iv_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                        // The mask is dimmed to 0.3 alpha only after the background has loaded and
                        // been blurred.
                        v_mask.alpha = .3f
                    }
                })
        }
        v_mask.setBackgroundColor(mModel.maskColor)
    }

    private fun updateRatio() {
        val layoutParams = fl_picture.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = mModel.ratio
        fl_picture.layoutParams = layoutParams
        // Posted so the frame's width and height are read after the new ratio has been laid out.
        // For a 600x800 frame with paddingPercentage 80, the padding is 600/600*(100-80) = 20 px
        // on every side, so a higher percentage gives less padding.
        fl_picture.post {
            mModel.paddingV = (min(
                fl_picture.width,
                fl_picture.height
            ) / 600f * (100 - mModel.paddingPercentage)).toInt()
            mModel.paddingH = mModel.paddingV
            image.setPadding(
                mModel.paddingH,
                mModel.paddingV,
                mModel.paddingH,
                mModel.paddingV
            )
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted so the result is set and the screen is finished on a later message-queue turn,
        // not inside the callback.
        topBar.post {
            val intent = Intent()
            intent.putExtra("Model", mModel)
            setResult(1, intent)
            finish()
        }

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_space_ratio
    }
}
