/*
 * Callbacks for changes in a download's status, one method for each reported status, each handed
 * the info bean of the file concerned.
 */
package cn.teltaren.android.qtapplib.blockdownload.task;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;

/**
 * 下载任务状态回调（2 下载中，3 暂停，4 等待，5 失败，6 完成）
 */
public interface DownloadStatusListener {

    void onDownloading(DownloadFileInfoBean fileInfoBean);

    void onPaused(DownloadFileInfoBean fileInfoBean);

    void onQueued(DownloadFileInfoBean fileInfoBean);

    void onFailed(DownloadFileInfoBean fileInfoBean);

    void onSuccess(DownloadFileInfoBean fileInfoBean);
}
