/*
 * Builds and parses the message that puts a courseware image on a page. The constructor sets the
 * action key and an empty Data, callers fill page id, image name and uri, and toJson and
 * jsonToObject convert the whole message with Gson.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * A courseware image shown on a page ("send_conf_image_url").
 */
public class ImageData extends BaseData {

	public static class Data {

		/**
		 * An int page id; a parsed message that lacks this member leaves it at 0.
		 */
		private int PageIdKey;
		private String ImageNameKey;
		private String ImageUriKey;

		public int getPageIdKey() {
			return PageIdKey;
		}

		public void setPageIdKey(int pageIdKey) {
			PageIdKey = pageIdKey;
		}

		public String getImageNameKey() {
			return ImageNameKey;
		}

		public void setImageNameKey(String imageNameKey) {
			ImageNameKey = imageNameKey;
		}

		public String getImageUriKey() {
			return ImageUriKey;
		}

		public void setImageUriKey(String imageUriKey) {
			ImageUriKey = imageUriKey;
		}
	}

	private Data data;

	public ImageData() {
		super();
		setActionTypeKey("send_conf_image_url");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static ImageData jsonToObject(String json) {
		return new Gson().fromJson(json, ImageData.class);
	}
}
