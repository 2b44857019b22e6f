/*
 * Runs APK downloads off the main thread for a bound client. bindService both starts and binds the
 * service, DownloadBinder.start derives the target file and spawns a worker thread, and every
 * DownloadCallback event is posted through mainHandler so callbacks may touch views. After each
 * finish or error the service stops itself.
 */
package com.welriria.zzkk.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.welriria.zzkk.util.moveup.bean.UpdateAppBean
import java.io.File
import java.io.IOException

/**
 * 下载安装包的Service，绑定后通过DownloadBinder开始下载，回调都在主线程
 */
class DownloadService : Service() {
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun bindService(context: Context, connection: ServiceConnection) {
            val intent = Intent(context, DownloadService::class.java)
            // Starting as well as binding keeps the service running if the client unbinds
            // mid-download, until stopSelf runs.
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return DownloadBinder()
    }

    inner class DownloadBinder : Binder() {
        fun start(updateAppBean: UpdateAppBean, callback: DownloadCallback?) {
            val url = updateAppBean.apkFileUrl
            val version = updateAppBean.newVersion
            //安装包的文件名：有版本号用版本号，否则用url的文件名
            val fileName = if (TextUtils.isEmpty(version)) url.substringAfterLast('/') else "$version.apk"
            val file = File(updateAppBean.targetPath, fileName)
            callback?.onStart()
            Thread {
                try {
                    updateAppBean.httpManager.download(url, file, { total ->
                        mainHandler.post { callback?.setMax(total) }
                    }, { current, total ->
                        if (total > 0) {
                            mainHandler.post { callback?.onProgress(current.toFloat() / total, total) }
                        }
                    })
                    mainHandler.post {
                        // Install runs only when onFinish returns true; with a null callback the
                        // service just stops.
                        if (callback != null && callback.onFinish(file)) {
                            callback.onInstallAppAndAppOnForeground(file)
                        }
                        stopSelf()
                    }
                } catch (e: IOException) {
                    // A failed download deletes the partial file, so no truncated package is left
                    // at the target path.
                    file.delete()
                    mainHandler.post {
                        callback?.onError(e.message ?: e.toString())
                        stopSelf()
                    }
                }
            }.start()
        }
    }

    interface DownloadCallback {
        fun onStart()

        fun onProgress(progress: Float, totalSize: Long)

        fun setMax(total: Long)

        /**
         * 下载完成，返回true时接着调用onInstallAppAndAppOnForeground
         */
        fun onFinish(file: File): Boolean

        fun onInstallAppAndAppOnForeground(file: File): Boolean

        fun onError(msg: String)
    }
}
