/*
 * Shows one picture inside a padded frame, keeps a history of edits that can be stepped back and
 * forth, and hands the current picture to other editing screens. Glide loads the string from the
 * "Picture" extra, and that bitmap becomes entry 0 of mRecordBitmap. mCurrentPosition picks the
 * entry that image_update shows, while image_original keeps the loaded picture for comparison.
 * Edited bitmaps go out and come back through ThisUtils.pictureBitmap. Frame settings go out and
 * come back as the ParamsModel "Model" extra and are applied field by field.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.PsAdapter
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_space.*
import org.jetbrains.anko.startActivity
import kotlin.math.min

/**
 * @Description 方形留白页面
 */
class SpaceActivity : AdActivity() {
    companion object {
        /**
         * Starts the screen with the picture string under "Picture", which init reads back; a null
         * context starts nothing.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<SpaceActivity>("Picture" to picture)
        }
    }

    override fun getContentViewId() = R.layout.activity_space

    /**
     * 功能跳转
     */
    private lateinit var mTurnFun: ActivityResultLauncher<Intent>

    /**
     * 侧滑栏
     */
    private lateinit var mAdapter: PsAdapter

    /**
     * 过程图片记录
     */
    private val mRecordBitmap = arrayListOf<Bitmap>()

    /**
     * 当前图片下标
     */
    private var mCurrentPosition = 0

    /**
     * 画布尺寸参数
     */
    private var mParamsModel: ParamsModel = ParamsModel()

    /**
     * An empty or missing "Picture" extra finishes the screen before the load and before
     * initListener runs.
     */
    override fun init() {
        topBar.setTitle("方形留白")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // A RESULT_OK from the save screen closes this screen too; other results leave it open.
        val saveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }
        topBar.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener {
            // Captures the rendered fl_picture view, so padding, mask, background and ratio are
            // saved along with the current bitmap.
            ThisUtils.saveBitmap = ImageUtils.getViewBitmap(fl_picture)
            saveTurn.launch(Intent(this, PsSaveActivity::class.java))
        }
        mAdapter = PsAdapter(getSpaceData())
        mAdapter.addChildClickViewIds(R.id.qib_item)
        // Position 0 of the tool list does nothing; positions 1 to 6 map to the screens chosen in
        // turnFun.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            if (position > 0) turnFun(position)
        }
        recycler_space.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_space.adapter = mAdapter
        mAdapter.initInterval(28)
        val picture = intent.getStringExtra("Picture")
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }
        Glide.with(this).asBitmap().load(picture).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The loaded bitmap becomes history entry 0; mCurrentPosition is still 0 here, so
                // both views show it.
                mRecordBitmap.add(resource)
                image_original.setImageBitmap(mRecordBitmap[mCurrentPosition])
                image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
            }
        })

        initListener()
    }

    /**
     * 方形留白侧滑栏
     */
    private fun getSpaceData(): ArrayList<Int> {
        // Seven icons, indexed 0 to 6 in the order that turnFun's when expects.
        return arrayListOf(
            R.mipmap.ic_space_btn01,
            R.mipmap.ic_space_btn02,
            R.mipmap.ic_space_btn03,
            R.mipmap.ic_space_btn04,
            R.mipmap.ic_space_btn05,
            R.mipmap.ic_space_btn06,
            R.mipmap.ic_space_btn07
        )
    }

    /**
     * 监听事件
     */
    private fun initListener() {
        // Both history buttons start disabled because the history holds only the loaded picture
        // until an edit returns.
        qib_redo.isEnabled = false
        qib_undo.isEnabled = false
        // qib_redo steps back toward entry 0 and disables itself on reaching it, while qib_undo
        // moves forward and disables itself at the newest entry. Together the two buttons keep the
        // index inside the list.
        qib_redo.setOnClickListener {
            mCurrentPosition--
            if (mCurrentPosition == 0) qib_redo.isEnabled = false
            qib_undo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }
        qib_undo.setOnClickListener {
            mCurrentPosition++
            if (mCurrentPosition == mRecordBitmap.size - 1) qib_undo.isEnabled = false
            qib_redo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }
        // While the button is held, image_original replaces image_update; release or cancel
        // restores the edited view.
        qib_contrast.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                image_original.visibility = View.VISIBLE
                image_update.visibility = View.GONE
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                image_original.visibility = View.GONE
                image_update.visibility = View.VISIBLE
            }
            // Returning false leaves the touch to the button's own handling as well.
            false
        }
        sb_position.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_position.text = "$progress"
                mParamsModel.paddingPercentage = progress
                // Padding per side is min(width, height) / 600 × (100 − progress), truncated. For
                // a 1080 × 1350 frame at progress 40, 1.8 × 60 gives 108 px. Progress 100 gives 0,
                // and progress 0 gives 180, a sixth of the shorter side.
                mParamsModel.paddingV =
                    ((min(fl_picture.width, fl_picture.height) / 600f) * (100 - mParamsModel.paddingPercentage)).toInt()
                // Vertical and horizontal padding are kept equal, so the margin is the same on all
                // four sides.
                mParamsModel.paddingH = mParamsModel.paddingV
                // Both views get the same padding so the comparison view lines up with the edited
                // one.
                image_update.setPadding(mParamsModel.paddingH, mParamsModel.paddingV, mParamsModel.paddingH, mParamsModel.paddingV)
                image_original.setPadding(mParamsModel.paddingH, mParamsModel.paddingV, mParamsModel.paddingH, mParamsModel.paddingV)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Shared result handler for every tool screen. RESULT_OK with a non-null
        // ThisUtils.pictureBitmap adds an edit; result code 1 carries an updated ParamsModel under
        // "Model".
        mTurnFun = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            /** 更新过程照片数据 */
            if (result.resultCode == RESULT_OK && ThisUtils.pictureBitmap != null) updateRecord()
            /** 更新画布参数 */
            if (result.resultCode == 1 && result.data != null) updateCanvas(result.data?.getParcelableExtra("Model"))
        }
    }

    /**
     * 更新照片过程数据
     */
    private fun updateRecord() {
        /** 重置 */
        if (mCurrentPosition < mRecordBitmap.size - 1) {
            // An edit made after stepping back discards the forward entries. With [A, B, C] at
            // position 0, B and C are removed, the new D is appended, and the position becomes 1
            // in [A, D].
            val removeBitmap = mRecordBitmap.subList(mCurrentPosition + 1, mRecordBitmap.size)
            mRecordBitmap.removeAll(removeBitmap)
        }
        /** 添加 */
        mRecordBitmap.add(ThisUtils.pictureBitmap)
        mCurrentPosition = mRecordBitmap.size - 1
        image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        /** 更新按钮状态 */
        qib_redo.isEnabled = true
        // The new entry is the newest, so only stepping back is possible.
        qib_undo.isEnabled = false
    }

    /**
     * 更新画布参数
     */
    private fun updateCanvas(model: ParamsModel?) {
        // Each field is applied only when it differs from the current value, so an unchanged
        // background is not reloaded and an unchanged ratio does not re-lay out the frame.
        if (model == null) return
        /** 蒙版 */
        if (mParamsModel.maskColor != model.maskColor) {
            mParamsModel.maskColor = model.maskColor
            v_mask.setBackgroundColor(mParamsModel.maskColor)
        }
        /** 背景 */
        if (mParamsModel.bg != model.bg) {
            mParamsModel.bg = model.bg
            // With no background, the blurred layer is hidden and the mask becomes fully opaque.
            // With a background, the mask drops to 0.3 alpha once the blurred image is ready, so
            // the image shows through.
            if (mParamsModel.bg.isNullOrEmpty()) {
                iv_bg.visibility = View.GONE
                v_mask.alpha = 1f
            } else {
                Glide.with(this).asBitmap().load(mParamsModel.bg).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        iv_bg.visibility = View.VISIBLE
                        iv_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                        v_mask.alpha = 0.3f
                    }
                })
            }
        }
        /** 尺寸 */
        if (mParamsModel.ratio != model.ratio) {
            mParamsModel.ratio = model.ratio
            // dimensionRatio is a ConstraintLayout ratio string such as "1:1"; reassigning the
            // params makes the frame lay out again.
            val layoutParams = fl_picture.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = mParamsModel.ratio
            fl_picture.layoutParams = layoutParams
        }
        /** 边距 */
        if (mParamsModel.paddingV != model.paddingV || mParamsModel.paddingH != model.paddingH) {
            // Padding from the canvas screen replaces any padding set by the seek bar, but
            // sb_position and tv_position are left unchanged.
            mParamsModel.paddingV = model.paddingV
            mParamsModel.paddingH = model.paddingH
            image_update.setPadding(mParamsModel.paddingH, mParamsModel.paddingV, mParamsModel.paddingH, mParamsModel.paddingV)
            image_original.setPadding(mParamsModel.paddingH, mParamsModel.paddingV, mParamsModel.paddingH, mParamsModel.paddingV)
        }
    }

    /**
     * 功能跳转
     */
    private fun turnFun(openFun: Int) {
        // No tool opens until the picture has loaded into the history.
        if (mRecordBitmap.isEmpty()) return
        // The chosen screen gets the current history entry through the shared
        // ThisUtils.pictureBitmap field, made from it with Bitmap.createBitmap.
        ThisUtils.pictureBitmap = Bitmap.createBitmap(mRecordBitmap[mCurrentPosition])
        // Screens 2 and 6 also receive the current ParamsModel as the "Model" extra; every result
        // returns through mTurnFun.
        when (openFun) {
            1 -> mTurnFun.launch(Intent(this, PsFilterActivity::class.java)) /** 滤镜 */
            2 -> mTurnFun.launch(Intent(this, SpaceCanvasActivity::class.java).apply { putExtra("Model", mParamsModel) }) /** 画布 */
            3 -> mTurnFun.launch(Intent(this, PsBlurActivity::class.java)) /** 局部模糊 */
            4 -> mTurnFun.launch(Intent(this, PsTxtActivity::class.java)) /** 文字 */
            5 -> mTurnFun.launch(Intent(this, PsStickerActivity::class.java)) /** 贴纸 */
            6 -> mTurnFun.launch(Intent(this, SpaceRatioActivity::class.java).apply { putExtra("Model", mParamsModel) }) /** 画布方圆 */
            else -> {
            }
        }
    }
}
