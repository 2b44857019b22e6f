/*
 * Exercises the full download path under Robolectric against a loopback HTTP server that serves a
 * 100,000-byte body. One test goes through the dialog's OK button, which must show progress, save
 * the file and launch the installer. The other goes through UpdateAppManager.download with a
 * recording callback, once for success and once for a 404. Before each test, setup registers a
 * real DownloadService binder with the shadow application and clears FileProvider's cached roots.
 */
package com.welriria.zzkk

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.welriria.zzkk.http.UpdateAppHttpUtil
import com.welriria.zzkk.service.DownloadService
import com.welriria.zzkk.util.moveup.UpdateAppManager
import com.welriria.zzkk.util.moveup.bean.UpdateAppBean
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Each index is truncated to a byte, giving a repeating 256-byte pattern, so a dropped or
     * misplaced chunk changes the content and fails assertArrayEquals.
     */
    private val apk = ByteArray(100_000) { it.toByte() }
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer

    @Before
    fun startServerAndService() {
        // Port 0 lets the OS pick a free port, which url() reads back from the server address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
        // This is done before anything in the test resolves a content URI.
        forgetFileProviderRoots()
        // the host's part: bind the real DownloadService
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        // Registers this instance's DownloadBinder so that bindService calls for DownloadService
        // receive it.
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, DownloadService::class.java), service.onBind(Intent()))
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun url(path: String) = "http://localhost:${server.address.port}$path"

    /**
     * Polls because the download runs on a real worker thread: each pass runs the main-thread
     * callbacks posted so far, then sleeps 10 ms, and the test fails after 10 seconds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun okButtonDownloadsWithProgressThenStartsInstall() {
        val intent = Intent().putExtra("appUrl", url("/app.apk")).putExtra("versionNumber", "1.0.2")
            .putExtra("updateTime", "2026-12-01").putExtra("message", "m")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Flushes the main looper so the dialog fragment is committed before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val tvProgress = view.findViewById<TextView>(R.id.tv_progress)

        view.findViewById<View>(R.id.btn_ok).performClick()

        // Right after the click, the close row and OK button are hidden and the progress views
        // appear, before any bytes have arrived.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_close).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_ok).visibility)
        assertEquals(View.VISIBLE, progressBar.visibility)
        assertEquals(View.VISIBLE, tvProgress.visibility)
        // The installer launch is the last step, so waiting for it also waits for the saved file
        // and the final progress values.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The version 1.0.2 from the intent names the file, which the dialog path saves under the
        // external cache directory.
        assertArrayEquals(apk, File(activity.externalCacheDir, "1.0.2.apk").readBytes())
        assertEquals(100, progressBar.progress)
        assertEquals("100/100", tvProgress.text.toString())
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // The authority is the package name plus .fileprovider, the same one
        // AppUpdateUtils.installApp uses.
        assertEquals("com.welriria.zzkk.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The dialog is removed once the installer has been started.
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
    }

    /**
     * Records the order of callbacks. onFinish returns false so the service does not call install,
     * and both ending events set ended, which stops idleUntil.
     */
    private class Recorder : DownloadService.DownloadCallback {
        val events = mutableListOf<String>()
        var lastProgress = 0f
        var file: File? = null
        var ended = false
        override fun onStart() { events += "start" }
        override fun setMax(total: Long) { events += "max $total" }
        /**
         * Only the last fraction is kept, so the test checks the final value rather than each
         * step.
         */
        override fun onProgress(progress: Float, totalSize: Long) { lastProgress = progress }
        override fun onFinish(file: File): Boolean { this.file = file; events += "finish"; ended = true; return false }
        override fun onInstallAppAndAppOnForeground(file: File): Boolean { events += "install"; return false }
        override fun onError(msg: String) { events += "error"; ended = true }
    }

    private fun download(path: String): Recorder {
        val bean = UpdateAppBean()
        bean.setApkFileUrl(url(path))
        // This uses the internal cacheDir, unlike the dialog path, which saves to
        // externalCacheDir.
        bean.setTargetPath(application.cacheDir.absolutePath)
        bean.setNewVersion("1.0.2")
        bean.setHttpManager(UpdateAppHttpUtil())
        val recorder = Recorder()
        UpdateAppManager.download(application, bean, recorder)
        idleUntil { recorder.ended }
        return recorder
    }

    @Test
    fun downloadForCallerReportsProgressAndFinishOrError() {
        val ok = download("/app.apk")
        // Progress calls are kept out of the list; the max equals the Content-Length the server
        // sent.
        assertEquals(listOf("start", "max ${apk.size}", "finish"), ok.events)
        // 100,000 / 100,000 on the last chunk gives exactly 1.0f.
        assertEquals(1.0f, ok.lastProgress)
        assertArrayEquals(apk, ok.file!!.readBytes())

        // Both downloads target 1.0.2.apk in cacheDir, so deleting the file first means the
        // existence check below passes only if the failed download removed its own partial file.
        ok.file!!.delete()
        val missing = download("/missing.apk")
        // A 404 throws before setMax is called, so only start and error are recorded.
        assertEquals(listOf("start", "error"), missing.events)
        assertFalse(File(application.cacheDir, "1.0.2.apk").exists())
    }
}
