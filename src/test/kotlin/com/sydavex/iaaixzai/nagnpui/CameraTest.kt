/*
 * Robolectric tests of CameraActivity. They cover the shutter with and without a countdown,
 * settings that a newly built activity restores, and the permission path from a blank screen to a
 * live preview. The helpers find views by their visible text and click the nearest clickable
 * ancestor. They compare icons by the resource they were created from and treat the next started
 * activity as a photo to check. Each test first grants or withholds permissions on the shadow
 * application, because what the screen shows depends on them.
 */
package com.sydavex.iaaixzai.nagnpui

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.sydavex.iaaixzai.nagnpui.activity.CameraActivity
import com.sydavex.iaaixzai.nagnpui.activity.PsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idling the main looper after setup runs any work the activity posted while starting.
     */
    private fun open() = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * A depth-first search for a TextView whose text is exactly t; it returns null when nothing
     * matches.
     */
    private fun View.find(t: String): View? =
        if (this is TextView && text == t) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(t) }

    /** Clicks the view the user sees as [t] (its clickable holder). */
    private fun View.tap(t: String) {
        var v = find(t)!!
        // The label itself may not be clickable, so the helper climbs parents until one has a
        // click listener. Some ancestor must have one, or the cast fails at the root.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun CameraActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * createdFromResId names the drawable resource that was set, so icon states can be compared by
     * id.
     */
    private fun ImageView.icon() = shadowOf(drawable).createdFromResId

    /** Waits for PsActivity and returns its "Picture", checked to be a JPEG that decodes. */
    private fun shot(): String {
        // The photo may be saved off the main thread, so the helper polls until an activity start
        // is recorded.
        TestUtil.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PsActivity::class.java.name, intent.component!!.className)
        val path = intent.getStringExtra("Picture")!!
        val options = BitmapFactory.Options()
        // decodeFile fills options.outMimeType, so one decode checks both that the file is a
        // picture and that it is a JPEG.
        assertTrue(BitmapFactory.decodeFile(path, options).width > 0)
        assertEquals("image/jpeg", options.outMimeType)
        return path
    }

    @Test
    fun shutterSavesJpegAndOpensEditorAfterCountdown() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = open()
        // With no countdown, pressing the shutter takes the photo and opens the editor straight
        // away.
        camera.click(R.id.qib_take_photo)
        val first = shot()

        camera.click(R.id.qib_filter)
        shadowOf(Looper.getMainLooper()).idle()
        val filters = camera.findViewById<RecyclerView>(R.id.recycler_camera_filter)
        // Choosing 怀旧 and then 原图 leaves the original filter selected, so the next photo should
        // match the first one.
        filters.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // 怀旧
        filters.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // 原图
        camera.click(R.id.qib_count_down)
        camera.click(R.id.qib_take_photo)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The second press comes one second into the count; what follows checks that only a single
        // count remains.
        camera.click(R.id.qib_take_photo) // restarts the count
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Three seconds after the first press and two after the second, no editor has opened yet.
        // The sleep and idle first let work on other threads post back.
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The photo arrives once the count that began at the second press completes.
        val second = shot()
        // The new file has pixels identical to the first photo's, so the filter really returned to
        // the original and each photo got its own path.
        assertTrue(second != first && BitmapFactory.decodeFile(second).sameAs(BitmapFactory.decodeFile(first)))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // After more idling no second editor opens, so the two presses produced one photo, and the
        // countdown label is back to "3".
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("3", camera.findViewById<TextView>(R.id.count_down).text.toString())
    }

    @Test
    fun sizeCountdownAndFilterAreRestored() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = open()
        // All the choices are made in the first activity; the checks below read a second, freshly
        // built one.
        camera.click(R.id.qib_size)
        // The size is chosen in a popup window, found by its "3:4" label.
        shadowOf(app).latestPopupWindow.contentView.tap("3:4")
        camera.click(R.id.qib_count_down)
        camera.click(R.id.qib_filter)
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<RecyclerView>(R.id.recycler_camera_filter).findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val again = open()
        // The chosen ratio is applied to the camera container as a ConstraintLayout dimension
        // ratio.
        val params = again.findViewById<View>(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams
        assertEquals("3:4", params.dimensionRatio)
        // The icons, the countdown text and the filter adapter's checked position must all match
        // what the first activity left.
        assertEquals(R.mipmap.ic_camera_size2, again.findViewById<ImageView>(R.id.qib_size).icon())
        assertEquals(R.mipmap.ic_camera_count_down2, again.findViewById<ImageView>(R.id.qib_count_down).icon())
        assertEquals("3", again.findViewById<TextView>(R.id.count_down).text.toString())
        assertEquals(2, again.mFilterAdapter.baseCheckPosition)
    }

    @Test
    fun withoutPermissionsAskThenPreview() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        val uid = app.applicationInfo.uid
        // MODE_ERRORED denies all-files access, which recent API levels grant through app ops
        // rather than as a runtime permission.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_ERRORED)
        // Storage access alone does not start the preview without camera access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = open()
        val empty = camera.findViewById<View>(R.id.empty_view)
        // While access is missing, the empty view stands in for the preview, and the shutter only
        // shows a toast.
        assertEquals(View.VISIBLE, empty.visibility)
        camera.click(R.id.qib_take_photo)
        assertEquals("未授权", ShadowToast.getTextOfLatestToast())

        // The empty view's button and then the dialog's button lead to a settings screen started
        // for a result.
        empty.tap("去授权")
        ShadowDialog.getLatestDialog().window!!.decorView.tap("授权")
        val settings = shadowOf(camera).nextStartedActivityForResult.intent
        // Access is allowed while the settings screen is open. Returning with result code 0 shows
        // the screen goes on whatever that code is.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(camera).receiveResult(settings, 0, null)
        val request = shadowOf(camera).lastRequestedPermission
        // Only the camera is requested next, because storage access is already held.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is fed back by calling onRequestPermissionsResult directly, as the system
        // would.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, empty.visibility)
        // The preview appears: the empty view is gone and the camera frame holds one child.
        assertEquals(1, camera.findViewById<FrameLayout>(R.id.fl_camera).childCount)
    }
}
