/*
 * Shows an update prompt with a title, the change log and a download button, then downloads the
 * APK and shows its progress. The UpdateAppBean arrives as a serializable argument. onViewCreated
 * looks up the views, fills in the text and wires the clicks. Pressing OK hides the buttons, picks
 * a cache directory and passes a new bean to UpdateAppManager.download. Its callback updates the
 * progress views and, at the install step, calls AppUpdateUtils.installApp and dismisses the
 * dialog.
 */
package com.welriria.zzkk.util.moveup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welriria.zzkk.R
import com.welriria.zzkk.http.UpdateAppHttpUtil
import com.welriria.zzkk.service.DownloadService
import com.welriria.zzkk.util.AppUpdateUtils
import com.welriria.zzkk.util.moveup.bean.UpdateAppBean
import kotlin.math.roundToInt
import java.io.File

/**
 * @Description: app更新DialogFragment
 */
class UpdateDialogFragment : DialogFragment(), View.OnClickListener {
    private var mContentTextView: TextView? = null
    private var mTitleTextView: TextView? = null
    private var mUpdateOkButton: Button? = null
    private var mIgnore: TextView? = null
    private var mIvClose: ImageView? = null
    private var mLlClose: LinearLayout? = null
    private var mTopIv: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var tvProgress: TextView? = null
    /**
     * This stays null until initData reads the argument, and both the back-key handler and
     * downLoad read it.
     */
    private var mUpdateApp: UpdateAppBean? = null
    /**
     * This is captured in onCreate and later used for the cache directories, the download and the
     * install.
     */
    private var mActivity: Activity? = null
    private var isShow = false
    //背景图片的默认资源id
    private val mDefaultPicResId = R.mipmap.lib_update_app_top_bg

