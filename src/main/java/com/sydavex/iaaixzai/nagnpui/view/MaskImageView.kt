package com.sydavex.iaaixzai.nagnpui.view

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

// An ImageView that shows its picture only inside the opaque part of a shape bitmap scaled to the view.
class MaskImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var shape: Bitmap? = null
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    fun setMaskShape(bitmap: Bitmap?) {
        shape = bitmap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val s = shape ?: return super.onDraw(canvas)
        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        canvas.drawBitmap(s, null, Rect(0, 0, width, height), maskPaint)
        canvas.restoreToCount(count)
    }
}
