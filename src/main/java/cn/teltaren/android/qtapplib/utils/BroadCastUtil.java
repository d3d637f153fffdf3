/*
 * Names the in-app broadcast actions and wraps sending each one in a static helper. Each helper
 * builds an Intent with that action plus any extras and posts it through LocalBroadcastManager, so
 * only receivers in this process see it. Senders use ProjectConfig.context, which must be set
 * before any helper runs. Most actions append ProjectConfig.IS_PAD_PROJECT, so a receiver must
 * filter on the same constant rather than a typed-out string. Only the course-detail action has
 * register and unregister helpers; receivers for the others build their own IntentFilter.
 */
package cn.teltaren.android.qtapplib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.ArrayList;

/**
 * 本类用于封装所有的由本Application进行的广播的发送、注册、注销操作.
 */
public final class BroadCastUtil {

    /**
     * 刷新课程详情的通知事件Action
     */
    public static final String REFRESH_COURSE_DETAIL = "cn.teltaren.courselist.fragment.course.detail.refresh";
    /**刷新我的课程列表*/
    public static final String REFRESH_MY_COURSE_LIST =  "cn.teltaren.qfd.courselist.fragment.my.courselist.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**刷新管理课程页面课程列表*/
    public static final String REFRESH_MANAGER_COURSE_LIST = "cn.teltaren.qfd.setting.fragment.manager.courselist.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**刷新课程详情页面学生课程列表*/
    public static final String REFRESH_STU_COURSE_LIST = " cn.teltaren.qfd.course.fragment.homepage.courselist.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**刷新课程详情页面老师和学生课程列表*/
    public static final String REFRESH_ALL_STU_COURSE_LIST = " cn.teltaren.qfd.course.fragment.homepage.courselist.refreshall"+ ProjectConfig.IS_PAD_PROJECT;
    /**刷新课程详情页面简介视图是否显示*/
    public static final String REFRESH_COURSE_INTRODUCE_VIEW = "cn.teltaren.qfdapp.courselistphone.activity.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**
     * Unlike most actions, this one has no IS_PAD_PROJECT suffix, so its string stays the same
     * whatever that setting holds.
     */
    public static final String REFRESH_ROOM = "cn.teltaren.qfd.refresh.room";
    /**通知MainActivity切换tab页面*/
    public static final String MAIN_ACTIVITY_SWITH_TAB_ACTION = "cn.teltaren.qfd.main.activity"+ ProjectConfig.IS_PAD_PROJECT;
    //在传递的intent中的key为MAIN_ACTIVITY_TAB_INDEX,其值为需要跳转到的目标tab的索引
    public static final String MAIN_ACTIVITY_TAB_INDEX = "tabIndex";
    /**通知设置页面上传管理任务列表刷新*/
    public static final String REFRESH_SETTING_UPLOAD_LIST = "cn.teltaren.qfd.setting.fragment.uploadmanager.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**通知MainActivity打开课程*/
    public static final String MAIN_ACTIVITY_OPEN_CLASS_ACTION = "cn.teltaren.qfd.main.activity.open.class"+ ProjectConfig.IS_PAD_PROJECT;
    /**
     * Extra key for the boolean sent by sendOpenClassAcitonBroadCast; receivers read it with
     * getBooleanExtra.
     */
    public static final String MAIN_ACTIVITY_OPEN_CLASS = "openClass";
    
    public static final String REFRESH_SETTING_ACCOUNT_INFO = "cn.teltaren.qfd.setting.fragment.accountinfo.refresh"+ ProjectConfig.IS_PAD_PROJECT;
  
