/*
 * Tests the text and sticker tools in two roles. As a tool, the screen reads
 * ThisUtils.pictureBitmap and, on apply, writes the merged picture back and finishes with
 * RESULT_OK. Started on its own from a file path, it instead puts the result in
 * ThisUtils.saveBitmap and opens PsSaveActivity. The helpers give a 640 x 320 grey picture, count
 * pixels of an exact colour, and advance the main looper so delayed UI work runs.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.activity.PsSaveActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsStickerActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsTxtActivity
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.ColorPickerView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextStickerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        ThisUtils.pictureBitmap = null
        ThisUtils.saveBitmap = null
    }

    /**
     * idleFor moves the looper clock forward 500 ms, so posts with a delay run too, not only those
     * due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    private fun grey() = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
    /**
     * Counts exact matches over every pixel: 204 800 of them for the grey picture.
     */
    private fun count(b: Bitmap, c: Int) = (0 until b.width).sumOf { x -> (0 until b.height).count { y -> b.getPixel(x, y) == c } }
    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get().also { idle() }
    private fun apply(a: Activity) = a.findViewById<View>(R.id.top_bar_right_image).performClick()

    // Opens the first sticker type's panel and adds its first sticker.
    private fun addSticker(a: Activity) {
        // Uses the first laid-out item of each list. Idling between the clicks lets the sticker
        // panel appear before its list is tapped.
        a.findViewById<RecyclerView>(R.id.recycler_sticker_type).getChildAt(0).performClick()
        idle()
        assertTrue(a.findViewById<View>(R.id.fl_sticker).isShown)
        a.findViewById<RecyclerView>(R.id.recycler_sticker).getChildAt(0).performClick()
    }

    @Test
    fun textAsToolMergesInChosenColour() {
        ThisUtils.pictureBitmap = grey()
        val a = open(PsTxtActivity::class.java)
        a.findViewById<View>(R.id.qib_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val sure = dialog.findViewById<View>(R.id.btn_sure)
        // Confirming with empty text must show the prompt toast and keep the dialog open.
        sure.performClick()
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_content).setText("HH")
        sure.performClick()
        assertFalse(dialog.isShowing)

        a.findViewById<View>(R.id.rb_txt2).performClick()
        idle()
        val picker = a.findViewById<ColorPickerView>(R.id.color_picker)
        // Only a press is sent, at 10% of the picker's width. The colour is read back from the
        // picker instead of being assumed.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.width * 0.1f, 5f, 0))
        val chosen = picker.color
        apply(a)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        // Over 200 pixels of exactly that colour show the text was drawn into the picture in it.
        assertTrue(count(ThisUtils.pictureBitmap, chosen) > 200)
    }

    @Test
    fun stickerAsToolMerges() {
        ThisUtils.pictureBitmap = grey()
        val a = open(PsStickerActivity::class.java)
        addSticker(a)
        apply(a)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The centre of the 640 x 320 picture is no longer grey, so the sticker was merged there.
        assertNotEquals(Color.GRAY, ThisUtils.pictureBitmap.getPixel(320, 160))
    }

    @Test
    fun stickerOnItsOwnOpensSaveWithMergedPicture() {
        PsStickerActivity.show(app, TestUtil.picture(640, 320) { _, _ -> Color.GRAY })
        val a = Robolectric.buildActivity(PsStickerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The file is decoded in the background. The picture field becoming non-null marks the end
        // of the load.
        TestUtil.waitUntil { ThisUtils.pictureBitmap != null }
        idle()
        addSticker(a)
        apply(a)
        assertEquals(PsSaveActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        val saved = ThisUtils.saveBitmap
        assertEquals(640, saved.width)
        assertNotEquals(Color.GRAY, saved.getPixel(320, 160))
        // The size is kept, and a corner far from the sticker is untouched.
        assertEquals(Color.GRAY, saved.getPixel(5, 5))
    }

    @Test
    fun onItsOwnWithAFailedPictureSavesNoEarlierOne() {
        // Each screen gets a grey pictureBitmap left in place, to check that a failed load does
        // not fall back to it. The toasts are reset so the wait sees this iteration's error and
        // not the previous one's.
        for (c in listOf(PsStickerActivity::class.java, PsTxtActivity::class.java)) {
            ThisUtils.pictureBitmap = grey()
            ShadowToast.reset()
            val a = Robolectric.buildActivity(c, Intent().putExtra("Picture", "/no/such/picture.png")).setup().get()
            TestUtil.waitUntil { ShadowToast.getTextOfLatestToast() == "图片错误" }
            apply(a)
            // Apply after a failed load opens no save screen.
            assertNull(shadowOf(a).nextStartedActivityForResult)
        }
    }
}
