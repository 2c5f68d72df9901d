/*
 * Runs the cut-out screen on a 100 x 100 picture and checks the PNG it saves into
 * App.getContext().imgPath. open puts the decoded picture in ThisUtils.mattingBitmap before
 * building the screen, then advances the main looper 500 ms. The lasso test maps picture
 * coordinates onto the view and draws a square. The other tests pick a tool from the screen's list
 * and check what its area keeps or that saving is refused. Each test expects the folder to hold
 * just the one file it saved.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.activity.MattingActivity
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.zero.magicshow.widget.MattingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MattingTest {
    // As the home screen opens it: the picture in ThisUtils.mattingBitmap, then the 500 ms start (free lasso).
    private fun open(pixel: (Int, Int) -> Int = { x, y -> Color.rgb(2 * x, 2 * y, 200) }): Activity {
        ThisUtils.mattingBitmap = BitmapFactory.decodeFile(TestUtil.picture(100, 100, pixel))
        val activity = Robolectric.buildActivity(MattingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        return activity
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun lassoSavesCutOutOnWhiteAndUndoRedoRestoreIt() {
        val activity = open()
        val view = activity.findViewById<MattingView>(R.id.matting_view)
        // Scale from picture to view pixels, assuming the picture is fitted to the shorter side
        // and centred; a 400 x 600 view gives s 4 and a y offset of 100.
        val s = minOf(view.width, view.height) / 100f
        fun touch(action: Int, x: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
            (view.width - 100 * s) / 2 + x * s, (view.height - 100 * s) / 2 + y * s, 0))
        // Draws the square from (20, 20) to (80, 80) in picture coordinates.
        touch(MotionEvent.ACTION_DOWN, 20, 20)
        touch(MotionEvent.ACTION_MOVE, 80, 20)
        touch(MotionEvent.ACTION_MOVE, 80, 80)
        touch(MotionEvent.ACTION_UP, 20, 80)
        // After undo the shape is gone, so there is nothing to complete; redo brings it back
        // before saving.
        click(activity, R.id.qib_undo)
        assertFalse(view.canComplete())
        click(activity, R.id.qib_redo)
        click(activity, R.id.top_bar_right_image)
        TestUtil.waitUntil { activity.isFinishing }
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
        // single() fails if the save folder holds anything but this one file.
        val png = BitmapFactory.decodeFile(File(App.getContext().imgPath).listFiles()!!.single().path)
        // Outside the lasso the saved picture is white, both above it and to its right.
        assertEquals(Color.WHITE, png.getPixel(10, 10))
        assertEquals(Color.WHITE, png.getPixel(90, 50))
        assertEquals(Color.rgb(100, 100, 200), png.getPixel(50, 50))
    }

    private fun tapTool(a: Activity, position: Int) =
        a.findViewById<RecyclerView>(R.id.recycler_picture_matting).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun portraitCutsOutTheRectangleAroundWhatDiffersFromTheBackground() {
        // A red 30 x 30 block at x 30..59, y 40..69 on blue.
        val activity = open { x, y -> if (x in 30..59 && y in 40..69) Color.RED else Color.BLUE }
        tapTool(activity, 2) // 人像
        // An enabled undo shows the tool drew an area.
        assertTrue(activity.findViewById<View>(R.id.qib_undo).isEnabled)
        click(activity, R.id.top_bar_right_image)
        TestUtil.waitUntil { activity.isFinishing }
        val png = BitmapFactory.decodeFile(File(App.getContext().imgPath).listFiles()!!.single().path)
        // The block's corners stay red while pixels just outside, left and below, are white, so
        // the cut follows the block's bounding rectangle.
        assertEquals(Color.RED, png.getPixel(30, 40))
        assertEquals(Color.RED, png.getPixel(59, 69))
        assertEquals(Color.WHITE, png.getPixel(29, 50))
        assertEquals(Color.WHITE, png.getPixel(45, 70))
    }

    @Test
    fun applyWithNothingDrawnTips() {
        val activity = open { _, _ -> Color.BLUE }
        tapTool(activity, 3) // 物体: one colour gives no area
        click(activity, R.id.top_bar_right_image)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先绘制抠图区域", ShadowToast.getTextOfLatestToast())
        // The screen stays open after the tip.
        assertFalse(activity.isFinishing)
    }
}
