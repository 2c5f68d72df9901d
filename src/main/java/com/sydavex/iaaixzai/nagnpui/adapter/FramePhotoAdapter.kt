/*
 * Checkable list of six frame images that starts with none checked. Each Frame uses the same
 * drawable for icon and bigIcon, and rows show only icon.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R

class FramePhotoAdapter : CheckAdapter<FramePhotoAdapter.Frame>(R.layout.item_frame, -1,
    listOf(R.mipmap.frame_01, R.mipmap.frame_02, R.mipmap.frame_03, R.mipmap.frame_04, R.mipmap.frame_05, R.mipmap.frame_06)
        .map { FramePhotoAdapter.Frame(it, it) }.toMutableList()) {

    data class Frame(val icon: Int, val bigIcon: Int)

    override fun convert(holder: BaseViewHolder, item: Frame) {
        super.convert(holder, item)
        holder.setImageResource(R.id.iv_icon, item.icon)
    }
}
