/*
 * Lets the user place text stickers over a picture held in ThisUtils.pictureBitmap, then either
 * merges them back into that shared bitmap or hands a merged copy to PsSaveActivity. init wires
 * the top bar and obtains the picture, either from the shared bitmap or by loading the "Picture"
 * extra with Glide. It then sizes the image and sticker views to the picture's aspect ratio and
 * sets up the font list, colour pickers and alpha slider. Those controls seed new stickers and
 * also edit whichever TextSticker the sticker view reports as current.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextSticker
import com.zero.magicshow.stickers.TxtInputDialog
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.TypefaceAdapter
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.ColorPickerView

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_ps_txt.*

import org.jetbrains.anko.startActivity

class PsTxtActivity : AdActivity() {

    companion object {

        /**
         * 显示界面
         * @param context 上下文
         * @param picture 图片地址
         */
        fun show(context: Context?, picture: String) {
            // The path is passed as the "Picture" extra, which loadPicture reads back; a null
            // context starts nothing.
            context?.startActivity<PsTxtActivity>(
                "Picture" to picture
            )
        }
    }

    /**
     * Holds the Typeface list shown in recycler_typeface; assigned in initTxt, so the item and
     * dialog callbacks must not run before initTxt.
     */
    private lateinit var mTypefaceAdapter: TypefaceAdapter

    // 直接添加文本
    private var mJustText = false

    // 保存界面跳转
    private var mSaveTurn: ActivityResultLauncher<Intent> ?= null

    // 文字颜色
    private var mTxtColor = Color.CYAN

    override fun getContentViewId(): Int {
        return R.layout.activity_ps_txt
    }

    override fun init() {

        // 标题
        topBar.setTitle("文字")

        // 取消
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener {
                this.finish()
            }

        // 确定
        topBar.addRightTextButton("应用", R.id.top_bar_right_image)
            .setOnClickListener {
                onSureClick()
            }

        // 加载图片
        loadPicture()
        // mJustText is only meaningful after loadPicture has run, so that call must stay first.
        if (mJustText) {
            // 不用操作图片
        } else {
            // Without a "Picture" extra the screen depends on a bitmap already left in ThisUtils;
            // if there is none it closes at once and skips initTxt.
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            } else {
                showPicture()
            }
        }

        // 处理文字数据
        initTxt()
    }

    /**
     * 加载图片
     */
    private fun loadPicture() {
        val picture = intent.getStringExtra("Picture")
        // True only for a non-empty path: a null or "" extra gives false and selects the
        // shared-bitmap mode.
        mJustText = !(picture == null || picture.isEmpty())
        if (mJustText) {
            // When the save screen reports RESULT_OK, this screen closes too; other results leave
            // the user here to keep editing.
            mSaveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    this.finish()
                }
            }
            showLoadingC("")
            // Clears any earlier bitmap so onSureClick returns early (its null check) until Glide
            // delivers this picture.
            ThisUtils.pictureBitmap = null
            Glide.with(this)
                .asBitmap()
                .load(picture)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        hideLoading()
                        ThisUtils.pictureBitmap = resource
                        showPicture()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showNormalTip(topBar, "图片错误")
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        }
    }

    /**
     * 显示图片
     */
    private fun showPicture() {
        // Posted so fl_picture has been laid out and its width and height are non-zero before they
        // are used.
        fl_picture.post {
            val layoutParams = image.layoutParams
            val widthHeight = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height
            // Fits the bitmap inside the container keeping its ratio: a 2000x1000 bitmap (ratio
            // 2.0) in a 1000x1500 frame (ratio about 0.67) takes the width branch and becomes
            // 1000x500.
            if (widthHeight > fl_picture.width.toFloat() / fl_picture.height) {
                layoutParams.width = fl_picture.width
                layoutParams.height = (fl_picture.width / widthHeight).toInt()
            } else {
                layoutParams.width = (widthHeight * fl_picture.height).toInt()
                layoutParams.height = fl_picture.height
            }
            image.layoutParams = layoutParams
            image.setImageBitmap(ThisUtils.pictureBitmap)

            // The sticker layer gets exactly the image's displayed size, so stickers sit over the
            // picture area rather than the whole frame.
            val stickerLayoutParams = sticker.layoutParams
            stickerLayoutParams.width = layoutParams.width
            stickerLayoutParams.height = layoutParams.height
            sticker.layoutParams = stickerLayoutParams
        }
    }

    /**
     * ------------------- 文字 -------------------
     */
    private fun initTxt() {
        // 字体
        mTypefaceAdapter = TypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener { _, _, position ->
            if (mTypefaceAdapter.updateCheckPosition(position)) {
                val currentSticker = sticker.getCurrentSticker()
                if (currentSticker is TextSticker) {// 当前贴纸
                    currentSticker.typeface  = mTypefaceAdapter.getItem(position)
                    currentSticker.resizeText()
                    sticker.invalidate()
                }
            }
        }
        recycler_typeface.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)// 水平显示
        (recycler_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false// 修复局部刷新出现闪动问题
        recycler_typeface.adapter = mTypefaceAdapter

        // 颜色显示选择
        color_picker.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                // The picked colour becomes the middle of a black-to-colour-to-white strip, and
                // the text colour is then read from color_list rather than taken from the picked
                // value directly.
                color_list.setColors(Color.BLACK, color, Color.WHITE)
                mTxtColor = color_list.color
                val currentSticker = sticker.getCurrentSticker()// 当前贴纸
                if (currentSticker is TextSticker) {
                    currentSticker.textColor = mTxtColor
                    sticker.invalidate()
                }
            }
            override fun onStartTrackingTouch(picker: ColorPickerView) {

            }
            override fun onStopTrackingTouch(picker: ColorPickerView) {

            }
        })
        // Seeds the strip around the default cyan so it matches mTxtColor before the user picks
        // anything.
        color_list.setColors(Color.BLACK, mTxtColor, Color.WHITE)
        color_list.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                mTxtColor = color
                val currentSticker = sticker.getCurrentSticker()// 当前贴纸
                if (currentSticker is TextSticker) {
                    currentSticker.textColor = mTxtColor
                    sticker.invalidate()
                }
            }
            override fun onStartTrackingTouch(picker: ColorPickerView) {

            }
            override fun onStopTrackingTouch(picker: ColorPickerView) {

            }
        })

        // 透明度
        sb_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only updates the label while dragging; the sticker alpha is applied once, when the
            // drag stops.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_alpha.text = "${progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val currentSticker = sticker.getCurrentSticker()// 当前贴纸
                if (currentSticker is TextSticker) {
                    // Maps progress to an alpha that never drops below 55: progress 0 gives 55,
                    // progress 50 gives 155.
                    currentSticker.alpha = 55 + sb_alpha.progress * 2// 最低55
                    sticker.invalidate()
                }
            }
        })

        // 贴纸选中回调
        sticker.setOnCheckStickerListener { sticker ->
            if (sticker is TextSticker) {// 当前贴纸
                mTypefaceAdapter.updateCheckPositionByData(sticker.typeface)
                // Inverse of the alpha mapping so the slider reflects the selected sticker: alpha
                // 155 gives 50; integer division turns 56 into 0.
                sb_alpha.progress = (sticker.alpha - 55) / 2
            }
        }

        // 添加文字点击
        qib_add.setOnClickListener {
            showInputTextDialog()
        }
        // Each tab shows one group of controls (fonts, colour pickers, or the alpha slider with
        // its label) and hides the rest.
        rg_txt.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_txt1 -> {// 字体
                    recycler_typeface.visibility = View.VISIBLE
                    ll_txt.visibility = View.GONE
                    sb_alpha.visibility = View.GONE
                    tv_alpha.visibility = View.GONE
                }
                R.id.rb_txt2 -> {// 颜色
                    recycler_typeface.visibility = View.GONE
                    ll_txt.visibility = View.VISIBLE
                    sb_alpha.visibility = View.GONE
                    tv_alpha.visibility = View.GONE
                }
                R.id.rb_txt3 -> {// 透明度
                    recycler_typeface.visibility = View.GONE
                    ll_txt.visibility = View.GONE
                    sb_alpha.visibility = View.VISIBLE
                    tv_alpha.visibility = View.VISIBLE
                }
                else -> {}
            }
        }

        // 处理字体
        loadTypeface()
    }

    /**
     * 显示输入文字dialog
     */
    private fun showInputTextDialog() {
        val txtInputDialog = TxtInputDialog(this)
        txtInputDialog.setClickListener(object : TxtInputDialog.ClickListener {
            override fun onSureClick(dialog: TxtInputDialog) {
                val text = dialog.getContent()
                // An empty entry shows a toast and leaves the dialog open so the user can retry.
                if (text == null || text.isEmpty()) {
                    Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    // A new sticker takes the current colour, the checked font and the same
                    // slider-to-alpha mapping used when editing.
                    StickerUtils.addTextSticker(
                        sticker,
                        text,
                        mTxtColor,
                        mTypefaceAdapter.getCheckData() as Typeface,
                        55 + sb_alpha.progress * 2
                    )
                }
            }
        })
        txtInputDialog.show()
    }

    /**
     * 加载字体
     */
    private fun loadTypeface() {
        // Font files are read on a worker thread; the adapter is only touched back on the UI
        // thread.
        thread {
            val typefaceList = ArrayList<Typeface>()
            // Typeface.DEFAULT goes first, so the list has one entry even when the typeface asset
            // folder is empty or missing.
            typefaceList.add(Typeface.DEFAULT)// 默认
            val typefaceNames = assets.list("typeface")
            if (typefaceNames != null) {
                for (name in typefaceNames) {
                    typefaceList.add(Typeface.createFromAsset(assets, "typeface/${name}"))
                }
            }

            runOnUiThread {
                // Also clears the loading indicator, which may already have been hidden by the
                // Glide callback.
                hideLoading()
                mTypefaceAdapter.setNewInstance(typefaceList)
            }
        }
    }

    /**
     * 使用按钮，返回上个界面
     */
    private fun onSureClick() {
        if (mJustText) {
            // Nothing is saved while the Glide load is pending or has failed.
            if (ThisUtils.pictureBitmap == null) return
            // With no stickers the loaded picture is passed to the save screen unchanged.
            if (sticker.isNoneSticker()) {// 没有贴纸
                // 跳转去保存
                ThisUtils.saveBitmap = ThisUtils.pictureBitmap

                // 不一样跳转处理
                mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
            } else {
                // The sticker view is locked only while its bitmap is captured and merged, then
                // unlocked so editing can continue if the user returns.
                sticker.setLocked(true)
                ThisUtils.saveBitmap = ImageUtils.combineBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.setLocked(false)
                // 跳转去保存
                // 不一样跳转处理
                mSaveTurn?.launch(Intent(this, PsSaveActivity::class.java))
            }
        } else {
            // In shared-bitmap mode with no stickers the screen closes without setting a result.
            if (sticker.isNoneSticker()) {// 没有贴纸
                this@PsTxtActivity.finish()// 直接返回
            } else {
                sticker.setLocked(true)
                // Overwrites the shared bitmap with the merged result, which the caller picks up
                // after RESULT_OK.
                ThisUtils.pictureBitmap = ImageUtils.combineBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.setLocked(false)

                setResult(Activity.RESULT_OK)
                this@PsTxtActivity.finish()
            }
        }
    }

    /**
     * 广告回调
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Runs after the ad closes, posted to the UI thread, and merges the stickers into the
        // shared bitmap with no sticker check and no unlock, since the screen finishes right
        // after.
        topBar.post {
            sticker.setLocked(true)
            ThisUtils.pictureBitmap = ImageUtils.combineBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
            setResult(Activity.RESULT_OK)
            this@PsTxtActivity.finish()
        }
    }
}
