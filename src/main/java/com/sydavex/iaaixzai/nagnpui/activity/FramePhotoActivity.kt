/*
 * Lets the user put a frame around the shared picture in ThisUtils.pictureBitmap, adjust its
 * padding and choose a frame, with edits kept in mModel. init loads the model and sizes the
 * picture container to the bitmap. It then connects a seek bar to symmetric padding, loads an
 * optional blurred background and fills a horizontal frame list. The first three frames apply at
 * once. A later frame is remembered in mClickPosition and applied in adCloseCallBack. Apply
 * returns the model to the caller.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.FramePhotoAdapter
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_frame_photo.*

class FramePhotoActivity : AdActivity() {

    private lateinit var mModel: ParamsModel
    private lateinit var mAdapter: FramePhotoAdapter
    // Holds -1 when no frame is pending. A frame at position 3 or later sets it before the ad is
    // shown, and adCloseCallBack resets it after applying the frame.
    private var mClickPosition = -1

    override fun getContentViewId(): Int = R.layout.activity_frame_photo

    override fun init() {
        topBar.setTitle("画框")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topBar.addRightTextButton("应用", R.id.top_bar_right_image).setOnClickListener { onSureClick() }

        // A missing "Model" extra or a missing shared bitmap ends the screen, because every later
        // step reads both.
        mModel = intent.getParcelableExtra("Model") ?: let { finish();return }
        ThisUtils.pictureBitmap ?: let { finish();return }

        // Posted so fl_picture has its laid-out size. This fits the bitmap inside it: a 1200x600
        // bitmap (ratio 2) in a 900x900 container (ratio 1) becomes 900x450.
        fl_picture.post {
            val lp = fl_picture.layoutParams
            val whRatio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height.toFloat()
            val frameRatio = fl_picture.width.toFloat() / fl_picture.height.toFloat()
            if (whRatio > frameRatio) {
                lp.width = fl_picture.width
                lp.height = (fl_picture.width / whRatio).toInt()
            } else {
                lp.width = (fl_picture.height * whRatio).toInt()
                lp.height = fl_picture.height
            }
            fl_picture.layoutParams = lp
            image.setImageBitmap(ThisUtils.pictureBitmap)
        }

        // Restores padding saved in the model. When both values are zero, the layout's own padding
        // stays.
        if (mModel.paddingV > 0 || mModel.paddingH > 0)
            fl_picture.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        sb_position.progress = mModel.paddingPercentage
        tv_position.text = mModel.paddingPercentage.toString()
        sb_position.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_position.text = progress.toString()
                mModel.paddingPercentage = progress
                // Padding shrinks as progress grows, so 100 gives no padding. At 40 in a container
                // 600 px tall, paddingV is 60.
                mModel.paddingV = ((100 - mModel.paddingPercentage) * (fl_picture.height / 600f)).toInt()
                // Horizontal padding follows the picture's aspect ratio
                mModel.paddingH = (mModel.paddingV.toFloat() / ThisUtils.pictureBitmap.height.toFloat() * ThisUtils.pictureBitmap.width).toInt()
                // With paddingV 60 on a 1200x600 bitmap, paddingH is 120, which keeps the inner
                // area at the bitmap's shape.
                fl_picture.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        if (!mModel.bg.isNullOrEmpty()) loadBg()
        v_mask.setBackgroundColor(mModel.maskColor)

        mAdapter = FramePhotoAdapter()
        // Tapping the item that is already checked removes the frame, and -1 marks no frame in
        // both the model and the adapter.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.baseCheckPosition == position) {
                mModel.frame = -1
                mModel.framePosition = -1
                mAdapter.updateCheckPosition(-1)
                frame.visibility = View.GONE
            } else if (position < 3) {
                mModel.frame = mAdapter.getItem(position).bigIcon
                mModel.framePosition = position
                mAdapter.updateCheckPosition(position)
                frame.visibility = View.VISIBLE
                frame.setImageResource(mModel.frame)
            } else {
                // Remaining frames are applied after the video ad closes
                mClickPosition = position
                showVideoAd()
            }
        }
        // Turning off change animations makes updateCheckPosition redraw items without
        // SimpleItemAnimator's crossfade.
        recycler_frame_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (recycler_frame_photo.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_frame_photo.adapter = mAdapter
        // Reselects a frame that arrived in the incoming model.
        if (mModel.framePosition != -1) {
            mAdapter.updateCheckPosition(mModel.framePosition)
            frame.visibility = View.VISIBLE
            frame.setImageResource(mModel.frame)
        }
    }

    private fun loadBg() {
        Glide.with(this)
                .asBitmap()
                .load(mModel.bg)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    // Shows the blurred background and drops the mask's alpha to 0.3, so the image
                    // shows through the mask colour.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        iv_bg.visibility = View.VISIBLE
                        iv_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                        v_mask.alpha = 0.3f
                    }
                })
    }

    private fun onSureClick() {
        val intent = Intent()
        intent.putExtra("Model", mModel)
        // Sends the edited model back under "Model" with result code 1.
        setResult(1, intent)
        finish()
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // An ad close with no pending frame click changes nothing.
        if (mClickPosition == -1) return
        // Applies the pending frame through the view's message queue, then clears mClickPosition
        // so a later ad close does not apply it again.
        topBar.post {
            mModel.frame = mAdapter.getItem(mClickPosition).bigIcon
            mModel.framePosition = mClickPosition
            mAdapter.updateCheckPosition(mClickPosition)
            frame.visibility = View.VISIBLE
            frame.setImageResource(mModel.frame)
            mClickPosition = -1
        }
    }
}