    companion object {
        @JvmStatic
        fun newInstance(arguments: Bundle?): UpdateDialogFragment {
            val fragment = UpdateDialogFragment()
            if (arguments != null) {
                fragment.arguments = arguments
            }
            return fragment
        }
    }

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        // setStyle runs in onCreate, before the dialog is built, so the no-title style and the
        // theme take effect.
        setStyle(STYLE_NO_TITLE, R.style.UpdateAppDialog)
        mActivity = activity
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_update_app_dialog, container)
    }

    override fun onStart() {
        super.onStart()
        // These calls sit in onStart because the dialog and its window exist by then.
        dialog!!.setCanceledOnTouchOutside(false)
        // For a constrained update, Back sends the user to the home screen and consumes the key,
        // so the dialog stays. In every other case, returning false lets the default cancel run.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mUpdateApp != null) {
                    //如果是强制更新，不能返回取消
                    if (mUpdateApp!!.isConstraint()) {
                        //回到Home界面
                        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        //设置Dialog位置和大小
        val window = dialog!!.window
        window!!.setGravity(Gravity.CENTER)
        val lp = window.attributes
        val dm = requireContext().resources.displayMetrics
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT//宽
        // The height is fixed at half the screen height, so a 2400 px display gives 1200 px, while
        // the width wraps the content.
        lp.height = (dm.heightPixels * 0.50f).toInt()//高
        window.attributes = lp
    }

    override fun onViewCreated( view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because initData and initEvents dereference the views with !!.
        initView(view)
        initData()
    }

    /**
     * 初始化视图
     */
    private fun initView( view: View) {
        mContentTextView = view.findViewById(R.id.tv_update_info)
        mTitleTextView = view.findViewById(R.id.tv_title)
        mUpdateOkButton = view.findViewById(R.id.btn_ok)
        mIvClose = view.findViewById(R.id.iv_close)
        mLlClose = view.findViewById(R.id.ll_close)
        mTopIv = view.findViewById(R.id.iv_top)
        mIgnore = view.findViewById(R.id.tv_ignore)
        progressBar = view.findViewById(R.id.progress_bar)
        tvProgress = view.findViewById(R.id.tv_progress)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // If the value is missing, no text is set and initEvents is skipped, so the buttons get no
        // listeners.
        mUpdateApp = requireArguments().getSerializable("update_dialog_values") as UpdateAppBean?
        //设置主题图片
        initTheme()
        if (mUpdateApp != null) {
            //更新提示对话框的标题
            val title = mUpdateApp!!.getUpdateDefDialogTitle()
            //更新的内容
            var content = mUpdateApp!!.getUpDateLog()
            if (!TextUtils.isEmpty(content)) {
                // 将\n替换成换行符
                content = content.replace("\\n", "\n")
                mContentTextView!!.text = content
            }
            // An empty title falls back to the built-in upgrade title.
            mTitleTextView!!.text = if (TextUtils.isEmpty(title)) "版本升级" else title
            //初始化事件
            initEvents()
        }
    }

    /**
     * 初始化Events
     */
    private fun initEvents() {
        mUpdateOkButton!!.setOnClickListener(this)
        mIvClose!!.setOnClickListener(this)
        mIgnore!!.setOnClickListener(this)

    }

    /**
     * 设置标题图片和按钮颜色主题
     */
    private fun initTheme() {
        //根据顶部图片资源ID,对应的设置，按钮颜色，进度条颜色
        val themeColor = requireArguments().getInt("", -1)
        val topPic = requireArguments().getInt("", -1)
        // A value of -1 means no image was given, so the default top background is used; otherwise
        // the stored resource id is shown.
        if (-1 == topPic) {
            // 如果顶部图片没有设置
            if (-1 == themeColor) {
                //并且颜色没有设置,使用默认自带背景图和颜色
                setDialogTheme(mDefaultPicResId)

            } else {
                //设置了，颜色，使用自带的背景图和设置的颜色
                setDialogTheme(mDefaultPicResId)
            }
        } else {
            if (-1 == themeColor) {
                //设置了图，使用默认颜色
                setDialogTheme(topPic)
            } else {
                //使用设置的背景图和颜色
                setDialogTheme(topPic)
            }
        }
    }

    /**
     * 按钮点击事件
     */
    override fun onClick(v: View) {
        // OK starts the download, while the close icon and the ignore text both only dismiss the
        // dialog.
        when (v.id) {
            R.id.btn_ok -> downLoad()
            R.id.iv_close -> dismiss()
            R.id.tv_ignore -> dismiss()
        }
    }

    /**
     * 设置顶部背景图
     */
    private fun setDialogTheme(resId: Int) {
        mTopIv!!.setImageResource(resId)
    }

    /**
     * 点击开始下载，显示进度条
     */
    private fun downLoad() {
        // The progress views appear, and the close row and OK button are hidden, so a download
        // cannot be started twice from this dialog.
        progressBar!!.visibility = View.VISIBLE
        tvProgress!!.visibility = View.VISIBLE
        //点击下载按钮，隐藏掉关闭按钮
        mLlClose!!.visibility = View.GONE
        mUpdateOkButton!!.visibility = View.GONE
        onlyDownload(mUpdateApp!!.getApkFileUrl(), mUpdateApp!!.getNewVersion())
    }

    /**
     * 仅仅下载
     */
    private fun onlyDownload(url: String, version: String) {
        // A fresh bean is built that carries only the URL, target path, version and HTTP helper.
        val update = UpdateAppBean()
        update.setApkFileUrl(url)

        //安装包的路径
        var path: String
        //判断是否挂载了SD卡
        val storageState = Environment.getExternalStorageState()
        // When external storage is unmounted and removable, the internal cache is used. Otherwise
        // the external cache is used. A null there makes !! throw, which is caught and leaves the
        // path empty, and the public Downloads directory is then used.
        if (storageState != Environment.MEDIA_MOUNTED && Environment.isExternalStorageRemovable()) {
            //没有挂载SD卡，无法写文件
            path = mActivity!!.cacheDir.absolutePath
        } else {
            try {
                path = mActivity!!.externalCacheDir!!.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                path = ""
            }
            if (TextUtils.isEmpty(path)) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            }
        }
        update.setTargetPath(path)
        update.setNewVersion(version)
        update.setHttpManager(UpdateAppHttpUtil())
        UpdateAppManager.download(mActivity!!, update, object : DownloadService.DownloadCallback {
            override fun onStart() {

            }

            @SuppressLint("SetTextI18n")
            override fun onProgress(progress: Float, totalSize: Long) {
                // Progress is treated as a fraction from 0 to 1, so 0.437 becomes 44 and the text
                // reads "44/100".
                progressBar!!.progress = (progress * 100).roundToInt()
                tvProgress!!.text = "${(progress * 100).roundToInt()}/100"
            }

            override fun setMax(total: Long) {

            }

            override fun onFinish(file: File): Boolean {
                return true
            }

            // This installs the downloaded file, closes the dialog and returns false.
            override fun onInstallAppAndAppOnForeground(file: File): Boolean {
                AppUpdateUtils.installApp(mActivity!!, file)
                dismiss()
                return false
            }

            override fun onError(msg: String) {

            }
        })
    }

}
