/*
 * Builds and parses the lesson-state message, whose data holds a single StateKey string. The
 * constructor sets the action key and an empty Data, and jsonToObject reads a received message
 * back into this type.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * The lesson state ("data_name_coursestate").
 */
public class CoursestateData extends BaseData {

	public static class Data {

		private String StateKey;

		public String getStateKey() {
			return StateKey;
		}

		public void setStateKey(String stateKey) {
			StateKey = stateKey;
		}
	}

	private Data data;

	public CoursestateData() {
		super();
		setActionTypeKey("data_name_coursestate");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static CoursestateData jsonToObject(String json) {
		return new Gson().fromJson(json, CoursestateData.class);
	}
}
