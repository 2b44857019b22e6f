/*
 * Starts the update flow: when the launching intent carries an appUrl extra, all its extras are
 * wrapped as a JSON object and handed to UpdateAppManager to show the update dialog.
 */
package com.welriria.zzkk

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.welriria.zzkk.util.AppUtils
import com.welriria.zzkk.util.moveup.UpdateAppManager

/**
 * 启动页：intent带着更新信息(appUrl, versionNumber, updateTime, message)时弹出更新对话框
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = AppUtils.getIntentData(intent)
        if (data["appUrl"] != null) {
            UpdateAppManager.showDialogFragment(this, JSONObject(data))
        }
    }
}
