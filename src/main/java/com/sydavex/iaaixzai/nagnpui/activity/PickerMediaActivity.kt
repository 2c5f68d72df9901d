/*
 * Grid picker over the device's pictures that returns the chosen MediaModel list in tap order.
 * Options arrive as a PickerMediaParameter under "Parameter". mPicked holds the selection and
 * drives both the numbered badges and the result. back() puts the list under "Result" along with
 * the request code, so the caller can route the answer. A cancel clears the list and returns
 * RESULT_CANCELED.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.util.MediaUtils
import kotlinx.android.synthetic.main.activity_picker_media.*

/**
 * 图片选择：按点击顺序返回选中的图片
 */
class PickerMediaActivity : AdActivity() {
    private lateinit var mParameter: PickerMediaParameter
    private val mPicked = ArrayList<MediaModel>()

    override fun getContentViewId() = R.layout.activity_picker_media

    override fun init() {
        // If no parameter was passed, the defaults apply: max 1 and requestCode 0.
        mParameter = intent.getParcelableExtra<PickerMediaParameter>("Parameter") ?: PickerMediaParameter()
        topBar.setTitle("选择图片")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener { onBackPressed() }
        topBar.addRightTextButton("完成", R.id.top_bar_right_image).setOnClickListener { back(RESULT_OK) }
        val adapter = object : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_picker) {
            override fun convert(holder: BaseViewHolder, item: MediaModel) {
                Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_picture))
                // 选中的图片显示选择顺序
                val index = mPicked.indexOf(item)
                // indexOf uses MediaModel equality. MediaModel does not override equals, so a
                // match means the same instance from the loaded list.
                holder.setGone(R.id.tv_index, index < 0).setText(R.id.tv_index, "${index + 1}")
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // remove() both tests and deselects. For example, picking A, B and C and then tapping
            // A leaves B numbered 1 and C numbered 2.
            if (!mPicked.remove(item)) {
                if (mPicked.size >= mParameter.max) {
                    showNormalTip(topBar, "最多选择${mParameter.max}张")
                    return@setOnItemClickListener
                }
                mPicked.add(item)
                // With max 1, the first pick returns at once, so no 完成 tap is needed.
                if (mParameter.max == 1) {
                    back(RESULT_OK)
                    return@setOnItemClickListener
                }
            }
            // Refreshes every row because removing one pick changes the badge number of every
            // later pick.
            adapter.notifyDataSetChanged()
        }
        recycler_picker.layoutManager = GridLayoutManager(this, 3)
        recycler_picker.adapter = adapter
        // The pictures arrive through a callback, and the grid stays empty until it fires.
        MediaUtils.loadPictures(this) { adapter.setNewInstance(it) }
    }

    override fun doOnBackPressed() {
        // Clearing first makes a cancelled result carry an empty list.
        mPicked.clear()
        back(RESULT_CANCELED)
    }

    private fun back(code: Int) {
        setResult(code, Intent().putParcelableArrayListExtra("Result", mPicked)
            .putExtra("RequestCode", mParameter.requestCode))
        finish()
    }
}
