/*
 * Runs each editing tool through tool(): put a 120 x 80 picture in ThisUtils.pictureBitmap, build
 * the screen, act on it, tap apply, and read back the picture it stored. touch() sends a press,
 * moves and a release. For an ImageView it first maps the points from bitmap pixels to view
 * coordinates through its image matrix, so strokes land on known pixels. The last test drives
 * PsActivity, which starts the tools for a result and keeps a history of pictures that can be
 * stepped back.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.activity.*
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    /**
     * The array is row-major: entry i is pixel (i % 120, i / 120).
     */
    private fun bitmap(pixel: (Int, Int) -> Int) = Bitmap.createBitmap(IntArray(120 * 80) { pixel(it % 120, it / 120) }, 120, 80, Bitmap.Config.ARGB_8888)

    /** Opens the tool on [picture], runs [act], taps 应用 and returns the picture it hands back. */
    private fun <T : Activity> tool(cls: Class<T>, picture: Bitmap, act: T.() -> Unit = {}): Bitmap {
        ThisUtils.pictureBitmap = picture
        val a = Robolectric.buildActivity(cls).setup().get()
        a.act()
        a.findViewById<View>(R.id.top_bar_right_image).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        return ThisUtils.pictureBitmap
    }

    /** Touches [v] down, moves and lifts at these points (x, y in the bitmap [v] shows, mapped to the view). */
    private fun touch(v: View, vararg p: Float) {
        (v as? ImageView)?.imageMatrix?.mapPoints(p)
        // The first pair is the press and the last the release, with moves between. A single pair
        // sends only a press, since the press test comes first. mapPoints rewrites p in place.
        // Views that are not ImageViews get the coordinates unchanged.
        for (i in p.indices step 2) v.dispatchTouchEvent(MotionEvent.obtain(0, 0,
            if (i == 0) MotionEvent.ACTION_DOWN else if (i == p.size - 2) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, p[i], p[i + 1], 0))
    }

    /** A stroke along the picture's middle row. */
    private fun Activity.stroke() = touch(findViewById(R.id.brush_view), 0f, 40f, 60f, 40f, 120f, 40f)

    /**
     * Set explicitly so the colour tests know all three channels are 128.
     */
    private val gray = Color.rgb(128, 128, 128)

    @Test
    fun cropReturnsTheFramedRegion() {
        ThisUtils.pictureBitmap = null
        // With no picture, the crop screen finishes at once.
        assertTrue(Robolectric.buildActivity(PsCropActivity::class.java).setup().get().isFinishing)
        // Red holds x and green holds y, so the cut's position can be read from its pixels.
        val p = bitmap { x, y -> Color.rgb(x, y, 0) }
        // The frame starts at 10%..90%; its left side is dragged from x 12 to 30.
        val r = tool(PsCropActivity::class.java, p) { touch(findViewById(R.id.crop_view), 12f, 40f, 30f, 40f) }
        // The default frame spans x 12..108 and y 8..72, i.e. 96 x 64. Moving its left side to 30
        // leaves 108 - 30 = 78 x 64, with the top-left at source (30, 8).
        assertEquals(listOf(78, 64), listOf(r.width, r.height))
        assertEquals(p.getPixel(30, 8), r.getPixel(0, 0))
    }

    @Test
    fun filterChangesTheColours() {
        val r = tool(PsFilterActivity::class.java, bitmap { _, _ -> gray }) {
            findViewById<RecyclerView>(R.id.recycler_filter).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        val c = r.getPixel(60, 40) // WARM
        // From 128 in every channel, red must rise past 140 and blue fall below 115.
        assertTrue(Color.red(c) > 140 && Color.blue(c) < 115)
    }

    @Test
    fun lightBrightens() {
        val c = tool(PsLightActivity::class.java, bitmap { _, _ -> gray }).getPixel(60, 40)
        // No control is touched, so this is the screen's default effect: red rises from 128 to
        // above 170.
        assertTrue(Color.red(c) > 170)
    }

    @Test
    fun vignetteDarkensTheCornersBySeekStrength() {
        val r = tool(PsVignetteActivity::class.java, bitmap { _, _ -> gray }) {
            // Strength at 100. The centre stays near grey while the corner goes almost black.
            findViewById<SeekBar>(R.id.sb_strength).progress = 100
        }
        assertTrue(Color.red(r.getPixel(60, 40)) > 120 && Color.red(r.getPixel(0, 0)) < 20)
    }

    @Test
    fun mosaicMakesUniformCellsAlongTheStroke() {
        // Each column has its own red (x * 2 up to 238), so equal pixels can only come from the
        // mosaic.
        val p = bitmap { x, y -> Color.rgb(x * 2, y * 3, 0) }
        val r = tool(PsMosaicActivity::class.java, p) { stroke() }
        // The 16 pixels x 16..31 on the stroke row share one colour.
        assertEquals(1, (16..31).map { r.getPixel(it, 40) }.toSet().size)
        // Row 5 is far from the stroke on row 40 and keeps the source colour.
        assertEquals(p.getPixel(20, 5), r.getPixel(20, 5))
    }

    @Test
    fun graffitiPaintsTheChosenColourAlongTheStroke() {
        val r = tool(PsGraffitiActivity::class.java, bitmap { _, _ -> gray }) {
            // A press and release at one point. The picker is not an ImageView, so the point is
            // used as view coordinates.
            touch(findViewById(R.id.color_picker), 0f, 10f, 0f, 10f) // left end of the hue strip: red
            stroke()
        }
        assertEquals(Color.RED, r.getPixel(60, 40))
        // Paint lands only near the stroke; row 5 stays grey.
        assertEquals(gray, r.getPixel(60, 5))
    }

    @Test
    fun blurSmoothsAlongTheStroke() {
        // Stripes 2 px wide alternate black and white, so the source row spans 0..255 in red.
        val p = bitmap { x, _ -> if (x / 2 % 2 == 0) Color.BLACK else Color.WHITE }
        val r = tool(PsBlurActivity::class.java, p) { stroke() }
        val row = (10..110).map { Color.red(r.getPixel(it, 40)) }
        // After blurring, the red along the stroke row varies by less than 60.
        assertTrue(row.maxOrNull()!! - row.minOrNull()!! < 60)
        assertEquals(p.getPixel(61, 5), r.getPixel(61, 5))
    }

    @Test
    fun psActivityAddsToolResultsToItsHistoryAndIgnoresCancel() {
        // PsActivity loads its picture from the path in the "Picture" extra. The first bitmap it
        // shows is kept to compare identity later.
        val ps = Robolectric.buildActivity(PsActivity::class.java,
            Intent().putExtra("Picture", TestUtil.picture { _, _ -> gray })).setup().get()
        val update = ps.findViewById<ImageView>(R.id.image_update)
        val shown = { (update.drawable as BitmapDrawable?)?.bitmap }
        TestUtil.waitUntil { shown() != null }
        val first = shown()!!

        /** Taps tool icon [i], opens the screen it starts, taps [button] there and delivers its result. */
        fun run(i: Int, cls: Class<out Activity>, button: Int) {
            // Taps tool item i in PsActivity's list, which starts the tool for a result.
            ps.findViewById<RecyclerView>(R.id.recycler_ps).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val intent = shadowOf(ps).nextStartedActivityForResult.intent
            assertEquals(cls.name, intent.component!!.className)
            val tool = Robolectric.buildActivity(cls, intent).setup().get()
            tool.findViewById<View>(button).performClick()
            // Forwards the tool's own result code, whatever the tapped button set.
            shadowOf(ps).receiveResult(intent, shadowOf(tool).resultCode, null)
        }
        run(0, PsCropActivity::class.java, R.id.top_bar_right_image)
        // The default crop keeps 10%..90% of 120 px, which is 96 px.
        assertEquals(96, shown()!!.width)
        val cropped = shown()
        // Index 3 is the light tool, closed with the left top-bar button. The very same bitmap
        // object stays shown, so that result was not added.
        run(3, PsLightActivity::class.java, R.id.top_bar_left_image)
        assertSame(cropped, shown())
        // Two entries: one step back reaches the original and disables stepping back.
        ps.findViewById<View>(R.id.qib_redo).performClick()
        assertSame(first, shown())
        // The step-back button is disabled once the first entry is reached.
        assertFalse(ps.findViewById<View>(R.id.qib_redo).isEnabled)
    }
}
