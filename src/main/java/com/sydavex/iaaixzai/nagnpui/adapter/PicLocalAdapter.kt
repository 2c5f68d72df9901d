/*
 * Shows local pictures: each MediaModel path is loaded into R.id.iv_picture with Glide. Glide
 * decodes and caches the image away from the adapter.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel

class PicLocalAdapter : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_picture) {

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_picture))
    }
}
