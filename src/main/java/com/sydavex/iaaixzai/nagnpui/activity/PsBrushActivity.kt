package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import com.sydavex.iaaixzai.nagnpui.R
import kotlinx.android.synthetic.main.activity_ps_brush.*

/** Mosaic, graffiti and blur: the finger's stroke paints effect() over the picture, or a colour. */
abstract class PsBrushActivity(title: String) : PsToolActivity(title, R.layout.activity_ps_brush) {

    /** The layer the stroke reveals, the picture's size; null paints in the brush colour. */
    open fun effect(picture: Bitmap): Bitmap? = null

    override fun initTool(picture: Bitmap) {
        brush_view.setPicture(picture)
        effect(picture)?.let {
            brush_view.paint.shader = BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }

    override fun result(): Bitmap = brush_view.result
}
