/*
 * Checkable typeface list that starts with position 0 checked and no data. Each row's R.id.tv_name
 * is drawn in that row's Typeface.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sydavex.iaaixzai.nagnpui.R

class TypefaceAdapter : CheckAdapter<Typeface>(R.layout.item_typeface, 0) {

    override fun convert(holder: BaseViewHolder, item: Typeface) {
        super.convert(holder, item)
        holder.getView<TextView>(R.id.tv_name).typeface = item
    }
}
