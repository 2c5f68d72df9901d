/*
 * Checks the home screen's entries: where each leads and what picture or extras it passes. setUp
 * registers three solid pictures, red, green and blue, as the device's pictures so the picker
 * lists them. open taps an entry. If the entry starts the picker, open runs it, picks grid cells
 * in order (or backs out) and feeds its result back to the launcher. It then returns the intent
 * the launcher starts next. The parsed picker result stays in picked for the tests to inspect.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.activity.*
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaResult
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    /**
     * Paths listed in the same order the tests expect the picker grid to show them, so cell i
     * means paths[i].
     */
    private val paths = listOf(Color.RED, Color.GREEN, Color.BLUE).map { c -> TestUtil.picture { _, _ -> c } }
    private lateinit var launcher: Activity
    private lateinit var picked: PickerMediaResult

    @Before
    fun setUp() {
        // Cleared so the matting check below sees only the bitmap this run stores.
        ThisUtils.mattingBitmap = null
        TestUtil.devicePictures(*paths.toTypedArray())
        launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    }

    /** Taps home button [id], then in the picker it opens the grid [cells] (none: its back button), and returns what opens next. */
    private fun open(id: Int, vararg cells: Int): Intent? {
        launcher.findViewById<View>(id).performClick()
        val app = shadowOf(launcher.application)
        val request = app.nextStartedActivity
        // Entries that skip the picker are returned directly, with nothing picked.
        if (request.component!!.className != PickerMediaActivity::class.java.name) return request
        val picker = Robolectric.buildActivity(PickerMediaActivity::class.java, request).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_picker)
        // Each pick waits for the cell to be bound before clicking it.
        cells.forEachIndexed { i, cell ->
            val holder = { grid.findViewHolderForAdapterPosition(cell)?.itemView }
            frames { holder() != null }
            holder()!!.performClick()
            // a picked cell shows its place in the order
            if (cells.size > 1) frames { holder()?.findViewById<TextView>(R.id.tv_index)?.text == "${i + 1}" }
        }
        // Several picks need the confirm button; one pick is expected to return on its own.
        if (cells.size > 1) picker.findViewById<View>(R.id.top_bar_right_image).performClick()
        if (cells.isEmpty()) picker.findViewById<View>(R.id.top_bar_left_image).performClick()
        val result = shadowOf(picker).resultIntent
        // Parsed before the result goes to the launcher, so the tests can check the request code
        // and order the picker reports.
        picked = PickerMediaContract().parseResult(shadowOf(picker).resultCode, result)
        shadowOf(launcher).receiveResult(request, shadowOf(picker).resultCode, result)
        // Null when the launcher starts nothing after the picker returns.
        return app.nextStartedActivity
    }

    /**
     * Each poll advances the main looper 20 ms so posted and delayed work in the picker can run
     * between checks.
     */
    private fun frames(done: () -> Boolean) =
        TestUtil.waitUntil { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); done() }

    @Test
    fun eachHomeEntryOpensItsScreen() {
        val picked = mapOf(R.id.btn_ps to PsActivity::class.java, R.id.btn_frame to FrameActivity::class.java,
            R.id.btn_mask to MaskActivity::class.java, R.id.btn_space to SpaceActivity::class.java,
            R.id.btn_adjust to PsAdjustActivity::class.java, R.id.btn_rotate to PsRotateActivity::class.java,
            R.id.btn_sticker to PsStickerActivity::class.java, R.id.btn_txt to PsTxtActivity::class.java)
        picked.forEach { (id, screen) ->
            val opened = open(id, 1)!!
            assertEquals(screen.name, opened.component!!.className)
            assertEquals(paths[1], opened.getStringExtra("Picture"))
        }
        // The matting entry hands over a bitmap in ThisUtils rather than a path; cell 2 is blue.
        val matting = open(R.id.btn_matting, 2)!!
        assertEquals(MattingActivity::class.java.name, matting.component!!.className)
        assertEquals(Color.BLUE, ThisUtils.mattingBitmap.getPixel(0, 0))
        // screens opened without a picture: the extra each reads
        listOf(Triple(R.id.btn_camera, CameraActivity::class.java, null),
            Triple(R.id.btn_pic, PicActivity::class.java, "title" to "我的相册"),
            Triple(R.id.btn_pic_local, PicLocalActivity::class.java, null),
            Triple(R.id.btn_policy, PrivacyActivity::class.java, "type" to PrivacyActivity.ShowPolicy),
            Triple(R.id.btn_agreement, PrivacyActivity::class.java, "type" to PrivacyActivity.ShowUserAgreement)
        ).forEach { (id, screen, extra) ->
            val opened = open(id)!!
            assertEquals(screen.name, opened.component!!.className)
            // Only screens that read an extra are checked for its value.
            if (extra != null) assertEquals(extra.second, opened.extras!!.get(extra.first))
        }
    }

    @Test
    fun pickerReturnsPicturesInOrderAndNothingOnCancel() {
        // Cells 2 then 0, so the result must keep pick order: blue before red.
        val jigsaw = open(R.id.btn_jigsaw, 2, 0)!!
        assertEquals(R.id.btn_jigsaw, picked.requestCode)
        assertEquals(listOf(paths[2], paths[0]), picked.resultData.map { it.path })
        assertEquals(JigsawActivity::class.java.name, jigsaw.component!!.className)
        // The collage intent is expected to carry Type 1, PieceSize 2 (the two pictures picked)
        // and ThemeId 0.
        assertEquals(listOf(1, 2, 0), listOf("Type", "PieceSize", "ThemeId").map { jigsaw.getIntExtra(it, -1) })
        assertEquals(picked.resultData.map { it.path },
            jigsaw.getParcelableArrayListExtra<MediaModel>("MediaModel")!!.map { it.path })
        // Backing out of the picker starts nothing and reports no pick.
        assertNull(open(R.id.btn_ps))
        assertFalse(picked.isPicker)
    }
}
