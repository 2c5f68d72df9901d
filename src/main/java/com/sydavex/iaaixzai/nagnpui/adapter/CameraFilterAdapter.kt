/*
 * Checkable list of the MagicFilterType values that come before IMAGE_ADJUST. Each row is labelled
 * from the names map.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R
import com.zero.magicshow.core.filter.utils.MagicFilterType

// No filter, then the colour filters, in a stable order; the position is stored by CameraActivity.
class CameraFilterAdapter(check: Int) : CheckAdapter<MagicFilterType>(R.layout.item_filter, check,
    MagicFilterType.values().takeWhile { it != MagicFilterType.IMAGE_ADJUST }.toMutableList()) {

    private val names = mapOf(
        MagicFilterType.NONE to "原图", MagicFilterType.WARM to "暖色", MagicFilterType.COOL to "冷色", MagicFilterType.SEPIA to "怀旧",
        MagicFilterType.GRAY to "黑白", MagicFilterType.VIVID to "鲜艳", MagicFilterType.FADE to "褪色"
    )

    override fun convert(holder: BaseViewHolder, item: MagicFilterType) {
        // super.convert sets the checked background first, then the label is filled in.
        super.convert(holder, item)
        // Filter types with no entry in names show their enum constant name.
        holder.setText(R.id.tv_name, names[item] ?: item.name)
    }
}
