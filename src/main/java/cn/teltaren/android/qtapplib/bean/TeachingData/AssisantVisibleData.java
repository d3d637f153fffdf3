/*
 * Builds and parses the signaling message that shows or hides the assistant. The constructor sets
 * the action key and an empty Data, callers set status and model, toJson writes the whole message
 * with Gson, and jsonToObject reads a received one back.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * Shows or hides the assistant ("send_assistant_visible").
 */
public class AssisantVisibleData extends BaseData {

	public static class Data {

		private int status;
		private int model;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getModel() {
			return model;
		}

		public void setModel(int model) {
			this.model = model;
		}
	}

	private Data data;

	public AssisantVisibleData() {
		super();
		setActionTypeKey("send_assistant_visible");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static AssisantVisibleData jsonToObject(String json) {
		return new Gson().fromJson(json, AssisantVisibleData.class);
	}
}
