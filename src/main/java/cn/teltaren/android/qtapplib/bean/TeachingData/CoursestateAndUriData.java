/*
 * Builds and parses the lesson-state message that also carries an image uri. Both the message and
 * its Data have toJson: the outer one writes the action key with data nested inside, while
 * Data.toJson writes only StateKey and ImageUriKey, the form receivers read.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * The lesson state with the sender's account ("data_name_coursestate_uri"). Receivers read the
 * JSON of Data by the keys "StateKey" and "ImageUriKey".
 */
public class CoursestateAndUriData extends BaseData {

	public static class Data {

		private String StateKey;
		private String ImageUriKey;

		public String getStateKey() {
			return StateKey;
		}

		public void setStateKey(String stateKey) {
			StateKey = stateKey;
		}

		public String getImageUriKey() {
			return ImageUriKey;
		}

		public void setImageUriKey(String imageUriKey) {
			ImageUriKey = imageUriKey;
		}

		/**
		 * Gson writes the capitalised field names as they stand, so renaming a field changes the
		 * key on the wire.
		 */
		public String toJson() {
			return new Gson().toJson(this);
		}
	}

	private Data data;

	public CoursestateAndUriData() {
		super();
		setActionTypeKey("data_name_coursestate_uri");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static CoursestateAndUriData jsonToObject(String json) {
		return new Gson().fromJson(json, CoursestateAndUriData.class);
	}
}
