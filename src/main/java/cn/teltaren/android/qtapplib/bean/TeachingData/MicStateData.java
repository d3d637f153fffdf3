/*
 * Builds and parses the message that reports a microphone state. The constructor sets the action
 * key and an empty Data holding status and roleType, toJson writes the message, and jsonToObject
 * reads a received one back.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * The microphone state of a role ("send_microphone_status").
 */
public class MicStateData extends BaseData {

	public static class Data {

		private int status;
		private int roleType;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getRoleType() {
			return roleType;
		}

		public void setRoleType(int roleType) {
			this.roleType = roleType;
		}
	}

	private Data data;

	public MicStateData() {
		super();
		setActionTypeKey("send_microphone_status");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static MicStateData jsonToObject(String json) {
		return new Gson().fromJson(json, MicStateData.class);
	}
}
