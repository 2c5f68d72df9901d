/*
 * Shows a picture passed in by path, keeps a history of edited bitmaps, and lets the user step
 * through that history and open editing screens. The icon list calls turnFun, which puts the
 * current history bitmap in ThisUtils.pictureBitmap and launches an editor through mTurnFun. A
 * RESULT_OK result with that bitmap set is appended by updateRecord, and result code 1 with a
 * "Model" extra is passed to updateCanvas. updateCanvas applies mask colour, blurred background,
 * padding and frame to the layout. mRecordBitmap and mCurrentPosition are shared by the two
 * history buttons, updateRecord and turnFun, and mTurnFun is assigned in initListener at the end
 * of init, before any item click can use it.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.PsAdapter
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.jetbrains.anko.startActivity

class FrameActivity : AdActivity() {

    companion object {

        fun show(context: Context?, picture: String) {
            // The path travels as the "Picture" extra, which init reads back; with a null context
            // nothing is started.
            context?.startActivity<FrameActivity>("Picture" to picture)
        }
    }

    //记录处理完成的图层
    private val mRecordBitmap = ArrayList<Bitmap>()
    //记录当前图层在列表中的位置
    private var mCurrentPosition = 0
    //参数基类
    private var mParamsModel = ParamsModel()

    //适配器
    private lateinit var mAdapter: PsAdapter
    //回调：跳转方法
    private lateinit var mTurnFun: ActivityResultLauncher<Intent>


    override fun getContentViewId(): Int {
        return R.layout.activity_frame
    }

    /**
     * The order is top bar, save action, icon list, base picture load, then listeners, with an
     * early exit when no path was given.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("照片边框")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // The save screen's launcher only closes this screen when PsSaveActivity reports
        // RESULT_OK; any other result leaves editing open.
        val saveTurn =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
                if (r.resultCode == Activity.RESULT_OK)
                    finish()
            }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            R.mipmap.ic_ps_save,
            R.id.top_bar_right_image
        ).setOnClickListener {
            // The whole fl_container is captured, so the mask, background, padding and frame
            // layers are in the saved image, not only the history bitmap.
            ThisUtils.saveBitmap =
                ImageUtils.getViewBitmap(findViewById(R.id.fl_container))
            saveTurn.launch(Intent(this, PsSaveActivity::class.java))
        }

        //初始化底部图标列表
        mAdapter = PsAdapter(getFrameData())
        mAdapter.addChildClickViewIds(R.id.qib_item)
        // The clicked position is passed straight to turnFun as its code, so the order in
        // getFrameData must match the when branches there: 0 frame up to 5 sticker.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            turnFun(position)
        }

        findViewById<RecyclerView>(R.id.recycler_frame).apply {
            layoutManager = LinearLayoutManager(this@FrameActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mAdapter
            mAdapter.initInterval(20)
        }

        //获取底图信息并显示
        val path = intent.getStringExtra("Picture")
        //如果没有图片则退出页面
        if (path.isNullOrEmpty()) {
            // Returning here skips the picture load and initListener, so no history or launcher is
            // set up for a screen that is closing.
            finish()
            return
        }
        // The loaded bitmap becomes history entry 0, the original. Until it arrives, mRecordBitmap
        // is empty and turnFun returns without launching anything.
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                //保存底图到记录集合
                mRecordBitmap.add(resource)
                //显示图片
                showPicture(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })

        //初始化控件监听
        initListener()
    }

    /**
     * The list has six icons, and each index is the openFun code that turnFun handles for it.
     */
    private fun getFrameData(): ArrayList<Int> {
        return arrayListOf<Int>().apply {
            add(R.mipmap.ic_frame_btn01)
            add(R.mipmap.ic_space_btn02)
            add(R.mipmap.ic_space_btn03)
            add(R.mipmap.ic_space_btn04)
            add(R.mipmap.ic_space_btn05)
            add(R.mipmap.ic_space_btn06)
        }
    }

    /***
     * 显示当前图片并适应界面
     * */
    private fun showPicture(bitmap: Bitmap) {
        // The work is deferred with post so that fl_picture's width and height are read once the
        // view has a size, not before layout.
        findViewById<FrameLayout>(R.id.fl_picture).post {
            //根据图片尺寸修改画布
            val params = findViewById<FrameLayout>(R.id.fl_picture).layoutParams
            //获取图片比例
            val bitmapRatio = bitmap.width.toFloat() / bitmap.height
            //获取画面比例
            val canvasRatio =
                findViewById<FrameLayout>(R.id.fl_picture).width.toFloat() / findViewById<FrameLayout>(
                    R.id.fl_picture
                ).height
            // The picture is fitted inside the canvas. For a 1000x800 canvas (ratio 1.25) and a
            // 2000x1000 bitmap (ratio 2.0), the width is kept and the result is 1000x500. For a
            // 1000x2000 bitmap (ratio 0.5), the height is kept and the result is 400x800.
            if (bitmapRatio > canvasRatio) {
                params.width = findViewById<FrameLayout>(R.id.fl_picture).width
                params.height =
                    (findViewById<FrameLayout>(R.id.fl_picture).width / bitmapRatio).toInt()
            } else {
                params.width =
                    (findViewById<FrameLayout>(R.id.fl_picture).height * bitmapRatio).toInt()
                params.height = findViewById<FrameLayout>(R.id.fl_picture).height
            }
            //将视图大小改变为指定大小
            findViewById<FrameLayout>(R.id.fl_picture).layoutParams = params

            //预览原图
            findViewById<ImageView>(R.id.image_original).setImageBitmap(bitmap)
            //预览重置后
            findViewById<ImageView>(R.id.image_update).setImageBitmap(bitmap)
        }
    }

    /***
     * 初始化控件监听
     * */
    private fun initListener() {
        //还原后重做恢复为不可点击
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
        //还原后撤销不可点击
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
        //重做按钮
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener {
            // This button moves toward index 0, the older entries, and disables itself at 0, so
            // the index never goes below the first entry. Both buttons start disabled, so a
            // single-entry history cannot move.
            mCurrentPosition -= 1
            //如果已经重做到最上面了则不可再点
            if (mCurrentPosition == 0) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
            }
            //设置撤销按钮可点击
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = true
            //预览重做后
            findViewById<ImageView>(R.id.image_update).setImageBitmap(mRecordBitmap[mCurrentPosition])
        }

        //撤销按钮
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener {
            // This button moves toward the newest entry and disables itself at the last index, so
            // reading mRecordBitmap cannot go past its end.
            mCurrentPosition += 1
            //如果已经撤销到最下面则不可再点
            if (mCurrentPosition == mRecordBitmap.size - 1) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
            }
            //设置重做按钮可点击
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
            //预览撤销后
            findViewById<ImageView>(R.id.image_update).setImageBitmap(mRecordBitmap[mCurrentPosition])
        }

        //对比原图按钮
        findViewById<QMUIAlphaImageButton>(R.id.qib_contrast).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //预览原图
                findViewById<ImageView>(R.id.image_original).visibility = View.VISIBLE
                //预览重置后
                findViewById<ImageView>(R.id.image_update).visibility = View.GONE
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                //预览原图
                findViewById<ImageView>(R.id.image_original).visibility = View.GONE
                //预览重置后
                findViewById<ImageView>(R.id.image_update).visibility = View.VISIBLE
            }
            // Returning false lets the button go on with its own touch handling, so it still shows
            // its pressed state. The original stays visible only while a finger is down.
            return@setOnTouchListener false
        }

        //打开其他界面的回调
        mTurnFun =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
                //保存功能的回调
                if (r.resultCode == Activity.RESULT_OK && ThisUtils.pictureBitmap != null) {
                    //更新记录图片
                    updateRecord()
                }
                //边框的回调
                if (r.resultCode == 1 && r.data != null) {
                    //更新页面视图
                    @Suppress("DEPRECATION")
                    updateCanvas(r.data?.getParcelableExtra("Model"))
                }
            }

    }

    /***
     * 更新记录图片
     * */
    private fun updateRecord() {
        // Entries after the current position are dropped before appending, so an edit made after
        // stepping back discards the newer branch. With 4 entries at position 1, indices 2 and 3
        // are removed, the new bitmap lands at index 2 and the position becomes 2.
        if (mCurrentPosition < mRecordBitmap.size - 1) {
            mRecordBitmap.removeAll(mRecordBitmap.subList(mCurrentPosition + 1, mRecordBitmap.size))
        }
        // The mTurnFun callback only calls this after checking that ThisUtils.pictureBitmap is
        // non-null.
        mRecordBitmap.add(ThisUtils.pictureBitmap)
        mCurrentPosition = mRecordBitmap.size - 1

        //更新图片
        findViewById<ImageView>(R.id.image_update).setImageBitmap(mRecordBitmap[mCurrentPosition])

        //重做按钮可用
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
        //撤销按钮不可用
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
    }

    /***
     * 更新画布
     * */
    private fun updateCanvas(model: ParamsModel?) {
        // A null model, for example a missing "Model" extra, changes nothing.
        model ?: return

        //更新蒙版颜色
        if (mParamsModel.maskColor != model.maskColor) {
            mParamsModel.maskColor = model.maskColor
            findViewById<View>(R.id.v_mask).setBackgroundColor(mParamsModel.maskColor)
        }


        //更新背景
        if (mParamsModel.bg != model.bg) {
            mParamsModel.bg = model.bg

            //如果未选中，则不显示
            if (mParamsModel.bg.isNullOrEmpty()){
                findViewById<ImageView>(R.id.iv_bg).visibility = View.GONE
                findViewById<View>(R.id.v_mask).alpha = 1F
            }
            //选中了则缓存
            else{
                // The background is applied later, in the Glide callback, so the views change only
                // once loading completes.
                Glide.with(this).asBitmap().load(mParamsModel.bg).into(object :
                    CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        //显示背景
                        findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
                        //显示模糊后的背景
                        findViewById<ImageView>(R.id.iv_bg).setImageBitmap(
                            ImageUtils.blur(
                                mContext,
                                resource
                            )
                        )
                        //更改蒙版透明度
                        findViewById<View>(R.id.v_mask).alpha = 0.3F
                    }

                })
            }
        }

        //更新四边间距缩放比例
        if (mParamsModel.paddingPercentage != model.paddingPercentage) {
            // Only paddingPercentage is compared, but paddingV and paddingH are copied along with
            // it. paddingH is applied to the left and right sides, and paddingV to the top and
            // bottom.
            mParamsModel.paddingPercentage = model.paddingPercentage
            mParamsModel.paddingV = model.paddingV
            mParamsModel.paddingH = model.paddingH
            //更改间距
            findViewById<FrameLayout>(R.id.fl_picture).setPadding(
                mParamsModel.paddingH,
                mParamsModel.paddingV,
                mParamsModel.paddingH,
                mParamsModel.paddingV
            )
        }

        //边框更新
        if (mParamsModel.framePosition != model.framePosition) {
            // A framePosition of -1 means no frame is shown. Otherwise frame holds the drawable
            // resource id given to the frame view.
            mParamsModel.framePosition = model.framePosition
            mParamsModel.frame = model.frame


            //更改边框
            if (mParamsModel.framePosition != -1) {
                findViewById<ImageView>(R.id.frame).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.frame).setImageResource(mParamsModel.frame)
            } else {
                findViewById<ImageView>(R.id.frame).visibility = View.GONE
            }
        }
    }

    /***
     * 跳转方法
     * @param openFun 0：边框，1：滤镜，2：空间，3：模糊，4：文字，5：贴纸
     * */
    private fun turnFun(openFun: Int) {
        // The guard blocks launches before the base picture has loaded into the history.
        if (mRecordBitmap.isEmpty()) return
        // The editor receives the entry currently shown in image_update, not always the newest
        // one, through the shared ThisUtils.pictureBitmap.
        ThisUtils.pictureBitmap = Bitmap.createBitmap(mRecordBitmap[mCurrentPosition])
        when (openFun) {
            0//边框
            -> {
                // Only the frame and space editors get the current mParamsModel as "Model", so
                // they open with the applied settings. Any code outside 0 to 5 launches nothing.
                val intent = Intent(this, FramePhotoActivity::class.java)
                intent.putExtra("Model", mParamsModel)
                mTurnFun.launch(intent)
            }
            1//滤镜
            -> mTurnFun.launch(Intent(this, PsFilterActivity::class.java))
            2//空间
            -> {
                val intent = Intent(this, SpaceCanvasActivity::class.java)
                intent.putExtra("Model", mParamsModel)
                mTurnFun.launch(intent)
            }
            3//模糊
            -> mTurnFun.launch(Intent(this, PsBlurActivity::class.java))
            4//文字
            -> mTurnFun.launch(Intent(this, PsTxtActivity::class.java))
            5//贴纸
            -> mTurnFun.launch(Intent(this, PsStickerActivity::class.java))
        }
    }


}
