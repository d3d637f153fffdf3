/*
 * Static helpers that forward SDK-side events to ReportHelper without state or an instance. The
 * reportEvent11000xx methods send an empty parameter map under a numeric id turned into a string.
 * The other methods call ReportHelper.reportPointWithKeyword with null as the first argument, a
 * long id, the caller's content and a keyword text. That text is a fixed label, which in some
 * methods is followed by extra values. Unlike HomePageModel, nothing here adds a guid, and the
 * calls may be made in any order.
 */
package cn.teltaren.android.qtapplib.model;

import java.util.HashMap;
import java.util.Map;

import cn.teltaren.android.qtapplib.report.ReportHelper;

public class SdkEventReporter {

	/**
	 * The map is left empty, so the report carries only the id "1100000".
	 */
	public static void reportEvent1100000() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100000L), true);
	}
	

	public static void reportEvent1100001() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100001L), true);
	}

	public static void reportEvent1100003() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100003L), true);
	}

	/**
	 * Declared after 1100003, but each method is independent and their order has no effect.
	 */
	public static void reportEvent1100002() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100002L), true);
	}

	/**
	 * Each of these methods builds its own map, so no state is shared between calls.
	 */
	public static void reportEvent1100005() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100005L), true);
	}

	public static void reportEvent1100006() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100006L), true);
	}

	public static void reportEvent1100007() {
		Map<String, String> params = new HashMap<String, String>();
		ReportHelper.reportEvent(params, String.valueOf(1100007L), true);
	}
	
	/** SDK登录请求失败 */
	public static void reportLoginFailure(String content){
		// The id is passed as a long here, where reportEvent needs a string. content is forwarded
		// unchanged.
		ReportHelper.reportPointWithKeyword(null, 991100001L, content, "SDK登录请求失败", true);
	}

	/** SDK登录成功 */
	public static void reportLoginSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100002L, content, "SDK登录成功", true);
	}

	/** SDK登出失败 */
	public static void reportLogoutFailure(String content){
		ReportHelper.reportPointWithKeyword(null, 991100017L, content, "SDK登出失败", true);
	}

	/** SDK登出成功 */
	public static void reportLogoutSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100018L, content, "SDK登出成功", true);
	}

	/** 用户被踢出成功*/
	public static void reportKickedOut(String content){
		ReportHelper.reportPointWithKeyword(null, 991100019L, content, "用户被踢出成功", true);
	}

	/** 同步授课时长失败*/
	public static void reportSyncDurationFailure(String content){
		// The sync-duration and lesson-fetch methods follow one shape: a fixed label, a long id,
		// and content passed through.
		ReportHelper.reportPointWithKeyword(null, 991100009L, content, "同步授课时长失败", true);
	}

	/** 同步授课时长成功*/
	public static void reportSyncDurationSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100010L, content, "同步授课时长成功", true);
	}

	/** 拉取课件请求失败*/
	public static void reportFetchLessonFailure(String content){
		ReportHelper.reportPointWithKeyword(null, 991100007L, content, "拉取课件请求失败", true);
	}

	/** 拉取课件请求成功*/
	public static void reportFetchLessonSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100008L, content, "拉取课件请求成功", true);
	}
	
	/**查询会议失败*/
	public static void reportMeetingQueryFailure(String content,String failedCase,String classroomid){
		// failedCase and classroomid are appended after the label. Null values become the text
		// "null" through concatenation.
		ReportHelper.reportPointWithKeyword(null, 991100003L, content, "查询会议失败 原因："+failedCase+" classroomid为:"+classroomid, true);
	}
	
	/**查询会议成功*/
	public static void reportMeetingQuerySuccess(String content,String path,String classroomid){
		// path and classroomid are appended the same way as in reportMeetingQueryFailure, under id
		// 991100004.
		ReportHelper.reportPointWithKeyword(null, 991100004L, content, "查询会议成功,会议URi为："+path+" classroomid为:"+classroomid, true);
	}
	
	/**加入会议成员参数数据*/
	public static void reportMeetingMemberData(String content,String data){
		// The caller's data string is appended after the label as given, with no formatting.
		ReportHelper.reportPointWithKeyword(null, 991100020L, content, "加入会议成员参数数据为："+data, true);
	}

	/**加入会议成功*/
	public static void reportJoinMeetingSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100006L, content, "加入会议成功", true);
	}

	/**加入会议失败*/
	public static void reportJoinMeetingFailure(String content){
		// Join success and failure use ids 991100006 and 991100005, and their labels carry no
		// extra values.
		ReportHelper.reportPointWithKeyword(null, 991100005L, content, "加入会议失败", true);
	}

	/**离开会议失败*/
	public static void reportLeaveMeetingFailure(String content){
		ReportHelper.reportPointWithKeyword(null, 991100015L, content, "离开会议失败", true);
	}

	/**离开会议成功*/
	public static void reportLeaveMeetingSuccess(String content){
		ReportHelper.reportPointWithKeyword(null, 991100016L, content, "离开会议成功", true);
	}
}