    /**
     * Paired with the extras "orderId" (String) and "status" (int) that
     * sendRereshSettingMyOrderBroadCast attaches.
     */
    public static final String REFRESH_SETTING_OMY_ORDER_STATUS_CHANGE = "cn.teltaren.qfd.setting.fragment.myorder.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    
    public static final String REFRESH_SETTING_MY_ORDER_LIST = "cn.teltaren.qfd.setting.fragment.myorder.list.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    
    public static final String CHANGE_TO_DOWNLOAD_PAGE = "cn.teltaren.qfd.setting.download.refresh"+ ProjectConfig.IS_PAD_PROJECT;
    /**
     * 发送刷新我的课程列表详情视图的通知
     */
    public static void sendRereshMyCourseListBroadCast(){
        // The intent names only an action and no component, so it is delivered to every local
        // receiver whose filter matches that action.
        Intent intent = new Intent();
        intent.setAction(REFRESH_MY_COURSE_LIST);
        // sendBroadcast queues the intent and returns at once, and receivers run later on the main
        // thread, so callers cannot rely on the refresh having happened when this returns.
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    /**
     * 发送刷新管理我的课程列表详情视图的通知
     */
    public static void sendRereshManagerCourseListBroadCast(){
        Intent intent = new Intent();
        intent.setAction(REFRESH_MANAGER_COURSE_LIST);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

    /**
     * 发送刷新学生课程列表的通知
     * @param sketchId 教案Id
     * @param teaId 老师Id
     */
    public static void sendRereshStuCourseListBroadCast(String sketchId,String teaId){
        // The sketch and teacher ids travel inside one CourseDyncReq under the key
        // "courseDyncReq". The list overload sends the same action under the key
        // "courseDyncReqList", so a receiver must check which extra is present.
        CourseDyncReq req = new CourseDyncReq();
        req.setTeaId(teaId);
        req.setSketchId(sketchId);
        Intent intent = new Intent();
        intent.setAction(REFRESH_STU_COURSE_LIST);
        intent.putExtra("courseDyncReq", req);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

    /**
     * 发送刷新学生课程列表的广播
     * @param courseDyncReqList
     */
    public static void sendRereshStuCourseListBroadCast(ArrayList<CourseDyncReq> courseDyncReqList){
        Intent intent = new Intent();
        intent.setAction(REFRESH_STU_COURSE_LIST);
        // putParcelableArrayListExtra requires CourseDyncReq to be Parcelable, which also lets the
        // single-object overload store it with putExtra.
        intent.putParcelableArrayListExtra("courseDyncReqList", courseDyncReqList);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

    /**
     * 发送刷新老师及学生课程列表的广播
     * @param sectionId 段Id
     * @param gradeId 年级Id
     */
    public static void sendRereshAllStuCourseListBroadCast(long sectionId,long gradeId){
        Intent intent = new Intent();
        intent.setAction(REFRESH_ALL_STU_COURSE_LIST);
        // Both ids go in as long extras, so a receiver must read them with getLongExtra;
        // getIntExtra would return its default instead.
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("gradeId", gradeId);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

    /**
     * 发送刷新课程详情简介标题的广播
     */
    public static void sendRereshCourseIntroduceViewBroadCast(){
        Intent intent = new Intent();
        intent.setAction(REFRESH_COURSE_INTRODUCE_VIEW);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

    /**
     * 发送通知MainActivity切换tab的广播
     * @param index 目标tab的索引
     */
    public static void sendMainActivitySwitchTab(int index){
        Intent intent = new Intent();
        intent.setAction(MAIN_ACTIVITY_SWITH_TAB_ACTION);
        // The index is an int extra under MAIN_ACTIVITY_TAB_INDEX; nothing here checks it against
        // the number of tabs.
        intent.putExtra(MAIN_ACTIVITY_TAB_INDEX, index);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    
    
    /**通知设置页面上传管理任务列表刷新*/
    public static void sendRereshSettingUploadListBroadCast(){
        Intent intent = new Intent();
        intent.setAction(REFRESH_SETTING_UPLOAD_LIST);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    
    /**
     * 
     * 通知MainActivity打开课程
     *@param openClass 是否要打开课程
     *@return void
     */
    public static void sendOpenClassAcitonBroadCast(boolean openClass){
    	Intent intent = new Intent();
        intent.setAction(MAIN_ACTIVITY_OPEN_CLASS_ACTION);
        intent.putExtra(MAIN_ACTIVITY_OPEN_CLASS, openClass);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    
    
    
    /**
     * 
     * 刷新帐户信息
     *@return void
     */
    public static void sendRereshSettingAccountInfoBroadCast(){
    	Intent intent = new Intent();
        intent.setAction(REFRESH_SETTING_ACCOUNT_INFO);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    /**
     * 
     * 刷新订单状态
     *@param orderID 订单id
     *@param status 订单状态
     *@return void
     */
    public static void sendRereshSettingMyOrderBroadCast(String orderID,int status){
    	Intent intent = new Intent();
        intent.setAction(REFRESH_SETTING_OMY_ORDER_STATUS_CHANGE);
        // The keys are typed-out strings, not constants, so receivers must spell "orderId" and
        // "status" exactly the same and read them with getStringExtra and getIntExtra.
        intent.putExtra("orderId", orderID);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    

    /**
     * 
     * 刷新订单列表
     *@return void
     */
    public static void sendRereshSettingMyOrderListBroadCast(){
    	Intent intent = new Intent();
        intent.setAction(REFRESH_SETTING_MY_ORDER_LIST);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    
    
    
    public static void registerRefreshCourseDetail(Context context,
                                            BroadcastReceiver receiver){
        // The receiver is bound only to REFRESH_COURSE_DETAIL. getInstance resolves to the
        // application-wide manager, so registering with an Activity context still reaches
        // broadcasts sent with ProjectConfig.context.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,  new IntentFilter(REFRESH_COURSE_DETAIL));
    }

    /**
     * 反注册“刷新课程详情” 的通知事件.
     * @param context 一般是该方法的调用者的上下文,例如Activity.this
     */
    public static void unRegisterRefreshCourseDetail(Context context, BroadcastReceiver receiver){
        // unregisterReceiver drops the receiver from every action it was registered for in this
        // manager, not only the course-detail one. Until it runs, the manager keeps a reference to
        // the receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * 发送刷新课程详情的通知
     */
    public static void sendRefreshCourseDetail(){
        // This is the only sender whose action has a register helper in this class;
        // REFRESH_COURSE_DETAIL has no IS_PAD_PROJECT suffix.
        Intent intent = new Intent();
        intent.setAction(REFRESH_COURSE_DETAIL);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    /**
     * 发送跳转到下载页面广播
     */
    public static void sendRereshDownLoadBroadCast(){
        Intent intent = new Intent();
        // No extras are attached, so the action alone tells the receiver what to do.
        intent.setAction(CHANGE_TO_DOWNLOAD_PAGE);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }
    
    public static void sendRefreshRoom(){
        // Sent without extras; because REFRESH_ROOM has no suffix, receivers match the same string
        // whatever IS_PAD_PROJECT holds.
        Intent intent = new Intent();
        intent.setAction(REFRESH_ROOM);
        LocalBroadcastManager.getInstance(ProjectConfig.context).sendBroadcast(intent);
    }

}
