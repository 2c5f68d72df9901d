/*
 * Base adapter that tracks one checked position. updateCheckPosition moves the check and redraws
 * only the old and new rows. convert colours the checked row and marks it selected.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// An adapter with one checked item (-1 none); the checked item shows a coloured background.
abstract class CheckAdapter<T>(layout: Int, check: Int = -1, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, BaseViewHolder>(layout, data) {

    var baseCheckPosition = check

    fun updateCheckPosition(pos: Int): Boolean {
        // Returns false when the same position is chosen again, so callers can skip repeated work.
        // Passing -1 clears the check.
        if (pos == baseCheckPosition) return false
        val old = baseCheckPosition
        baseCheckPosition = pos
        if (old >= 0) notifyItemChanged(old)
        if (pos >= 0) notifyItemChanged(pos)
        return true
    }

    /**
     * getOrNull returns null when nothing is checked (-1) or the position is past the end of the
     * list.
     */
    fun getCheckData(): T? = data.getOrNull(baseCheckPosition)

    fun updateCheckPositionByData(data: T) {
        // indexOf gives -1 for data not in the list, which clears the check.
        updateCheckPosition(this.data.indexOf(data))
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        // Matches by the first index of the item, so among equal duplicates only the first copy
        // can show as checked.
        val checked = data.indexOf(item) == baseCheckPosition
        holder.itemView.isSelected = checked
        holder.itemView.setBackgroundColor(if (checked) Color.parseColor("#EC9FEB") else Color.TRANSPARENT)
    }
}
