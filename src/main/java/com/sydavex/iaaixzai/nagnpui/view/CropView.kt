/*
 * The frame is kept in the picture's own pixels, so crop can cut straight from the bitmap. Touches
 * reach those pixels through the inverse image matrix in bitmapPoint, and onDraw maps the frame
 * forward through imageMatrix to the screen. setPicture must run first, because crop and
 * onTouchEvent read mPicture. Which sides move is decided once, at the down event, and kept for
 * the rest of the gesture.
 */
package com.sydavex.iaaixzai.nagnpui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.min

/** Shows a picture with a crop frame; the sides near the finger follow it. */
class CropView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private lateinit var mPicture: Bitmap
    /** The frame, in the picture's pixels. */
    private val mRect = RectF()
    private val mPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.WHITE
    }
    private var mDragLeft = false
    private var mDragTop = false
    private var mDragRight = false
    private var mDragBottom = false

    fun setPicture(picture: Bitmap) {
        mPicture = picture
        // The frame starts inset by a tenth of the picture on every side, so 1000x800 gives 100,
        // 80, 900, 720.
        mRect.set(picture.width * .1f, picture.height * .1f, picture.width * .9f, picture.height * .9f)
        setImageBitmap(picture)
    }

    fun crop(): Bitmap {
        val r = Rect()
        // Rounding to whole pixels gives the subset createBitmap takes; the touch clamps keep it
        // inside the picture.
        mRect.round(r)
        return Bitmap.createBitmap(mPicture, r.left, r.top, r.width(), r.height())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = RectF(mRect)
        // imageMatrix maps bitmap pixels to view coordinates, the reverse of bitmapPoint.
        imageMatrix.mapRect(r)
        canvas.drawRect(r, mPaint)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val (x, y) = bitmapPoint(e)
        // A tenth of the shorter side: how near a side must be to be grabbed, and the least frame size.
        val near = min(mPicture.width, mPicture.height) / 10f
        if (e.action == MotionEvent.ACTION_DOWN) {
            // A side is grabbed when the down point lies within near of its line, whatever the
            // other coordinate. A point near a corner grabs two sides.
            mDragLeft = abs(x - mRect.left) < near
            mDragTop = abs(y - mRect.top) < near
            mDragRight = abs(x - mRect.right) < near
            mDragBottom = abs(y - mRect.bottom) < near
        } else {
            // Each grabbed side follows the finger but stays inside the picture and at least near
            // away from the opposite side. With near = 80 and right = 900, dragging left to 850
            // stops at 820, and dragging it to -20 stops at 0. Left is set before right reads it.
            if (mDragLeft) mRect.left = x.coerceIn(0f, mRect.right - near)
            if (mDragTop) mRect.top = y.coerceIn(0f, mRect.bottom - near)
            if (mDragRight) mRect.right = x.coerceIn(mRect.left + near, mPicture.width.toFloat())
            if (mDragBottom) mRect.bottom = y.coerceIn(mRect.top + near, mPicture.height.toFloat())
            invalidate()
        }
        return true
    }
}
