/*
 * Carries a quiz message as an action key plus an org.json payload, and converts it to and from a
 * JSON string. toJson writes the two fields under "ActionTypeKey" and "data", and fromJson reads
 * the same keys back into a fresh instance, so a message survives a round trip.
 */
package cn.teltaren.android.qtapplib.agora.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraQuizMessage {

    private String ActionTypeKey;

    private JSONObject data;

    public String getActionTypeKey() {
        return ActionTypeKey;
    }

    public void setActionTypeKey(String actionTypeKey) {
        ActionTypeKey = actionTypeKey;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String toJson() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put drops the key when the value is null, so a null action key or payload
            // is simply absent from the output.
            jsonObject.put("ActionTypeKey",ActionTypeKey);
            jsonObject.put("data",data);
            json = jsonObject.toString();
        }catch (JSONException e){

        }
        return json;
    }

    /**
     * Ignores this instance and returns a new one. The "ActionTypeKey" field is read by its
     * exact name, the same key toJson writes.
     */
    public AgoraQuizMessage fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            AgoraQuizMessage message = new AgoraQuizMessage();
            // A missing or JSON-null key yields null here, matching what toJson omits; a
            // non-object "data" becomes null through optJSONObject.
            message.setActionTypeKey(jsonObject.isNull("ActionTypeKey") ? null : jsonObject.optString("ActionTypeKey"));
            message.setData(jsonObject.optJSONObject("data"));
            return message;
        } catch (JSONException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
