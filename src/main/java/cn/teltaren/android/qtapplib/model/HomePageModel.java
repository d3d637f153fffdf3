/*
 * Builds analytics events from screen actions and sends them through ReportHelper.reportEvent, one
 * public method per event. The constructor reads a device GUID once and keeps it in guid. Each
 * method then makes a fresh HashMap, puts that guid under "guid", adds its own string values and
 * passes the map, an event id and the flag true to ReportHelper.reportEvent. An event id is either
 * a fixed name such as "entryBanner" or a numeric code turned into a decimal string. No method
 * depends on another, so after construction they can be called in any order.
 */
package cn.teltaren.android.qtapplib.model;

import android.content.Context;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.PhoneInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class HomePageModel {

    /**
     * Holds the GUID read in the constructor and copied into every map this class sends. A later
     * change to the device GUID is not seen until a new instance is built.
     */
    String guid;
    /**
     * Codes taken by reportResult. Values 1 to 5 each pick one numeric event id; TYPE_0 matches
     * none of its branches.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_0 = 0;


    /**
     * The Context is used only to fetch the GUID here and is not stored.
     */
    public HomePageModel(Context context) {
        guid = PhoneInfoUtils.getGUID(context);
    }

    /**
     * timeSpan is written as a decimal string under "intervals_time", so 4500 is sent as "4500".
     * The event argument goes under the "exit_button" key, and the event name is "entryBanner".
     */
    public void reportBannerEntry(String bannerurl, long timeSpan,String event){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("banner_url",bannerurl);
        params.put("intervals_time",String.valueOf(timeSpan));
        params.put("exit_button",event);

        ReportHelper.reportEvent(params,"entryBanner",true);
    }

    /**
     * Sends the same banner_url key as reportBannerEntry, but without a time span, under
     * "onclickBanner".
     */
    public void reportBannerClick(String bannerUrl){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("banner_url",bannerUrl);

        ReportHelper.reportEvent(params,"onclickBanner",true);
    }

    /**
     * The int tid is turned into a string, so 12 is sent as "12". A null title is kept as a null
     * map value, which HashMap allows, and is passed on as is.
     */
    public void reportTopicEntry(int tid, String title, long timeSpan){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("topic_id",String.valueOf(tid));
        params.put("topic_name",title);
        params.put("intervals_time",String.valueOf(timeSpan));

        ReportHelper.reportEvent(params,"entryTopic",true);
    }

    /**
     * Same topic fields as reportTopicEntry except intervals_time, sent as "onclickTopic".
     */
    public void reportTopicClick(int tid, String title){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("topic_id",String.valueOf(tid));
        params.put("topic_name",title);

        ReportHelper.reportEvent(params,"onclickTopic",true);

    }

    /**
     * Besides the caller's values, adds a grade name read from UserInfoHelper at the moment of the
     * call. Unlike guid it is not cached, so it follows the current user info.
     */
    public void reportSubjectEntry(long subjectId, String subjectName,long timeSpan){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("grade_name", cn.teltaren.android.qtapplib.utils.UserInfoHelper.getUserInfo().getGradeName());
        params.put("subject_id",String.valueOf(subjectId));
        params.put("subject_name",subjectName);
        params.put("intervals_time",String.valueOf(timeSpan));

        ReportHelper.reportEvent(params,"entrySubject",true);
    }

    /**
     * Same fields as reportSubjectEntry except intervals_time, including the grade name fetched at
     * call time.
     */
    public void reportSubjectClick(long subjectId, String subjectName){
        Map<String,String> params = new HashMap<String, String>();
        params.put("guid",guid);
        params.put("grade_name", cn.teltaren.android.qtapplib.utils.UserInfoHelper.getUserInfo().getGradeName());
        params.put("subject_id",String.valueOf(subjectId));
        params.put("subject_name",subjectName);

        ReportHelper.reportEvent(params,"onclickSubject",true);
    }



    /**
     * Numeric ids are passed as strings: String.valueOf(1001000L) gives "1001000". Methods named
     * reportEventNNNN send nothing but the guid.
     */
    public void reportEvent1001000(){
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001000L),true);
    }

    /**
     * Uses the key "subjectname" with no underscore, which differs from "subject_name" in
     * reportSubjectEntry. Receivers see the keys exactly as written.
     */
    public void reportSubjectNameSelect( String subjectName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("subjectname", subjectName);

        ReportHelper.reportEvent(params,String.valueOf(1001001L),true);
    }

    /**
     * Sends the same "gradename" key as reportGradeEvent, but under id 1001002 instead of 1002000.
     */
    public void reportGradeNameSelect( String gradeName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("gradename", gradeName);

        ReportHelper.reportEvent(params,String.valueOf(1001002L),true);
    }

    public void reportEvent1001003() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001003L),true);
    }

    public void reportEvent1001004() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001004L),true);
    }

    public void reportEvent1001005() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001005L),true);
    }

    /**
     * The search text is passed as given under "searchstring"; nothing here trims it or limits its
     * length.
     */
    public void reportSearch(String search) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("searchstring", search);

        ReportHelper.reportEvent(params,String.valueOf(1001006L),true);
    }

    public void reportEvent1001007() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001007L),true);
    }

    public void reportBannerEvent(String bannerUrl) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("banner_url", bannerUrl);

        ReportHelper.reportEvent(params,String.valueOf(1001008L),true);
    }

    public void reportEvent1001009() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001009L),true);
    }

    public void reportEvent1001010() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001010L),true);
    }

    public void reportEvent1001011() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1001011L),true);
    }

    /**
     * The caller's string goes under "topid", and the event id is fixed at 1001012.
     */
    public void reportTopIdEvent(String topidEventId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("topid",topidEventId);

        ReportHelper.reportEvent(params,String.valueOf(1001012L),true);
    }

    /**
     * The caller's value is sent unchanged under "type". reportTypeEventA to D build the same key
     * from three joined parts instead.
     */
    public void reportTypeEvent(String typeEventId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("type",typeEventId);

        ReportHelper.reportEvent(params,String.valueOf(1001013L),true);
    }

    public void reportGradeEvent(String gradeName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("gradename", gradeName);

        ReportHelper.reportEvent(params,String.valueOf(1002000L),true);
    }

    /**
     * Here both id and name arrive as strings, unlike reportSubjectEntry, which takes a long id
     * and converts it.
     */
    public void reportSubjectChoice(String subjectId, String subjectName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("subjectid", subjectId);
        params.put("subjectname", subjectName);

        ReportHelper.reportEvent(params,String.valueOf(1002001L),true);
    }

    public void reportTopicChoice(String topId, String topIdName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("topid", topId);
        params.put("topidname", topIdName);

        ReportHelper.reportEvent(params,String.valueOf(1002002L),true);
    }

    /**
     * reportCourseSelect, reportCourseEvent and reportCourseChoice send the same
     * courseid/coursename pair and differ only in event id.
     */
    public void reportCourseSelect( String courseId, String courseName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid",courseId);
        params.put("coursename", courseName);

        ReportHelper.reportEvent(params,String.valueOf(1002100L),true);
    }

    public void reportTopicSelect(String topicId, String topicName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("topicid",topicId);
        params.put("topicname", topicName);

        ReportHelper.reportEvent(params,String.valueOf(1002101L),true);
    }

    public void reportCourseEvent(String courseId,String courseName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid", courseId);
        params.put("coursename",courseName);

        ReportHelper.reportEvent(params,String.valueOf(1003100L),true);
    }

    /**
     * Packs three values into one "type" field joined by '-'. For example d "2", timeSpan "30",
     * successRate "95" gives "2-30-95". A null part shows up as the text "null" through string
     * concatenation.
     */
    public void reportTypeEventA(String d, String timeSpan, String successRate ) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("type",d+"-"+timeSpan+"-"+successRate);

        ReportHelper.reportEvent(params,String.valueOf(1004000L),true);
    }

    /**
     * Same '-' joined layout as reportTypeEventA, with the second and third parts taken from D and
     * KB.
     */
    public void reportTypeEventB(String d, String D, String KB ) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("type",d+"-"+D+"-"+KB);

        ReportHelper.reportEvent(params,String.valueOf(1004001L),true);
    }

    /**
     * reportTypeEventC and reportTypeEventD follow the same three-part '-' format under ids
     * 1004002 and 1004003.
     */
    public void reportTypeEventC(String d, String timeSpan, String VarianceRate ) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("type",d+"-"+timeSpan+"-"+VarianceRate);

        ReportHelper.reportEvent(params,String.valueOf(1004002L),true);
    }

    public void reportTypeEventD(String d, String timeSpan, String FlowRate ) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("type",d+"-"+timeSpan+"-"+FlowRate);

        ReportHelper.reportEvent(params,String.valueOf(1004003L),true);
    }

    public void reportEvent1005000() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005000L),true);
    }

    public void reportEvent1005001() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005001L),true);
    }

    /**
     * reportTeacherSelect and reportTeacherChange put identical teacher fields, so only the id,
     * 1005002 or 1005003, tells them apart.
     */
    public void reportTeacherSelect(String teacherId, String teacherName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername", teacherName);

        ReportHelper.reportEvent(params,String.valueOf(1005002L),true);
    }

    public void reportTeacherChange(String teacherId, String teacherName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername", teacherName);

        ReportHelper.reportEvent(params,String.valueOf(1005003L),true);
    }

    public void reportEvent1005004() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005004L),true);
    }

    public void reportCourseChoice(String courseId,String courseName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid",courseId);
        params.put("coursename", courseName);

        ReportHelper.reportEvent(params,String.valueOf(1005005L),true);
    }

    public void reportEvent1005100() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005100L),true);
    }

    public void reportEvent1005101() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005101L),true);
    }

    /**
     * Local and online playback send the same courseid field; only the fixed event name differs.
     */
    public void onPlayLocalVideo(String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid",courseId);

        ReportHelper.reportEvent(params,"playLocalVideo",true);
    }

    public void onPlayOnlineVideo(String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid",courseId);

        ReportHelper.reportEvent(params,"playOnlineVideo",true);
    }

    /**
     * Teacher view and enter reuse the teacherid/teachername keys under ids 1005102 and 1005103.
     */
    public void reportTeacherView(String teacherId, String teacherName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername",teacherName);

        ReportHelper.reportEvent(params,String.valueOf(1005102L),true);
    }

    public void reportTeacherEnter(String teacherId, String teacherName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername",teacherName);

        ReportHelper.reportEvent(params,String.valueOf(1005103L),true);
    }

    public void reportEvent1005200() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005200L),true);
    }

    public void reportEvent1005201() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005201L),true);
    }

    public void reportEvent1005202() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,String.valueOf(1005202L),true);
    }

    /**
     * Puts the course id under "courseid"; reportCourseClose and reportCourseStart use "course_id"
     * instead.
     */
    public void reportCourseOpen(String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("courseid",courseId);

        ReportHelper.reportEvent(params,String.valueOf(1006000L),true);
    }

    /**
     * The key here is "course_id", not the "courseid" used by reportCourseOpen.
     */
    public void reportCourseClose(String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("course_id",courseId);

        ReportHelper.reportEvent(params,String.valueOf(1006001L),true);
    }

    public void reportCourseStart(String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("course_id",courseId);

        ReportHelper.reportEvent(params,String.valueOf(1006002L),true);
    }


    /**
     * Maps TYPE 1 to 5 onto ids 1900000 to 1900004, one step per type. For example
     * reportResult(TYPE_3, 1) sends id "1900002" with rs "1". For TYPE_0 or any other value no
     * branch runs, and the call still goes out with EventId left as the empty string.
     */
    public void reportResult(int TYPE,int Result) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
      String EventId = "";
        if (TYPE == TYPE_1) {
            EventId = String.valueOf(1900000L);
        } else if (TYPE == TYPE_2) {
            EventId = String.valueOf(1900001L);
        } else if (TYPE == TYPE_3) {
            EventId = String.valueOf(1900002L);
        } else if (TYPE == TYPE_4) {
            EventId = String.valueOf(1900003L);
        } else if (TYPE == TYPE_5) {
            EventId = String.valueOf(1900004L);
        }

        // Result is added after the id is chosen and whatever TYPE is, so every call carries rs.
        params.put("rs",String.valueOf(Result));

        ReportHelper.reportEvent(params,EventId,true);
    }

    // Teacher home page events (followed teachers, teacher home page, its course list).
    public void onFollowTeacher(String teacherId, String teacherName) {
        // Follow and unfollow put the same teacher fields; only the event name tells them apart.
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername",teacherName);

        ReportHelper.reportEvent(params,"followTeacher",true);
    }

    public void onUnfollowTeacher(String teacherId, String teacherName) {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);
        params.put("teacherid",teacherId);
        params.put("teachername",teacherName);

        ReportHelper.reportEvent(params,"unfollowTeacher",true);
    }

    /**
     * Carries only the guid, under the fixed name "teacherPageBack".
     */
    public void onBack() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,"teacherPageBack",true);
    }

    /**
     * Sends no data besides guid, under "teacherCourseStatusClick".
     */
    public void onCourseStatusClick() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,"teacherCourseStatusClick",true);
    }

    /**
     * Like onBack and onCourseStatusClick, this carries only guid, under "teacherCourseListOpen".
     */
    public void onPageOpen() {
        Map<String,String> params = new HashMap<>();
        params.put("guid",guid);

        ReportHelper.reportEvent(params,"teacherCourseListOpen",true);
    }

}
