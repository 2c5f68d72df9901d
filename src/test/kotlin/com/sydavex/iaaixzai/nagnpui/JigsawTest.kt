/*
 * Runs the collage screen on three pictures and checks how it draws, rotates, sizes the lines
 * between pieces and saves. Each picture is its colour on the left and black on the right. open
 * builds the screen from the intent JigsawActivity.show starts and waits until area 0 is drawn.
 * The helpers read the view: shot renders it into a bitmap, area maps a piece's fractional bounds
 * to pixels, left samples a piece's coloured side and pixels copies a whole piece for comparison.
 */
package com.sydavex.iaaixzai.nagnpui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.sydavex.iaaixzai.nagnpui.activity.JigsawActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsSaveActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.xiaopo.flying.puzzle.PuzzleView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JigsawTest {
    /**
     * One colour per picture; a set so the order in which areas show them does not matter.
     */
    private val colours = setOf(Color.RED, Color.GREEN, Color.BLUE)
    private lateinit var a: JigsawActivity
    private lateinit var view: PuzzleView

    // Three pictures, each its colour on the left half and black on the right, in a collage as the home screen makes it.
    @Before
    fun open() {
        ThisUtils.saveBitmap = null
        val app = RuntimeEnvironment.getApplication()
        val models = ArrayList(colours.map { c -> MediaModel(TestUtil.picture { x, _ -> if (x < 60) c else Color.BLACK }) })
        // The intent comes from the screen's own starter, so the extras match what the home screen
        // sends.
        JigsawActivity.show(app, 1, 3, 0, models)
        a = Robolectric.buildActivity(JigsawActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        view = a.findViewById(R.id.puzzle_view)
        // Polls until area 0's sampled pixel is no longer Color.rgb(0, 255, 255), which marks the
        // pictures as drawn.
        TestUtil.waitUntil { left(shot(), 0) != Color.rgb(0, 255, 255) }
    }

    private fun shot() = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    /**
     * Puzzle areas are scaled by the view size here, e.g. left 0.5 in a 600 px wide view gives x
     * 300.
     */
    private fun area(i: Int) = view.puzzleLayout.getArea(i).let {
        Rect((it.left * view.width).toInt(), (it.top * view.height).toInt(), (it.right * view.width).toInt(), (it.bottom * view.height).toInt())
    }
    /**
     * Samples a quarter of the way across the piece at its vertical centre, where its coloured
     * left side is expected.
     */
    private fun left(b: Bitmap, i: Int) = area(i).let { b.getPixel(it.left + it.width() / 4, it.centerY()) }
    private fun pixels(b: Bitmap, i: Int) = area(i).let { r -> IntArray(r.width() * r.height()).also { b.getPixels(it, 0, r.width(), r.left, r.top, r.width(), r.height()) } }
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Touch at height 10 and the given x, both in the target view's coordinates.
     */
    private fun touch(v: View, action: Int, x: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    @Test
    fun drawsEachPictureInItsOwnArea() {
        // Three pieces showing three distinct colours means each picture sits in its own area.
        assertEquals(colours, (0..2).map { left(shot(), it) }.toSet())
    }

    @Test
    fun rotateTurnsTheSelectedPieceOnly() {
        click(R.id.qtv_puzzle2)
        // Rotating with no piece selected only shows a tip and changes nothing.
        assertEquals("请先选中要旋转的图片", ShadowToast.getTextOfLatestToast())
        val r = area(0)
        // A down event at area 0's centre selects that piece.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))
        val before = shot()
        click(R.id.qtv_puzzle2)
        val after = shot()
        // Only area 0's pixels may change; the other two pieces must stay identical.
        assertFalse(pixels(before, 0).contentEquals(pixels(after, 0)))
        assertArrayEquals(pixels(before, 1), pixels(after, 1))
        assertArrayEquals(pixels(before, 2), pixels(after, 2))
    }

    @Test
    fun lineSizeZeroDrawsNoLinesAndApplySavesTheView() {
        val bar = a.findViewById<View>(R.id.degree_seek_bar)
        click(R.id.qtv_puzzle5)
        val mid = area(0).let { Pair(it.right, it.centerY()) }
        // Dragging right by the bar's full width takes the line size to its top; the border pixel
        // at area 0's right edge then shows a white line.
        touch(bar, MotionEvent.ACTION_DOWN, 50f)
        touch(bar, MotionEvent.ACTION_MOVE, 50f + bar.width)
        assertEquals(Color.WHITE, shot().getPixel(mid.first, mid.second))
        // Dragging left by the full width takes the size to zero, so the same pixel shows a
        // picture colour or black from a picture's right half.
        touch(bar, MotionEvent.ACTION_DOWN, 50f)
        touch(bar, MotionEvent.ACTION_MOVE, 50f - bar.width)
        val shot = shot()
        assertTrue(shot.getPixel(mid.first, mid.second) in colours + Color.BLACK)
        // At size zero the pictures also reach the view's left edge with no outer border.
        assertTrue(shot.getPixel(0, mid.second) in colours)

        click(R.id.top_bar_right_image)
        // Advances 100 ms so the save work the click posts has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(PsSaveActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(view.width to view.height, ThisUtils.saveBitmap.width to ThisUtils.saveBitmap.height)
        assertTrue(left(ThisUtils.saveBitmap, 0) in colours)
    }
}
