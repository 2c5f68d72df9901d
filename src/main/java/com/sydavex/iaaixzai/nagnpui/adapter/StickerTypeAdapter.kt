package com.sydavex.iaaixzai.nagnpui.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R

// Sticker categories; only the first has stickers. Nothing is checked while the panel is folded.
class StickerTypeAdapter : CheckAdapter<String>(R.layout.item_sticker_type, -1, mutableListOf("基础", "可爱", "节日")) {

    override fun convert(holder: BaseViewHolder, item: String) {
        super.convert(holder, item)
        holder.setText(R.id.tv_name, item)
    }
}
