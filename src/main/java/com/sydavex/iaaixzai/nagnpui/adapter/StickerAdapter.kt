/*
 * Sticker grid in which each item is a drawable resource id shown in R.id.iv_icon. It starts with
 * no data, so the caller has to supply the list.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R

class StickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_sticker) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_icon, item)
    }
}
