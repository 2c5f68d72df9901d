/*
 * Checks which page PrivacyActivity loads for the policy and the user agreement. A separate Java
 * process runs stubs/server/PolicyServer.java on a free local port, and each test writes the file
 * it serves. open points RxHttp at a base URL, starts the screen with a type and waits for the web
 * view's first load. The tests expect the hosted page when the server answers with data, and the
 * bundled asset page when it serves nothing or nobody listens.
 */
package com.sydavex.iaaixzai.nagnpui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sydavex.iaaixzai.nagnpui.activity.PrivacyActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    companion object {
        /**
         * Binds port 0 to get a free port number, then closes the socket so the server can take
         * it.
         */
        private val port = ServerSocket(0).use { it.localPort }
        private val data = File.createTempFile("policy", ".txt")
        /**
         * Started once for the whole class and destroyed after the last test.
         */
        private lateinit var server: Process

        // The policy server as the README starts it, on a free port, with a data file each test fills.
        @BeforeClass @JvmStatic
        fun startServer() {
            // Runs the server with the same JVM as the tests; inheritIO shows its output in the
            // test log.
            server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/PolicyServer.java",
                "$port", data.path).inheritIO().start()
            // Polls a connection every 100 ms for up to 60 s and fails the class if the server
            // never accepts.
            val end = System.currentTimeMillis() + 60_000
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < end) { "policy server did not start" }
                Thread.sleep(100)
            }
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.destroy()
    }

    private fun open(type: Int, base: String = "http://127.0.0.1:$port/"): Pair<Activity, String> {
        RxHttp.setBaseUrl(base)
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, Intent().putExtra("type", type)).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The page is chosen asynchronously, so this waits for the first URL the web view loads.
        TestUtil.waitUntil { web.lastLoadedUrl != null }
        return activity to web.lastLoadedUrl
    }

    private fun title(a: Activity) = a.findViewById<QMUITopBarLayout>(R.id.topbar).topBar.title.toString()

    @Test
    fun serverPageOfEachTypeAndBackCloses() {
        data.writeText(File("stubs/server/policy.txt").readText())
        // Hosted pages are page_base_url plus the page file name.
        val pages = App.getContext().getString(R.string.page_base_url)
        val (policy, policyUrl) = open(PrivacyActivity.ShowPolicy)
        assertEquals("隐私政策", title(policy))
        assertEquals(pages + "privacy_policy.html", policyUrl)
        val (agreement, agreementUrl) = open(PrivacyActivity.ShowUserAgreement)
        assertEquals("用户协议", title(agreement))
        assertEquals(pages + "user_agreement.html", agreementUrl)
        agreement.findViewById<View>(R.id.qmui_topbar_item_left_back).performClick()
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun unknownUmengidOrServerDownLoadsBundledPage() {
        // With an empty data file the server knows no id, and the screen falls back to the bundled
        // agreement.
        data.writeText("")
        assertEquals("file:///android_asset/user_agreement.html", open(PrivacyActivity.ShowUserAgreement).second)
        // Binding and releasing another port gives one nobody listens on, so the request fails and
        // the bundled policy loads.
        val down = ServerSocket(0).use { it.localPort }
        assertEquals("file:///android_asset/privacy_policy.html", open(PrivacyActivity.ShowPolicy, "http://127.0.0.1:$down/").second)
    }
}
