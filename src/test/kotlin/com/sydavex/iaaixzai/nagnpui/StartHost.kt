/*
 * Starts the app at a fixed 360 x 640 dp xhdpi screen (720 x 1280 px). If StartActivity finishes
 * and starts another screen, that one hop is followed. The test prints the title and the visible
 * texts of the screen and of any dialog still showing. It then paints the screen into a bitmap,
 * dims it, and paints the dialog centred on top before writing the PNG.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sydavex.iaaixzai.nagnpui.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The README's start command, not a test: Robolectric hosts the app, which starts through its real App and
 * StartActivity; the title and visible texts of the screen that opens are printed and a PNG of it is saved.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartHost {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val next = shadowOf(activity.application).nextStartedActivity
        // If StartActivity stays open, for instance while its consent dialog is up, that activity
        // itself is what gets captured.
        if (activity.isFinishing && next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Runs posted UI work, such as showing dialogs, before anything is read.
        ShadowLooper.idleMainLooper()
        // A dialog that was shown but has since been dismissed is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val views = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
        println("Title: ${activity.title}")
        views.forEach { texts(it).forEach { t -> println("Text: $t") } }
        val root = views.first()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Index 0 is the activity window. A dialog is drawn over a black wash of alpha 120 and
        // centred. For example, a 600 px wide dialog on a 720 px screen is shifted 60 px right.
        views.forEachIndexed { i, v ->
            if (i > 0) {
                canvas.drawColor(Color.argb(120, 0, 0, 0))
                canvas.save()
                canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f)
            }
            v.draw(canvas)
            // Restoring undoes the translation, so nothing painted afterwards is shifted.
            if (i > 0) canvas.restore()
        }
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Depth-first in child order. A hidden view contributes nothing, and neither do its children.
     * TextViews with blank text are also skipped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
