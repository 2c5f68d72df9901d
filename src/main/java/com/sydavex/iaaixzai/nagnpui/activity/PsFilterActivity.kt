/*
 * Filter tool: tapping a filter applies it to the picture with MagicImageView.applyFilter and
 * shows the output. 应用 then stores the last filtered bitmap.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.adapter.CameraFilterAdapter
import com.zero.magicshow.core.widget.MagicImageView
import kotlinx.android.synthetic.main.activity_ps_filter.*

class PsFilterActivity : PsToolActivity("滤镜", R.layout.activity_ps_filter) {

    /** Null until a filter is chosen, so 应用 then changes nothing. */
    private var mResult: Bitmap? = null

    override fun initTool(picture: Bitmap) {
        image.setImageBitmap(picture)
        // Starts with nothing checked (-1), matching mResult being null.
        val adapter = CameraFilterAdapter(-1)
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                // Each tap filters the untouched input picture, so filters replace one another
                // rather than stack.
                mResult = MagicImageView.applyFilter(picture, adapter.getItem(position))
                image.setImageBitmap(mResult)
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_filter.adapter = adapter
    }

    override fun result(): Bitmap? = mResult
}
