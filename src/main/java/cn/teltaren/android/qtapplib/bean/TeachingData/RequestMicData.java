package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * A student's request to speak ("request_mic"), sent to the teacher alone.
 */
public class RequestMicData extends BaseData {

	public static class Data {

		private int status;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Parses the "data" member of a received request. This instance is not changed.
		 */
		public Data fromJson(String json) {
			return new Gson().fromJson(json, Data.class);
		}
	}

	private Data data;

	public RequestMicData() {
		super();
		setActionTypeKey("request_mic");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
