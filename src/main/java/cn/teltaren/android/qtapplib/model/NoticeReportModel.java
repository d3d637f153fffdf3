/*
 * Turns notice events into string maps and hands each to ReportHelper.reportEvent under a fixed
 * event name; the class keeps no state between calls.
 */
package cn.teltaren.android.qtapplib.model;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class NoticeReportModel {

    public void reportNoticePush(int contentType, String title, String id) {
        Map<String, String> map = new HashMap<String, String>();
        // Only codes 1 and 2 set content_type; any other value, such as 0 or 3, leaves the key out
        // and still sends the event.
        if (contentType == 1) {
            map.put("content_type", "text");
        } else if (contentType == 2) {
            map.put("content_type", "image");
        }
        map.put("title", title);
        map.put("notice_id", id);
        ReportHelper.reportEvent(map, "activityPush_Count", true);
    }

    public void reportNoticeAction(int contentType, String title, String id, String type) {
        Map<String, String> map = new HashMap<String, String>();
        if (contentType == 1) {
            map.put("content_type", "text");
        } else if (contentType == 2) {
            map.put("content_type", "image");
        }
        map.put("title", title);
        map.put("notice_id", id);
        map.put("event_type", type);
        // The same map goes out under two event names, so each user action produces two events.
        ReportHelper.reportEvent(map, "activityPush_UserAction", true);
        ReportHelper.reportEvent(map, "activityPush_UserAction1", true);
    }

    public void reportNoticeClick(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("notice_id", id);
        // The uid is read from the current user info when the click is reported.
        map.put("userid", UserInfoHelper.getUserInfo().getUid());
        ReportHelper.reportEvent(map, "HomeGeneralNoticeClick", true);
    }
}
