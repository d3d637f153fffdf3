/*
 * Caches a device GUID in a static field backed by two stores: a private SharedPreferences entry,
 * and a file under the cache path when an SD card is present. getGuidOnly tries memory, then
 * preferences, then the file, and returns null if none holds a non-empty value. getGuid also asks
 * QfdReportManager for a new one, but still returns null on that call. setGuid writes both stores
 * but not the static field, so a later lookup picks the value up from preferences while the field
 * is null. All public methods lock on the class.
 */
package cn.teltaren.android.qtapplib.report.qfdReport.protocol;

import android.content.Context;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.report.qfdReport.QfdReportManager;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.File;

public class QfdReportGuid {
	private static final String SP_NAME = "qfd_guid";
	private static String sGuid;

	/**
	 * 获取GUID，如果没有则返回null
	 */
	public static synchronized String getGuidOnly() {
		if (sGuid == null) {
			String tmpGuid = BaseApplication.getInstance()
					.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
					.getString("guid", "");
			// The getString default is the empty string, so length 0 means nothing is stored.
			if (tmpGuid.length() > 0) {
				sGuid = tmpGuid;
			} else {
				String guid = loadFromSdcard();
				if (guid != null && guid.length() > 0) {
					sGuid = guid;
				}
			}
		}
		return sGuid;
	}

	/**
	 * 获取GUID，没有则申请
	 */
	public static synchronized String getGuid() {
		String guid = getGuidOnly();
		// 申请一个新的
		if (guid == null) {
			// The request does not change this call's result, which is still null.
			QfdReportManager.requestGuid();
		}
		return guid;
	}

	public static synchronized void setGuid(String req) {
		// 保存
		BaseApplication
				.getInstance()
				.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString("guid", req)
				.apply();
		saveToSdcard(req);
	}

	private static void saveToSdcard(String guid) {
		if (FileUtil.hasSDCard()) {
			FileUtil.save2File(
					FileUtil.getCachePath(BaseApplication.getInstance())
							+ "guid", "guid", guid, false);
		}
	}

	private static String loadFromSdcard() {
		if (FileUtil.hasSDCard()) {
			String cachePath = FileUtil.getCachePath(BaseApplication
					.getInstance());
			File file = new File(cachePath, "guid");
			return FileUtil.readFileSdcardFile(file.getPath());
		}
		return null;
	}
}
