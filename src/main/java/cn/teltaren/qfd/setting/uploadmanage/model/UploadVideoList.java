/*
 * Serializable wrapper around one list of UploadVideoItem, stored and returned as given, with no
 * copy or check.
 */
package cn.teltaren.qfd.setting.uploadmanage.model;

import java.io.Serializable;
import java.util.List;

public class UploadVideoList implements Serializable {
	private List<UploadVideoItem> videos;

	public List<UploadVideoItem> getVideos() {
		return videos;
	}

	public void setVideos(List<UploadVideoItem> videos) {
		this.videos = videos;
	}
}
