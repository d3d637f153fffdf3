/*
 * Callbacks that report whether the version check succeeded or failed.
 */
package cn.teltaren.android.qtapplib.impl;

public interface UpdateCallback {
	void onSuccess();
	void onFail();
}
