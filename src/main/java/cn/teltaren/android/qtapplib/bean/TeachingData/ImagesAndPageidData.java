package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * A batch of courseware pages ("send_conf_page_image_urls"). ImageUriKey holds
 * "page,url,page,url...", PageIdKey is the page to show and UserUriKey lists the receivers (empty
 * for everyone).
 */
public class ImagesAndPageidData extends BaseData {

	public static class Data {

		private int PageIdKey;
		private String ImageUriKey;
		private String UserUriKey;

		public int getPageIdKey() {
			return PageIdKey;
		}

		public void setPageIdKey(int pageIdKey) {
			PageIdKey = pageIdKey;
		}

		public String getImageUriKey() {
			return ImageUriKey;
		}

		public void setImageUriKey(String imageUriKey) {
			ImageUriKey = imageUriKey;
		}

		public String getUserUriKey() {
			return UserUriKey;
		}

		public void setUserUriKey(String userUriKey) {
			UserUriKey = userUriKey;
		}
	}

	private Data data;

	public ImagesAndPageidData() {
		super();
		setActionTypeKey("send_conf_page_image_urls");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static ImagesAndPageidData jsonToObject(String json) {
		return new Gson().fromJson(json, ImagesAndPageidData.class);
	}
}
