/*
 * Message body for a close-user-mic request. The constructor tags it with the "close_user_mic"
 * action key and an empty Data, and Gson maps the whole object, inherited fields included, to JSON
 * and back.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

public class CloseUserMicData extends BaseData{
	
	private int role;
	public class Data{
		public String toJson()
		{
			return new Gson().toJson(this);
		}
		
		public RequestMicData.Data fromJson (String json) {
			return new Gson().fromJson(json, RequestMicData.Data.class);
		}
	}
	
	private Data data;
	
	public CloseUserMicData(){
		super();
		setActionTypeKey("close_user_mic");
		data = new Data();
		
	}
	
	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
		}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String toJson()
	{
	    return new Gson().toJson(this);
	}
	/**
	 * Gson fills an object made by the no-argument constructor, so the action key and Data set
	 * there remain when the JSON lacks those fields.
	 */
	public static CloseUserMicData jsonToObject(String json)
	{
	    return new Gson().fromJson(json, CloseUserMicData.class);
	}

}
