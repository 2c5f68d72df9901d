/*
 * Drives the frame, mask and space editing screens under Robolectric, checking what their canvas
 * sub-screens return and what the save step composes. Each host starts with the path of an all-red
 * picture. open waits for that picture to show. canvas taps a tool in the host's list, builds the
 * started sub-screen from a parcelled copy of its intent and lets the test block work it. It then
 * hands the sub-screen's result back to the host. save clicks the top-bar button and reads the
 * composed bitmap from ThisUtils.saveBitmap, which reset clears with pictureBitmap before every
 * test.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.TestUtil.picture
import com.sydavex.iaaixzai.nagnpui.TestUtil.waitUntil
import com.sydavex.iaaixzai.nagnpui.activity.*
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CanvasTest {
    /**
     * Path of a picture whose every pixel is red, passed to each host as the "Picture" extra.
     */
    private val red = picture { _, _ -> Color.RED }

    /**
     * ThisUtils holds these bitmaps outside any activity, so a value left by an earlier test would
     * otherwise still be there for the next.
     */
    @Before
    fun reset() {
        ThisUtils.pictureBitmap = null
        ThisUtils.saveBitmap = null
    }

    /**
     * The picture loads after setup returns, so this polls until image_update has a drawable;
     * tools tapped before then start nothing, as toolsAndSaveWaitForThePicture checks.
     */
    private fun <T : Activity> open(host: Class<T>): T {
        val a = Robolectric.buildActivity(host, Intent().putExtra("Picture", red)).setup().get()
        waitUntil { a.findViewById<ImageView>(R.id.image_update).drawable != null }
        return a
    }

    private fun tap(a: Activity, recycler: Int, i: Int) {
        val r = a.findViewById<RecyclerView>(recycler)
        // Laid out wide enough to hold every item, as if scrolled to it.
        r.measure(0, 0); r.layout(0, 0, 2000, 200)
        // The !! fails the test at once if position i has no bound holder after the layout above.
        r.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        // Runs the work the click posted, such as starting the tool's screen, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The screen started gets its own copy of the extras, as the system passes them through a Parcel.
    private fun parcelled(i: Intent) = Parcel.obtain().run {
        // setDataPosition(0) rewinds the parcel before reading; without it the read would start
        // past the written data.
        writeParcelable(i, 0); setDataPosition(0); readParcelable<Intent>(javaClass.classLoader)!!
    }

    // Runs the canvas screen that tool [i] of [host] starts: [act] works it, its result goes back to the host.
    private fun canvas(host: Activity, recycler: Int, i: Int, act: (Activity) -> Unit) {
        tap(host, recycler, i)
        // Popping the started intent consumes it, so each tap must be read exactly once.
        val sent = shadowOf(host).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(sent.component!!.className) as Class<Activity>, parcelled(sent)).setup().get()
        act(c)
        shadowOf(Looper.getMainLooper()).idle()
        // The sub-screens are expected to finish with result code 1, not Activity.RESULT_OK (-1).
        assertEquals(1, shadowOf(c).resultCode)
        // The original intent is passed back so the host sees the request code it started with.
        shadowOf(host).receiveResult(sent, 1, shadowOf(c).resultIntent)
        // Advances the main looper 100 ms so delayed work the host schedules on the result has run
        // before the asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    // Saves [host]: the save screen opens with the composed view in ThisUtils.saveBitmap.
    private fun save(host: Activity, view: Int): Bitmap {
        // Besides starting PsSaveActivity, the click stores a snapshot in ThisUtils.saveBitmap;
        // the size check below ties that snapshot to the given view.
        host.findViewById<View>(R.id.top_bar_right_image).performClick()
        assertEquals(PsSaveActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
        val v = host.findViewById<View>(view)
        val b = ThisUtils.saveBitmap
        assertEquals(v.width to v.height, b.width to b.height)
        return b
    }

    /**
     * Confirms frame tool 0 with frame item [item] picked and the sb_position bar set to
     * [progress].
     */
    private fun frameRoundTrip(host: Activity, item: Int, progress: Int) = canvas(host, R.id.recycler_frame, 0) {
        tap(it, R.id.recycler_frame_photo, item)
        it.findViewById<SeekBar>(R.id.sb_position).progress = progress
        it.findViewById<View>(R.id.top_bar_right_image).performClick()
    }

    @Test
    fun frameShowsWithBorderAndIsSaved() {
        val host = open(FrameActivity::class.java)
        frameRoundTrip(host, 1, 40)
        val frame = host.findViewById<ImageView>(R.id.frame)
        assertEquals(View.VISIBLE, frame.visibility)
        val picture = host.findViewById<View>(R.id.fl_picture)
        // Positive top and left padding means the picture is inset inside the frame border.
        assertTrue(picture.paddingTop > 0 && picture.paddingLeft > 0)
        val saved = save(host, R.id.fl_container)
        // Compares the saved picture's left-edge middle pixel with column 1 of the frame_02
        // resource, so frame item 1 is expected to draw that frame along the border.
        assertEquals(BitmapFactory.decodeResource(host.resources, R.mipmap.frame_02).getPixel(1, 150), saved.getPixel(1, saved.height / 2))
    }

    @Test
    fun checkedFrameTappedAgainIsCleared() {
        val host = open(FrameActivity::class.java)
        frameRoundTrip(host, 1, 100)
        // Picking the already checked frame a second time clears it, so the frame view is hidden.
        frameRoundTrip(host, 1, 100)
        assertEquals(View.GONE, host.findViewById<View>(R.id.frame).visibility)
    }

    @Test
    fun maskShapeEmptiesOutsideInSavedPicture() {
        val host = open(MaskActivity::class.java)
        canvas(host, R.id.recycler_mask, 0) { tap(it, R.id.recycler_mask_shape, 0) }
        val image = host.findViewById<View>(R.id.image_update)
        val saved = save(host, R.id.fl_picture)
        // A pixel 2 px inside the image's corner falls outside the mask shape and is expected
        // white, while the centre keeps the picture's red.
        assertEquals(Color.WHITE, saved.getPixel(image.left + 2, image.top + 2))
        assertEquals(Color.RED, saved.getPixel((image.left + image.right) / 2, (image.top + image.bottom) / 2))
    }

    @Test
    fun spaceRatioColourAndBackground() {
        val host = open(SpaceActivity::class.java)
        // Space tool 6 sets the ratio; rb_ratio3 is expected to give the picture container a "4:5"
        // dimension ratio.
        canvas(host, R.id.recycler_space, 6) {
            it.findViewById<RadioButton>(R.id.rb_ratio3).isChecked = true
            it.findViewById<View>(R.id.top_bar_right_image).performClick()
        }
        val pictureView = host.findViewById<View>(R.id.fl_picture)
        assertEquals("4:5", (pictureView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        var colour = 0
        canvas(host, R.id.recycler_space, 2) {
            val picker = it.findViewById<View>(R.id.color_picker)
            val t = SystemClock.uptimeMillis()
            // A touch at 10% of the picker's width picks a colour, which the sub-screen shows on
            // v_mask at once.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.width * 0.1f, 5f, 0))
            colour = (it.findViewById<View>(R.id.v_mask).background as ColorDrawable).color
            it.findViewById<View>(R.id.qib_picture).performClick()
            val pick = shadowOf(it).nextStartedActivityForResult.intent
            // Answers the picture chooser with a blue picture wrapped in a MediaModel under
            // "Result", as the picker screen returns it.
            shadowOf(it).receiveResult(pick, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("Result", arrayListOf(MediaModel(picture { _, _ -> Color.BLUE }))))
            waitUntil { it.findViewById<View>(R.id.iv_bg).visibility == View.VISIBLE }
            it.findViewById<View>(R.id.top_bar_right_image).performClick()
        }
        // The colour must differ from white, showing the touch changed it rather than leaving a
        // default.
        assertTrue(colour != Color.WHITE)
        assertEquals(colour, (host.findViewById<View>(R.id.v_mask).background as ColorDrawable).color)
        waitUntil { host.findViewById<View>(R.id.iv_bg).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idle()
        val saved = save(host, R.id.fl_picture)
        // The 4:5 ratio should carry into the saved bitmap, e.g. 400 x 500 gives 0.8, within 0.02.
        assertEquals(4f / 5, saved.width.toFloat() / saved.height, 0.02f)
    }

    @Test
    fun toolsAndSaveWaitForThePicture() {
        // Each host with the index of one tool that needs the picture; the space screen's tool 1
        // is used.
        for ((host, recycler, i) in listOf(Triple(FrameActivity::class.java, R.id.recycler_frame, 0), Triple(MaskActivity::class.java, R.id.recycler_mask, 0),
                Triple(SpaceActivity::class.java, R.id.recycler_space, 1), Triple(PsActivity::class.java, R.id.recycler_ps, 0))) {
            // The path names no file, so the picture never loads and the screen stays waiting for
            // it.
            val a = Robolectric.buildActivity(host, Intent().putExtra("Picture", "/no/such/picture.png")).setup().get()
            tap(a, recycler, i)
            // PsActivity is also checked on its save button, which must start nothing either.
            if (host == PsActivity::class.java) a.findViewById<View>(R.id.top_bar_right_image).performClick()
            assertNull(shadowOf(a).nextStartedActivityForResult)
        }
    }
}
