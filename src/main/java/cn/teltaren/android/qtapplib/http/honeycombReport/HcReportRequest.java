package cn.teltaren.android.qtapplib.http.honeycombReport;

import java.util.HashMap;
import java.util.Map;

/**
 * One event for the honeycomb collector. It is sent as JSON (Gson), one object per event:
 * {"event":..., "type":..., "distinctId":..., "time":..., "properties":{...}}.
 */
public class HcReportRequest {

    /** 事件id */
    private String event;
    /** 终端类型, e.g. "pad" */
    private String type;
    /** 用户标识, the uid of the signed-in user */
    private String distinctId;
    /** creation time in milliseconds; the event time, not the send time */
    private long time;
    private Map<String, Object> properties = new HashMap<>();

    public HcReportRequest() {
        time = System.currentTimeMillis();
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public long getTime() {
        return time;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void putProperties(String key, Object value) {
        properties.put(key, value);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
