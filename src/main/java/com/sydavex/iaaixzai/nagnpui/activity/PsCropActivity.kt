/*
 * Crop tool: crop_view shows the shared picture. 应用 stores the bitmap returned by crop_view.crop()
 * as the new picture.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import com.sydavex.iaaixzai.nagnpui.R
import kotlinx.android.synthetic.main.activity_ps_crop.*

class PsCropActivity : PsToolActivity("裁剪", R.layout.activity_ps_crop) {

    override fun initTool(picture: Bitmap) = crop_view.setPicture(picture)

    override fun result(): Bitmap = crop_view.crop()
}
