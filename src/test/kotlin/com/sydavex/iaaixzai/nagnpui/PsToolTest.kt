/*
 * Robolectric tests for the adjust and rotate screens, which take their picture from the shared
 * field ThisUtils.pictureBitmap and, when done, either write the result back there and finish with
 * RESULT_OK or put it in ThisUtils.saveBitmap and open PsSaveActivity. The helper tool() taps the
 * given controls in order, then the top-bar apply button, and waits for the screen to finish. The
 * last test starts the rotate screen from a picture path, so it shows both the save hand-off and
 * what happens when that path cannot be loaded.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.sydavex.iaaixzai.nagnpui.TestUtil.picture
import com.sydavex.iaaixzai.nagnpui.TestUtil.waitUntil
import com.sydavex.iaaixzai.nagnpui.activity.PsAdjustActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsRotateActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsSaveActivity
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PsToolTest {
    /**
     * Both fields are shared by every test in the run, so they are cleared first and no picture
     * carries over from an earlier test.
     */
    @Before
    fun reset() {
        ThisUtils.pictureBitmap = null
        ThisUtils.saveBitmap = null
    }

    /** A 3 x 2 picture whose columns are red, green, blue. */
    private fun columns() = Bitmap.createBitmap(intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.RED, Color.GREEN, Color.BLUE),
            3, 2, Bitmap.Config.ARGB_8888)

    /**
     * Clicks run in the order given, before the apply tap. waitUntil pumps the main looper,
     * because the result can arrive from background work. The activity is returned only after it
     * has finished with RESULT_OK.
     */
    private fun <T : Activity> tool(type: Class<T>, vararg clicks: Int): T {
        val a = Robolectric.buildActivity(type).setup().get()
        clicks.forEach { a.findViewById<View>(it).performClick() }
        a.findViewById<View>(R.id.top_bar_right_image).performClick()
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        return a
    }

    @Test
    fun adjustBrightnessReturnsABrighterPicture() {
        ThisUtils.pictureBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val a = Robolectric.buildActivity(PsAdjustActivity::class.java).setup().get()
        val bar = a.findViewById<View>(R.id.two_line_seek_bar)
        // r is 10 dp in pixels, the margin at each end of the track. x lies three quarters along
        // the track between those margins, so on a -100..100 scale it gives -100 + 200 * 0.75 =
        // 50.
        val r = 10 * bar.resources.displayMetrics.density
        val x = r + (bar.width - 2 * r) * 0.75f // +50 on -100..100
        val t = SystemClock.uptimeMillis()
        // A press and a release at the same point and time make a tap at x.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, 5f, 0))
        }
        assertEquals("50.0", a.findViewById<TextView>(R.id.tv_adjust).text)
        a.findViewById<View>(R.id.top_bar_right_image).performClick()
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val p = ThisUtils.pictureBitmap.getPixel(10, 10)
        // Color.GRAY has red 136, so red must exceed 176. Red equal to blue shows the brightening
        // kept the pixel grey, with no tint.
        assertTrue(Color.red(p) > Color.red(Color.GRAY) + 40 && Color.red(p) == Color.blue(p))
    }

    @Test
    fun rotateSwapsTheSidesAndMirrorReversesTheColumns() {
        ThisUtils.pictureBitmap = columns()
        tool(PsRotateActivity::class.java, R.id.qib_rotate)
        val rotated = ThisUtils.pictureBitmap
        // The 3 x 2 picture becomes 2 x 3. Blue at the top-left means the last column became the
        // first row, which is a quarter turn anticlockwise.
        assertTrue(rotated.width == 2 && rotated.height == 3 && rotated.getPixel(0, 0) == Color.BLUE)
        ThisUtils.pictureBitmap = columns()
        // reset drops the rotation, so only the mirror is applied
        tool(PsRotateActivity::class.java, R.id.qib_rotate, R.id.qib_reset, R.id.qib_filp_h)
        val mirrored = ThisUtils.pictureBitmap
        assertTrue(mirrored.width == 3 && mirrored.height == 2)
        // Row 1 read left to right is the source columns in reverse.
        assertEquals(listOf(Color.BLUE, Color.GREEN, Color.RED), (0..2).map { mirrored.getPixel(it, 1) })
    }

    @Test
    fun rotateOnItsOwnHandsTheResultToTheSaveScreen() {
        val app = RuntimeEnvironment.getApplication()
        // show() only starts an intent. That intent is taken from the application and used to
        // build the screen, which loads the file in the background, hence the wait.
        PsRotateActivity.show(app, picture(30, 20) { _, _ -> Color.RED })
        val a = Robolectric.buildActivity(PsRotateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { ThisUtils.pictureBitmap != null }
        a.findViewById<View>(R.id.qib_rotate).performClick()
        a.findViewById<View>(R.id.top_bar_right_image).performClick()
        val save = shadowOf(a).nextStartedActivityForResult
        assertEquals(PsSaveActivity::class.java.name, save.intent.component!!.className)
        // The 30 x 20 source comes out as 20 x 30 after one turn.
        assertTrue(ThisUtils.saveBitmap.width == 20 && ThisUtils.saveBitmap.height == 30)
        // When the save screen answers RESULT_OK, the rotate screen closes itself.
        shadowOf(a).receiveResult(save.intent, Activity.RESULT_OK, null)
        assertTrue(a.isFinishing)

        // Cleared so the final null check reflects only the failed run below.
        ThisUtils.saveBitmap = null
        PsRotateActivity.show(app, "/no/such/picture.png")
        val failed = Robolectric.buildActivity(PsRotateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits for the load-error toast before tapping apply.
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片错误" }
        failed.findViewById<View>(R.id.top_bar_right_image).performClick()
        assertNull(ThisUtils.saveBitmap)
    }
}
