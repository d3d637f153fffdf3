/*
 * Keeps one process-wide map from key to Uploader; every access is synchronized on the single
 * instance, so threads can add, look up and remove entries.
 */
package cn.teltaren.android.qtapplib.http.upDownLoad;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的上传任务登记：按key保存正在进行的Uploader，界面重新显示时可以再找到它
 */
public class UploaderHelper {
	private static final UploaderHelper instance = new UploaderHelper();

	private final Map<String, Uploader> uploaders = new HashMap<String, Uploader>();

	public static UploaderHelper getInstance() {
		return instance;
	}

	/**
	 * A repeated key replaces the earlier uploader.
	 */
	public synchronized void addUpload(String key, Uploader uploader) {
		uploaders.put(key, uploader);
	}

	/**
	 * Returns null for an unknown or removed key; entries stay until removeUploader is called.
	 */
	public synchronized Uploader getUploader(String key) {
		return uploaders.get(key);
	}

	public synchronized void removeUploader(String key) {
		uploaders.remove(key);
	}
}
