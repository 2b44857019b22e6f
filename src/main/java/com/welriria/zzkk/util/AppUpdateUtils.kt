/*
 * Opens the system package installer for a downloaded APK by exposing the file through the app's
 * FileProvider as a content URI with read permission granted.
 */
package com.welriria.zzkk.util

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object AppUpdateUtils {
    /**
     * 通过UpdateFileProvider打开安装界面
     */
    @JvmStatic
    fun installApp(activity: Activity, file: File) {
        // The authority must match the declared provider, and the file must lie under one of its
        // roots, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }
}
