/*
 * Strip of drawable ids, each shown in R.id.qib_item. initInterval adds an equal gap between
 * neighbouring items once the adapter sits in a RecyclerView.
 */
package com.sydavex.iaaixzai.nagnpui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.sydavex.iaaixzai.nagnpui.R

class PsAdapter(icons: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_ps, icons) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.qib_item, item)
    }

    /** Gap of [dp] between items; call once the adapter is attached. */
    fun initInterval(dp: Int) {
        // Converts the dp value to pixels once, for the current screen density.
        val px = QMUIDisplayHelper.dp2px(context, dp)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only items after the first get a left offset. For example, initInterval(20)
                // gives 0 before the first item and 20dp before each later item.
                if (parent.getChildAdapterPosition(view) > 0) outRect.left = px
            }
        })
    }
}
