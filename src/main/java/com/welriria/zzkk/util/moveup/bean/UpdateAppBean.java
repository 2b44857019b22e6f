/*
 * Holds one update's details. It is Serializable so it can travel in a Bundle to the dialog, and
 * DownloadService reads apkFileUrl, newVersion, targetPath and httpManager from it to name, place
 * and fetch the package.
 */
package com.welriria.zzkk.util.moveup.bean;

import com.welriria.zzkk.http.UpdateAppHttpUtil;

import java.io.Serializable;

/**
 * app更新信息，通过Bundle传给UpdateDialogFragment，也是下载任务的参数
 */
public class UpdateAppBean implements Serializable {
    //更新时间
    private String upDate;
    //新版本号
    private String newVersion;
    //安装包下载地址
    private String apkFileUrl;
    //更新日志
    private String upDateLog;
    //对话框标题
    private String updateDefDialogTitle;
    //是否强制更新
    private boolean constraint;
    //安装包保存的目录
    private String targetPath;
    //网络工具，不随Bundle传递
    private transient UpdateAppHttpUtil httpManager;

    public void setUpDate(String upDate) {
        this.upDate = upDate;
    }

    /**
     * When this is empty or null, DownloadService names the file after the last URL segment
     * instead of version.apk.
     */
    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getUpDateLog() {
        return upDateLog;
    }

    public void setUpDateLog(String upDateLog) {
        this.upDateLog = upDateLog;
    }

    public String getUpdateDefDialogTitle() {
        return updateDefDialogTitle;
    }

    public void setUpdateDefDialogTitle(String updateDefDialogTitle) {
        this.updateDefDialogTitle = updateDefDialogTitle;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * This is the directory DownloadService joins with the derived file name; if the directory is
     * missing, opening the output stream throws, so the download ends in onError.
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * The field is transient, so this returns null after the bean is restored from serialized form
     * until setHttpManager is called again.
     */
    public UpdateAppHttpUtil getHttpManager() {
        return httpManager;
    }

    /**
     * This must be set before a download starts, because DownloadService calls download on it
     * directly.
     */
    public void setHttpManager(UpdateAppHttpUtil httpManager) {
        this.httpManager = httpManager;
    }
}
