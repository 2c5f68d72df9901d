/*
 * Lets the user pick one of six mask shapes over the shared ThisUtils.pictureBitmap. The current
 * settings arrive as a ParamsModel under "Model", and the current mask is shown on the preview if
 * one is set. A tap updates the model, returns it with result code 1 and closes. If the model or
 * the picture is missing, the screen finishes at once.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.PsAdapter
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_mask_shape.*

class MaskShapeActivity : AdActivity() {

    override fun getContentViewId(): Int = R.layout.activity_mask_shape

    override fun init() {
        topBar.setTitle("形状")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }

        // maskPosition -1 means no mask. Otherwise maskPosition is the index in shapes and mask
        // holds the drawable id at that index.
        val model: ParamsModel = intent.getParcelableExtra("Model") ?: let { finish(); return }
        image.setImageBitmap(ThisUtils.pictureBitmap ?: let { finish(); return })
        if (model.maskPosition != -1) image.setMaskShape(BitmapFactory.decodeResource(resources, model.mask))

        val shapes = arrayListOf(R.mipmap.mask_01, R.mipmap.mask_02, R.mipmap.mask_03,
            R.mipmap.mask_04, R.mipmap.mask_05, R.mipmap.mask_06)
        val adapter = PsAdapter(shapes)
        adapter.addChildClickViewIds(R.id.qib_item)
        adapter.setOnItemChildClickListener { _, _, position ->
            // Tapping the checked shape again removes it.
            if (position == model.maskPosition) {
                model.maskPosition = -1
                model.mask = -1
            } else {
                model.maskPosition = position
                // Index and drawable id are always set, or cleared to -1, together, so they stay
                // in step.
                model.mask = shapes[position]
            }
            // The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
            setResult(1, Intent().putExtra("Model", model))
            finish()
        }
        recycler_mask_shape.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_mask_shape.adapter = adapter
        // initInterval uses the adapter's RecyclerView, so it has to run after the adapter is set
        // on recycler_mask_shape.
        adapter.initInterval(20)
    }
}
