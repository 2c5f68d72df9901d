package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap

class PsMosaicActivity : PsBrushActivity("马赛克") {

    // 16px cells: one pixel per cell, enlarged again with no filtering.
    override fun effect(picture: Bitmap): Bitmap {
        val small = Bitmap.createScaledBitmap(picture, (picture.width + 15) / 16, (picture.height + 15) / 16, false)
        return Bitmap.createScaledBitmap(small, small.width * 16, small.height * 16, false)
    }
}
