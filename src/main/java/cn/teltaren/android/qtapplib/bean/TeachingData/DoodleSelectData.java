package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * A page command carrying only a page id. The action key is given by the caller:
 * "data_name_select" switches to the page, and the same shape is written to the script as
 * "data_name_clean" when a page has to be cleared.
 */
public class DoodleSelectData extends BaseData {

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

	/**
	 * Used by Gson, so a parsed message without data still has an empty Data.
	 */
	private DoodleSelectData() {
		super();
		data = new Data();
	}

	public DoodleSelectData(String actionTypeKey) {
		this();
		setActionTypeKey(actionTypeKey);
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static DoodleSelectData jsonToObject(String json) {
		return new Gson().fromJson(json, DoodleSelectData.class);
	}
}
