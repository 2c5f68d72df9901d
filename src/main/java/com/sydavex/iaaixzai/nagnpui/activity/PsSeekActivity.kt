/*
 * Strength slider shared by the light and vignette tools. Each progress change redraws from the
 * untouched input picture. The output is stored in mResult and shown, so 应用 keeps the most recent
 * one.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.widget.SeekBar
import com.sydavex.iaaixzai.nagnpui.R
import kotlinx.android.synthetic.main.activity_ps_seek.*
import kotlin.math.hypot

/**
 * Light and vignette: a radial gradient over the picture, reaching the corners, with the seek
 * bar's strength as its alpha. Light screens a warm white centre on; vignette darkens the edges.
 */
abstract class PsSeekActivity(title: String, private val mLight: Boolean) :
    PsToolActivity(title, R.layout.activity_ps_seek) {

    private var mResult: Bitmap? = null

    override fun initTool(picture: Bitmap) {
        sb_strength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Scales progress by 255/100 to get an alpha. For example, the starting 50 gives
                // 50*255/100 = 127 after integer division.
                mResult = effect(picture, progress * 255 / 100)
                image.setImageBitmap(mResult)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // When this changes the value, onProgressChanged fires, so the preview and mResult start
        // at strength 50.
        sb_strength.progress = 50
    }

    private fun effect(picture: Bitmap, alpha: Int): Bitmap {
        // Draws on a mutable ARGB_8888 copy, so the input bitmap stays unchanged and Canvas can
        // draw on the copy.
        val result = picture.copy(Bitmap.Config.ARGB_8888, true)
        val x = result.width / 2f
        val y = result.height / 2f
        val paint = Paint()
        if (mLight) {
            // The radius hypot(x, y) is the distance from the centre to a corner, so the gradient
            // ends exactly at the corners. For example, 800x600 gives centre (400, 300) and radius
            // 500.
            paint.shader = RadialGradient(x, y, hypot(x, y), Color.argb(alpha, 255, 236, 200),
                Color.argb(0, 255, 236, 200), Shader.TileMode.CLAMP)
            // SCREEN only lightens, so the centre brightens most and the effect fades to none at
            // the corners.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        } else {
            // Transparent at the centre and black with the chosen alpha at the corners. It is
            // drawn with the default blending, so the picture darkens toward the edges.
            paint.shader = RadialGradient(x, y, hypot(x, y), Color.TRANSPARENT,
                Color.argb(alpha, 0, 0, 0), Shader.TileMode.CLAMP)
        }
        // drawPaint fills the whole canvas, and the gradient shader sets the strength at each
        // point.
        Canvas(result).drawPaint(paint)
        return result
    }

    override fun result(): Bitmap? = mResult
}
