package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * An image a student sends to the class ("send_conf_image_url_stu"). The sender
 * account travels with the signaling message, not in here.
 */
public class ImageStuData extends BaseData {

	public static class Data {

		private String ImageNameKey;
		private String ImageUriKey;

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

	public ImageStuData() {
		super();
		setActionTypeKey("send_conf_image_url_stu");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static ImageStuData jsonToObject(String json) {
		return new Gson().fromJson(json, ImageStuData.class);
	}
}
