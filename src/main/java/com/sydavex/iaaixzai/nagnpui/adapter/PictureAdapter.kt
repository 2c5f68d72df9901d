/*
 * Shows saved PictureModel records: each record's picPath is loaded into R.id.iv_picture with
 * Glide. It uses the same item layout as PicLocalAdapter but reads the LitePal model.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.entity.PictureModel

class PictureAdapter : BaseQuickAdapter<PictureModel, BaseViewHolder>(R.layout.item_picture) {

    override fun convert(holder: BaseViewHolder, item: PictureModel) {
        Glide.with(context).load(item.picPath).into(holder.getView<ImageView>(R.id.iv_picture))
    }
}
