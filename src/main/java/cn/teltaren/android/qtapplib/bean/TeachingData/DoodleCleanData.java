/*
 * Builds and parses the message that clears one page. The constructor sets the action key and an
 * empty Data, the caller sets PageIdKey, and toJson and jsonToObject convert the whole message to
 * and from JSON.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * Clears every stroke of one page ("data_name_clean").
 */
public class DoodleCleanData extends BaseData {

	public static class Data {

		private int PageIdKey;

		public int getPageIdKey() {
			return PageIdKey;
		}

		public void setPageIdKey(int pageIdKey) {
			PageIdKey = pageIdKey;
		}
	}

	private Data data;

	public DoodleCleanData() {
		super();
		setActionTypeKey("data_name_clean");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static DoodleCleanData jsonToObject(String json) {
		return new Gson().fromJson(json, DoodleCleanData.class);
	}
}
