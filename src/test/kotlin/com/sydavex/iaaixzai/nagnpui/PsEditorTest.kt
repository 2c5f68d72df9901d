/*
 * Checks the photo editor's history and its save screen. editor opens PsActivity on a 40 x 30 red
 * picture and waits for it to show. tool clicks a tool and stands in for the screen it starts. It
 * reads the bitmap the editor left in ThisUtils.pictureBitmap and puts the test's result there. It
 * then delivers RESULT_OK so the editor takes that result into its history. The save tests drive
 * PsSaveActivity, which writes a PNG under mSavePath and either records it in LitePal or shares it
 * through a chooser.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.TestUtil.picture
import com.sydavex.iaaixzai.nagnpui.TestUtil.waitUntil
import com.sydavex.iaaixzai.nagnpui.activity.PsActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsSaveActivity
import com.sydavex.iaaixzai.nagnpui.entity.RecordModel
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PsEditorTest {
    @Before
    fun reset() {
        ThisUtils.pictureBitmap = null
        ThisUtils.saveBitmap = null
    }

    private fun editor(): PsActivity {
        val ps = Robolectric.buildActivity(PsActivity::class.java, Intent().putExtra("Picture", picture(40, 30) { _, _ -> Color.RED })).setup().get()
        waitUntil { shown(ps) != null }
        return ps
    }

    /**
     * Null while nothing is shown or the drawable is not a bitmap.
     */
    private fun shown(a: Activity) = (a.findViewById<ImageView>(R.id.image_update).drawable as? BitmapDrawable)?.bitmap

    private fun solid(c: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }

    /** Clicks the tool button at [position] and returns what the tool is given and [result] from it. */
    private fun tool(ps: PsActivity, position: Int, result: Bitmap): Bitmap {
        val list = ps.findViewById<RecyclerView>(R.id.recycler_ps)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val started = shadowOf(ps).nextStartedActivityForResult
        // The editor puts its current picture here before starting the tool, so this is what the
        // tool would edit.
        val given = ThisUtils.pictureBitmap
        ThisUtils.pictureBitmap = result
        shadowOf(ps).receiveResult(started.intent, Activity.RESULT_OK, null)
        return given
    }

    @Test
    fun toolResultsMakeAHistoryThatUndoAndRedoWalk() {
        val ps = editor()
        val redo = ps.findViewById<View>(R.id.qib_redo)
        val undo = ps.findViewById<View>(R.id.qib_undo)
        // Solid bitmaps the same size as the picture, used as tool results so identity checks can
        // tell them apart.
        val (green, blue, gray) = listOf(Color.GREEN, Color.BLUE, Color.GRAY).map(::solid)
        assertEquals(Color.RED, tool(ps, 1, green).getPixel(5, 5))
        assertEquals(Color.GREEN, tool(ps, 2, blue).getPixel(5, 5))
        // History is red, green, blue; at the newest entry qib_redo is enabled and qib_undo is
        // not, so qib_redo steps back and qib_undo forward.
        assertTrue(shown(ps) === blue && redo.isEnabled && !undo.isEnabled)
        redo.performClick()
        // Two steps back from blue reach red, the first entry, where qib_redo turns off.
        redo.performClick()
        assertEquals(Color.RED, shown(ps)!!.getPixel(5, 5))
        assertTrue(!redo.isEnabled && undo.isEnabled)
        undo.performClick()
        // One step forward from red shows green with both directions open.
        assertTrue(shown(ps) === green && redo.isEnabled && undo.isEnabled)
        // a result from entry 1 replaces the entries after it
        tool(ps, 0, gray)
        // From green, gray replaces blue, giving red, green, gray with gray newest.
        assertTrue(shown(ps) === gray && !undo.isEnabled)
        redo.performClick()
        assertTrue(shown(ps) === green)
        undo.performClick()
        // Stepping forward again ends at gray; blue is gone from the history.
        assertTrue(shown(ps) === gray && !undo.isEnabled)
    }

    @Test
    fun saveWritesAPngAndARecordAndClosesTheEditor() {
        val ps = editor()
        ps.findViewById<View>(R.id.top_bar_right_image).performClick()
        val started = shadowOf(ps).nextStartedActivityForResult
        assertEquals(PsSaveActivity::class.java.name, started.intent.component!!.className)
        val save = Robolectric.buildActivity(PsSaveActivity::class.java, started.intent).setup().get()
        // Saving writes the file, stores a RecordModel row, shows a toast and finishes with
        // RESULT_OK.
        save.findViewById<View>(R.id.qtv_save).performClick()
        waitUntil { save.isFinishing }
        val path = save.mSavePath!!
        val png = BitmapFactory.decodeFile(path)
        // The PNG keeps the picture's 40 x 30 size and red pixels.
        assertTrue(path.endsWith(".png") && png.width == 40 && png.height == 30 && png.getPixel(3, 3) == Color.RED)
        assertEquals(1, LitePal.where("img=?", path).find(RecordModel::class.java).size)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(save).resultCode)
        shadowOf(ps).receiveResult(started.intent, Activity.RESULT_OK, null)
        // The editor closes itself when the save screen reports RESULT_OK.
        assertTrue(ps.isFinishing)
    }

    @Test
    fun shareSendsTheFileThenSaveJustCloses() {
        // The save screen reads its picture from ThisUtils.saveBitmap, so it needs no intent here.
        ThisUtils.saveBitmap = solid(Color.BLUE)
        val save = Robolectric.buildActivity(PsSaveActivity::class.java).setup().get()
        val share = save.findViewById<View>(R.id.qtv_share)
        share.performClick()
        // Sharing first writes the file, then starts the chooser, so both are awaited.
        waitUntil { save.mSavePath != null && shadowOf(save).peekNextStartedActivity() != null }
        val chooser = shadowOf(save).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(chooser.action == Intent.ACTION_CHOOSER && send.action == Intent.ACTION_SEND)
        assertEquals("content", uri.scheme)
        val file = File(save.mSavePath!!)
        // The content URI serves the same bytes as the written file.
        assertTrue(save.contentResolver.openInputStream(uri)!!.readBytes().contentEquals(file.readBytes()))
        share.performClick()
        // A second share reuses the file already written and sends the same URI.
        assertEquals(uri, shadowOf(save).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                .getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        save.findViewById<View>(R.id.qtv_save).performClick()
        assertTrue(save.isFinishing && shadowOf(save).resultCode == Activity.RESULT_OK)
        // After a share, saving only closes with RESULT_OK: it records nothing and writes no
        // second file.
        assertEquals(0, LitePal.where("img=?", file.path).find(RecordModel::class.java).size)
        assertEquals(1, file.parentFile!!.list()!!.size)
    }
}
