/*
 * Converts between dp and px using the display density, reads the screen size in pixels and the
 * app's version name, and copies an Intent's extras into a map. All members are stateless static
 * helpers that read only from the Context, Activity or Intent passed in.
 */
package com.welriria.zzkk.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

object AppUtils {
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // This uses the same rounding in reverse: 100px at density 3.0 gives 33.33 + 0.5, which
        // truncates to 33.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 获取手机的宽度px
     */
    @JvmStatic
    fun getPhoneWidthPixels(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 获取手机的高度px
     */
    @JvmStatic
    fun getPhoneHeightPixels(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 获取app版本名称versionName
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionName(activity: Activity): String {
        // ---get the package info---
        val pm = activity.packageManager
        // Flags of 0 request only the basic package info. An unknown package throws
        // NameNotFoundException, which @Throws declares for Java callers.
        val pi = pm.getPackageInfo(activity.packageName, 0)
        return pi.versionName
    }

    @JvmStatic
    fun getIntentData(intent: Intent): Map<String, Any?> {
        val json: MutableMap<String, Any?> = HashMap<String, Any?>()
        // With no extras the loop is skipped and an empty map is returned. Otherwise every extra
        // is copied and logged at info level with its value.
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                json[key] = value
                Log.i("tag", "receive data from push, key = $key, content = $value")
            }
        }
        return json
    }
}
