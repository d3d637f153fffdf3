/*
 * Reports the single success-or-failure outcome of a block download once it ends.
 */
package cn.teltaren.android.qtapplib.blockdownload.callback;

public interface DownloadCallback {
	
	/**
	 * 完成回调,返回状态
	 * @param isSuccess
	 */
	void onFinished(boolean isSuccess);
}
