/*
 * Starts an APK download through the bound DownloadService and builds the update prompt from a
 * JSON payload. showDialogFragment packs the JSON fields into an UpdateAppBean, which becomes a
 * fragment argument. When the user confirms, the dialog calls download, which binds the service
 * and hands the bean and callback to its binder once connected.
 */
package com.welriria.zzkk.util.moveup

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.welriria.zzkk.service.DownloadService
import com.welriria.zzkk.util.moveup.bean.UpdateAppBean

class UpdateAppManager {
    companion object {
        @JvmStatic
        fun download(context: Context, updateAppBean: UpdateAppBean, callback: DownloadService.DownloadCallback?) {
            // Binding uses the application context, so the connection is not tied to the calling
            // Activity.
            val applicationContext = context.applicationContext
            DownloadService.bindService(applicationContext, object : ServiceConnection {
                override fun onServiceDisconnected(name: ComponentName) {

                }
                // The download begins only after the connection arrives. The cast requires the
                // service to return its DownloadBinder.
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    val binder = service as DownloadService.DownloadBinder
                    binder.start(updateAppBean, callback)
                }
            })
        }


        @JvmStatic
        fun showDialogFragment(activity: Activity, options: JSONObject) {
            val arguments = Bundle()
            val updateAppBean = UpdateAppBean()
            // The keys read are updateTime, versionNumber, appUrl and message, and versionNumber
            // is also used to build the dialog title.
            updateAppBean.setUpDate(options.getString("updateTime"))
            updateAppBean.setNewVersion(options.getString("versionNumber"))
            updateAppBean.setApkFileUrl(options.getString("appUrl"))
            updateAppBean.setUpDateLog(options.getString("message"))
            updateAppBean.setUpdateDefDialogTitle("更新版本${options.getString("versionNumber")}")
            // Because the update is not constrained, the dialog's back-key handler lets Back close
            // it.
            updateAppBean.setConstraint(false)
            // This key must match the one UpdateDialogFragment.initData reads back.
            arguments.putSerializable("update_dialog_values", updateAppBean)
            // The cast requires the caller to be a FragmentActivity.
            UpdateDialogFragment.newInstance(arguments).show((activity as FragmentActivity).supportFragmentManager, "dialog")

        }
    }
}
