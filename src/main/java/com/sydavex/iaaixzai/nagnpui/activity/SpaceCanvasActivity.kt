/*
 * Edits a canvas around the picture held in ThisUtils.pictureBitmap, using a ParamsModel passed in
 * under the "Model" extra. init reads the model, applies its ratio, padding, background, frame and
 * mask colour to the views, and fits the picture box to the bitmap once layout has measured it.
 * The two colour pickers and the background picker then change mModel in place. The confirm button
 * shows a video ad, and adCloseCallBack returns the edited model with result code 1.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaResult
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.ColorPickerView
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract

//画布编辑
class SpaceCanvasActivity : AdActivity() {

    /**
     * Middle stop of color_list's black-to-white gradient until a hue is picked on color_picker.
     */
    private val mDefaultColor = Color.CYAN
    /**
     * Assigned in init before any listener can run. Every edit writes to this object, and
     * adCloseCallBack sends it back.
     */
    private lateinit var mModel: ParamsModel
    override fun getContentViewId(): Int = R.layout.activity_space_canvas

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("画布")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }

        })
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // Confirming does not finish here. The result is sent only from adCloseCallBack.
                showVideoAd()
            }

        })

        val model = intent.getParcelableExtra<ParamsModel>("Model")
        // A missing model or bitmap ends the screen before any view setup. The return keeps the
        // later code from reading the uninitialised mModel.
        if(model == null) {finish() ;return}
        mModel = model
        if(ThisUtils.pictureBitmap == null){
            finish();return
        }

        // Posted so that fl_picture has been measured. Before layout its width and height would be
        // zero.
        findViewById<FrameLayout>(R.id.fl_picture).post {
            val layoutParams: ViewGroup.LayoutParams = findViewById<FrameLayout>(R.id.fl_picture).layoutParams
            val ratio: Float = ThisUtils.pictureBitmap!!.width.toFloat() / ThisUtils.pictureBitmap!!.height
            // Fits the bitmap inside the box. For example, a 2000x1000 bitmap (ratio 2) in an
            // 800x1000 box (ratio 0.8) takes the first branch, giving 800x400. A narrower bitmap
            // is fitted to the box height instead.
            if (ratio > findViewById<FrameLayout>(R.id.fl_picture).width.toFloat() / findViewById<FrameLayout>(R.id.fl_picture).height) {
                layoutParams.width = findViewById<FrameLayout>(R.id.fl_picture).width
                layoutParams.height = (findViewById<FrameLayout>(R.id.fl_picture).width / ratio).toInt()
            } else {
                layoutParams.width = (findViewById<FrameLayout>(R.id.fl_picture).height * ratio).toInt()
                layoutParams.height = findViewById<FrameLayout>(R.id.fl_picture).height
            }
            findViewById<FrameLayout>(R.id.fl_picture).layoutParams = layoutParams
            findViewById<ImageView>(R.id.image).setImageBitmap(ThisUtils.pictureBitmap)
        }

        if(mModel.ratio != "1:1"){
            val layoutParams = findViewById<FrameLayout>(R.id.fl_container).layoutParams as ConstraintLayout.LayoutParams
            // The model's ratio string goes straight to ConstraintLayout's dimensionRatio, so it
            // must be in a form such as "16:9".
            layoutParams.dimensionRatio = mModel.ratio
            findViewById<FrameLayout>(R.id.fl_container).layoutParams = layoutParams
        }

        if(mModel.paddingV > 0 || mModel.paddingH > 0){
            // Vertical padding is applied to top and bottom, and horizontal padding to left and
            // right.
            findViewById<FrameLayout>(R.id.fl_picture).setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }

        if(!mModel.bg.isNullOrEmpty()){
            loadBg()
        }

        // -1 means no frame. Any other position shows mModel.frame as a drawable resource.
        if(mModel.framePosition != -1){
            findViewById<ImageView>(R.id.frame).isVisible = true
            findViewById<ImageView>(R.id.frame).setImageResource(mModel.frame)
        }

        findViewById<View>(R.id.v_mask).setBackgroundColor(mModel.maskColor)

        findViewById<ColorPickerView>(R.id.color_picker).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener{
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                // A new hue rebuilds color_list as black, hue, white. The mask then takes
                // color_list's current colour on that new gradient, not the raw hue.
                findViewById<ColorPickerView>(R.id.color_list).setColors(Color.BLACK, color, Color.WHITE)
                mModel.maskColor = findViewById<ColorPickerView>(R.id.color_list).color
                findViewById<View>(R.id.v_mask).setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {}

            override fun onStopTrackingTouch(picker: ColorPickerView) {}

        })

        findViewById<ColorPickerView>(R.id.color_list).setColors(Color.BLACK, mDefaultColor, Color.WHITE)
        findViewById<ColorPickerView>(R.id.color_list).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener{
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                // A shade picked on color_list becomes the mask colour directly.
                mModel.maskColor = color
                findViewById<View>(R.id.v_mask).setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {}

            override fun onStopTrackingTouch(picker: ColorPickerView) {}

        })

        // Registered in init, before any click can launch it.
        val launcher = registerForActivityResult(PickerMediaContract(), object: ActivityResultCallback<PickerMediaResult> {
            override fun onActivityResult(result: PickerMediaResult) {
                // A cancelled pick leaves the background unchanged.
                if(result.isPicker){
                    // Only the first picked item is used.
                    mModel.bg = result.resultData[0].path
                    loadBg()
                }
            }

        })

        findViewById<QMUIAlphaImageButton>(R.id.qib_picture).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // With no background the picker opens at once. Otherwise a menu offers reselecting
                // (item 0) or removing it (item 1).
                if(mModel.bg.isNullOrEmpty()) launcher.launch(PickerMediaParameter())
                else QMUIDialog.MenuDialogBuilder(this@SpaceCanvasActivity)
                    .addItems(arrayOf<CharSequence>("重选画布背景", "移除当前背景"), object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            if(which == 0) launcher.launch(PickerMediaParameter())
                            else {
                                // Clearing bg makes the next tap open the picker directly. Alpha 1
                                // makes the mask fully opaque again now that no background shows
                                // through.
                                mModel.bg = null
                                findViewById<ImageView>(R.id.iv_bg).isGone = true
                                findViewById<View>(R.id.v_mask).alpha = 1f
                            }
                        }
                    }).show()
            }

        })
    }

    private fun loadBg() {
        // Loads mModel.bg as a bitmap and shows a blurred copy. The mask alpha drops to 0.3 so the
        // background shows under the tint. The empty onLoadCleared leaves the last bitmap in
        // place.
        Glide.with(this).asBitmap().load(mModel.bg).into(object : CustomTarget<Bitmap>(){
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<ImageView>(R.id.iv_bg).isVisible = true
                findViewById<ImageView>(R.id.iv_bg).setImageBitmap(ImageUtils.blur(mContext, resource))
                findViewById<View>(R.id.v_mask).alpha = 0.3f
            }

        })
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted to run after the ad-close handling. The model goes back under the same "Model"
        // key it arrived with.
        findViewById<QMUITopBarLayout>(R.id.topBar).post{
            val intent = Intent()
            intent.putExtra("Model", mModel)
            setResult(1, intent)
            finish()
        }
    }
}
