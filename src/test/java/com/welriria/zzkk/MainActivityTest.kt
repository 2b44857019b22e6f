/*
 * Drives MainActivity with and without update extras and checks the dialog it shows: the title and
 * message text, the header image, that close and ignore dismiss it, and that back on a non-forced
 * update closes it without starting any activity. Each run builds a fresh activity and idles the
 * main looper so the dialog fragment is attached before it is inspected.
 */
package com.welriria.zzkk

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A null message leaves the intent with no extras at all, so appUrl is absent too.
     */
    private fun start(message: String?): MainActivity {
        val intent = Intent()
        if (message != null) {
            intent.putExtra("appUrl", "http://localhost/app.apk")
                .putExtra("versionNumber", "1.0.2")
                .putExtra("updateTime", "2026-12-01")
                .putExtra("message", message)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The dialog is found by the tag dialog; null means it was never shown or has since been
     * dismissed.
     */
    private fun dialogOf(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?

    @Test
    fun showsUpdateDialogFromIntentExtras() {
        // The message holds a literal backslash followed by n, and the text view is expected to
        // show a real line break in its place.
        val dialog = dialogOf(start("修复问题\\n优化体验"))!!
        assertTrue(dialog.dialog!!.isShowing)
        val view = dialog.requireView()
        assertEquals("更新版本1.0.2", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("修复问题\n优化体验", view.findViewById<TextView>(R.id.tv_update_info).text.toString())
        val top = view.findViewById<ImageView>(R.id.iv_top).drawable
        assertEquals(R.mipmap.lib_update_app_top_bg, shadowOf(top).createdFromResId)
    }

    @Test
    fun emptyMessageLeavesContentEmptyAndNoOptionsShowNoDialog() {
        // An empty message still shows the dialog, with empty content text.
        val view = dialogOf(start(""))!!.requireView()
        assertEquals("", view.findViewById<TextView>(R.id.tv_update_info).text.toString())
        assertNull(dialogOf(start(null)))
    }

    @Test
    fun closeAndIgnoreDismissTheDialog() {
        for (button in intArrayOf(R.id.iv_close, R.id.tv_ignore)) {
            val activity = start("m")
            dialogOf(activity)!!.requireView().findViewById<android.view.View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(dialogOf(activity))
        }
    }

    @Test
    fun backOnNonForcedUpdateDoesNotGoHome() {
        val activity = start("m")
        val dialog = dialogOf(activity)!!.dialog!!
        // Both halves of a back press are sent to the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        // No home or other activity is launched; the dialog only closes.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(dialog.isShowing)
    }
}
