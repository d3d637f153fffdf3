/*
 * Message body for a "request_mic_result" action, carrying a user URI and a result flag inside
 * Data. Gson serializes the outer object with Data nested in it, and jsonToObject reads it back.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

public class RequestMicResultData extends BaseData{

	public RequestMicResultData(){
		super();
		setActionTypeKey("request_mic_result");
		data = new Data();
		
	}
	
	public class Data{
		
		String useruri;
		int result;//1通过0拒绝
		
		public String getUseruri() {
			return useruri;
		}
		public void setUseruri(String useruri) {
			this.useruri = useruri;
		}
		public int getResult() {
			return result;
		}
		public void setResult(int result) {
			this.result = result;
		}
		
		public String toJson()
		{
		    return new Gson().toJson(this);
		}

		public RequestMicResultData.Data fromJson (String json) {
		    return new Gson().fromJson(json, RequestMicResultData.Data.class);
		}

	}
	
	private Data data;
	
	
	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
		}

	public String toJson()
	{
	    return new Gson().toJson(this);
	}
	/**
	 * Gson starts from the no-argument constructor, so JSON without a data field still yields a
	 * non-null Data, with useruri null and result 0.
	 */
	public static RequestMicResultData jsonToObject(String json)
	{
	    return new Gson().fromJson(json, RequestMicResultData.class);
	}
	

}
