/*
 * Tests StartActivity's first-launch consent dialog. Robolectric starts each test with fresh app
 * storage, so every test begins as a new install. The dialog's two links open PrivacyActivity,
 * with an int extra "type" telling which page. Agreeing finishes the screen, starts
 * LauncherActivity and is stored, so a second start skips the dialog. Refusing finishes without
 * starting anything or storing anything.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sydavex.iaaixzai.nagnpui.activity.LauncherActivity
import com.sydavex.iaaixzai.nagnpui.activity.PrivacyActivity
import com.sydavex.iaaixzai.nagnpui.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    /**
     * Idling the main looper lets work posted by the button handler, such as finishing or starting
     * screens, run before the assertions.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freshInstallShowsConsentDialog() {
        val activity = start()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        // its two links open the privacy policy (0) and the user agreement (1)
        val found = ArrayList<View>()
        // The message TextView is located by the text of one of its links.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "《用户协议》", View.FIND_VIEWS_WITH_TEXT)
        val message = found[0] as TextView
        val links = (message.text as Spanned).getSpans(0, message.length(), ClickableSpan::class.java)
        // Each clickable span is clicked in order, and the "type" extra of the screen it starts is
        // collected. -1 would mean the extra was missing.
        assertEquals(listOf(0, 1), links.map {
            it.onClick(message)
            val opened = shadowOf(activity.application).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, opened.component!!.className)
            opened.getIntExtra("type", -1)
        })
    }

    @Test
    fun agreeOpensHomeAndIsRemembered() {
        val first = start()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(first.isFinishing)
        val app = shadowOf(first.application)
        assertEquals(LauncherActivity::class.java.name, app.nextStartedActivity.component!!.className)
        val second = start()
        // Still only the first start's dialog, so the second start showed none and went straight
        // on.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(second.isFinishing)
        assertEquals(LauncherActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun refuseClosesAndStoresNothing() {
        val first = start()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(first.isFinishing)
        assertNull(shadowOf(first.application).nextStartedActivity)
        val second = start()
        // A second dialog appeared, which means the refusal left nothing stored.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(second.isFinishing)
    }
}
