package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * The teacher's answer to an image a student sent ("send_conf_image_url_confirm"). A result of
 * "9" means the image was accepted and put on page PageIdKey; account is the student the answer
 * is meant for.
 */
public class ConfImageConfirmData extends BaseData {

	public static class Data {

		private String result;
		private String ImageUriKey;
		private int PageIdKey;
		private String account;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getImageUriKey() {
			return ImageUriKey;
		}

		public void setImageUriKey(String imageUriKey) {
			ImageUriKey = imageUriKey;
		}

		public int getPageIdKey() {
			return PageIdKey;
		}

		public void setPageIdKey(int pageIdKey) {
			PageIdKey = pageIdKey;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}
	}

	private Data data;

	public ConfImageConfirmData() {
		super();
		setActionTypeKey("send_conf_image_url_confirm");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static ConfImageConfirmData jsonToObject(String json) {
		return new Gson().fromJson(json, ConfImageConfirmData.class);
	}
}
