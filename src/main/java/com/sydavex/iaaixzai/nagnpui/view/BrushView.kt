package com.sydavex.iaaixzai.nagnpui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/** The touch point in the pixels of the bitmap the view shows. */
internal fun ImageView.bitmapPoint(e: MotionEvent): FloatArray {
    val p = floatArrayOf(e.x, e.y)
    Matrix().apply { imageMatrix.invert(this) }.mapPoints(p)
    return p
}

/** Shows a copy of a picture; the finger draws thick lines with [paint] onto it, in its pixels. */
class BrushView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    lateinit var result: Bitmap
        private set
    private lateinit var mCanvas: Canvas
    val paint = Paint().apply { strokeCap = Paint.Cap.ROUND }
    private var mLastX = 0f
    private var mLastY = 0f

    fun setPicture(picture: Bitmap) {
        result = picture.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(result)
        paint.strokeWidth = min(result.width, result.height) / 15f
        setImageBitmap(result)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val (x, y) = bitmapPoint(e)
        if (e.action != MotionEvent.ACTION_DOWN) {
            mCanvas.drawLine(mLastX, mLastY, x, y, paint)
            invalidate()
        }
        mLastX = x
        mLastY = y
        return true
    }
}
