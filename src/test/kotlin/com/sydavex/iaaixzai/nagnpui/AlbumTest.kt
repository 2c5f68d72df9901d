/*
 * Robolectric tests that drive the album screen, PicActivity, and the device pictures screen,
 * PicLocalActivity, through their real views. One test picks two pictures into an empty album,
 * checks the LitePal rows and the grid, then reopens the album and previews one picture full size.
 * The other test checks the device list first with no pictures and then with the two. The helpers
 * wait for grid items by idling the main looper and read started intents from the Robolectric
 * shadows.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.view.ImagePreviewActivity
import com.sydavex.iaaixzai.nagnpui.activity.PicActivity
import com.sydavex.iaaixzai.nagnpui.activity.PicLocalActivity
import com.sydavex.iaaixzai.nagnpui.activity.PickerMediaActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.entity.PictureModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    /**
     * These are two 60x40 test pictures, red and then blue, kept as paths. The later assertions
     * rely on this order.
     */
    private val paths = listOf(Color.RED, Color.BLUE).map { c -> TestUtil.picture(60, 40) { _, _ -> c } }

    /**
     * The title extra names the album whose rows the activity lists.
     */
    private fun album(title: String) =
        Robolectric.buildActivity(PicActivity::class.java, Intent().putExtra("title", title)).setup().get()

    private fun Activity.emptyShown() = findViewById<View>(R.id.empty_view).visibility == View.VISIBLE

    /** Grid item [position] of [activity] once laid out. */
    private fun item(activity: Activity, position: Int): View {
        val grid = activity.findViewById<RecyclerView>(R.id.list1)
        // Items exist only after loading and layout, so the main looper is idled in 20 ms steps
        // until the holder appears.
        TestUtil.waitUntil { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps [item] and returns the preview intent it starts. */
    private fun tap(activity: Activity, item: View): Intent {
        item.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each tap's intent is
        // read exactly once.
        return shadowOf(activity.application).nextStartedActivity
    }

    @Test
    fun addToAlbumRoundTrip() {
        val empty = album("旅行")
        assertTrue(empty.emptyShown())
        empty.findViewById<View>(R.id.top_bar_right_image).performClick()
        // The add button asks PickerMediaActivity for a result. The parcelled parameter must carry
        // a limit of 100 and request code 1.
        val request = shadowOf(empty).nextStartedActivityForResult.intent
        assertEquals(PickerMediaActivity::class.java.name, request.component!!.className)
        val parameter = request.getParcelableExtra<PickerMediaParameter>("Parameter")!!
        assertEquals(listOf(100, 1), listOf(parameter.max, parameter.requestCode))
        // The test replies as the picker would, with RESULT_OK, request code 1 and both paths.
        shadowOf(empty).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("RequestCode", 1)
            .putParcelableArrayListExtra("Result", ArrayList(paths.map { MediaModel(it) })))
        // Rows are stored under the album title as folderName, in the order they were picked.
        val rows = LitePal.where("folderName=?", "旅行").find(PictureModel::class.java)
        assertEquals(paths, rows.map { it.picPath })
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)
        // Waiting for item 1 shows that both pictures reached the grid.
        item(empty, 1)
        assertFalse(empty.emptyShown())
        // An album with another title stays empty, so rows are filtered by folder.
        assertTrue(album("其他").emptyShown())
        // the same album opened again lists them; tapping one previews it full size, with a close button
        val again = album("旅行")
        assertFalse(again.emptyShown())
        val opened = tap(again, item(again, 1))
        assertEquals(ImagePreviewActivity::class.java.name, opened.component!!.className)
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, opened).setup().get()
        val root = preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val shown = ((root.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // Item 1 is the blue picture, shown at its full 60x40 size.
        assertEquals(listOf(60, 40, Color.BLUE), listOf(shown.width, shown.height, shown.getPixel(0, 0)))
        // The preview root's second child closes the screen: clicking it must finish the activity.
        root.getChildAt(1).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun localPictures() {
        // The sleep followed by an idle lets the screen's loading complete before the empty view
        // is checked.
        TestUtil.devicePictures()
        val none = Robolectric.buildActivity(PicLocalActivity::class.java).setup().get()
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertTrue(none.emptyShown())
        TestUtil.devicePictures(*paths.toTypedArray())
        val local = Robolectric.buildActivity(PicLocalActivity::class.java).setup().get()
        val cell = item(local, 1)
        assertFalse(local.emptyShown())
        // Waiting for the drawable makes sure the cell is bound before it is tapped.
        TestUtil.waitUntil { (cell as ImageView).drawable != null }
        // The preview receives the cell's picture path as EXTRA_IMAGE.
        assertEquals(paths[1], tap(local, cell).getStringExtra(ImagePreviewActivity.EXTRA_IMAGE))
    }
}
