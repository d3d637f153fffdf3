/*
 * Stores app-wide settings in one private file, reached through ProjectConfig.context. These are
 * Base64-encoded login credentials, version-specific guide flags, the saved user list and the
 * selected index into it, IM info, third-party login data, notice ids and the app open time. The
 * user list is serialized with fastjson and then Base64-encoded as a single string.
 * setUserInfoOnce and setUserInfoOnceByThirdLogin each read the whole list, swap in one entry and
 * write the whole list back.
 */
package cn.teltaren.android.qtapplib.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.Base64Code;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;

public class AppPreferences extends SharedPreferencesImpl implements AppPreferencesConstants{
	private static volatile AppPreferences instance = null;


	@Override
	public SharedPreferences getPreferences() {
		// ProjectConfig.context must already be set before this first runs, or the call on it
		// fails.
		Context context = ProjectConfig.context;
		//参数中第一个参数表示文件名，如果该文件不存在，则创建
		//第二个参数表示仅自己可读可写
		return context.getSharedPreferences(TELTAREN_SHAREDPREFERENCE, Context.MODE_PRIVATE);
	}

	public static AppPreferences getInstance(){
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					instance = new AppPreferences();
				}
			}
		}
		return instance;
	}
	
	///////////////////////////////////////////////////////////
	// 登录账户
	public void setAccountId(String state){
		// Null or empty input is stored as an empty string, because encodeString returns "" for
		// it.
		setStringConfig(ACCOUNT_ID, encodeString(state));
	}
	public String getAccountId(){
		return decodeString(getStringConfig(ACCOUNT_ID, ""));
	}
	
	///////////////////////////////////////////////////////////
	// 登录密码
	public void setPassWorld(String state){
		setStringConfig(PASSWORLD, encodeString(state));
	}
	public String getPassWorld(){
		return decodeString(getStringConfig(PASSWORLD, ""));
	}
	
	///////////////////////////////////////////////////////////
	// 引导页
	public void setIsGuideShow(String version, boolean isshw){
		// The key is the prefix joined to the version, for example "2.1" gives "guide_app2.1", so
		// each version keeps its own flag.
		setBooleanConfig(GUIDE_APP + version, isshw);
	}
	
	public boolean getIsGuideShow(String version){
		// Defaults to true, so the guide shows for any version that has no recorded flag.
		return getBooleanConfig(GUIDE_APP+version, true);
	}


	///////////////////////////////////////////////////////////
	// 登录是否完成
	public void setIsLoginComplete(boolean isLoginComplete){
		setBooleanConfig(LOGIN_COMPLETE, isLoginComplete);
	}
	
	public boolean getIsLoginComplete(){
		return getBooleanConfig(LOGIN_COMPLETE, false);
	}

	///////////////////////////////////////////////////////////
	// 选择的用户index
	public void setSelectedUserIndex(int state){
		setIntConfig(SELECTED_USER_INDEX, state);
	}

	public int getSelectedUserIndex(){
		return getIntConfig(SELECTED_USER_INDEX, 0);
	}
	
	public void setUserInfoItems(UserInfoResp userInfo){
		
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as "$ref" references, so the stored JSON parses back into separate objects.
        String originalData = JSON.toJSONString(userInfo ,SerializerFeature.DisableCircularReferenceDetect);
        
        DebugUtils.printLogD("xinw4", "originalData:"+originalData);
        
		// On a null result the error is logged and the previously stored list stays as it was.
		if(originalData == null){
			DebugUtils.printLogE("AccountPreferences", "userInfo ERR!");
		}else{
			setStringConfig(USER_INFO, Base64Code.encodeString(originalData));
		}
	}
	public void clearUserInfoItems(){
		// getUserInfoItems treats the empty string as no data and returns null.
		setStringConfig(USER_INFO, "");
	}
	public UserInfoResp getUserInfoItems(){
		UserInfoResp userInfo = null;
		// Returns null when nothing is stored. It also returns null when decoding or parsing
		// throws, after reporting the exception through ReportHelper.
		try {
			
			String data = getStringConfig(USER_INFO, "");
			if(TextUtils.isEmpty(data)){
				userInfo = null;
			}else{
				String result = Base64Code.decodeString(data);	     
				DebugUtils.printLogD("xinw4", result);
				userInfo = JSON.parseObject(result, UserInfoResp.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e, ReportHelper.getReportIdG());
			DebugUtils.printLogD("xinw4", "解析用户列表信息错误！！");
			userInfo = null;
		}
		return userInfo;
	}
	
	public void setUserInfoOnceByThirdLogin(UserInfoBean bean){
		UserInfoResp userInfo = getUserInfoItems();
		if(userInfo != null){
			ArrayList<UserInfoBean> beans = userInfo.getItems();
			ArrayList<UserInfoBean> tempBeans = new ArrayList<UserInfoBean>();
			// Builds a new list in the same order, replacing any entry whose role and uid both
			// match bean. With a null bean, or with no match, every entry is kept as it was, yet
			// the list is still written back.
			for (UserInfoBean userInfoBean : beans) {
				if(bean != null && bean.getRole() == userInfoBean.getRole() && bean.getUid().equals(userInfoBean.getUid())){
					tempBeans.add(bean);
				}else{
					tempBeans.add(userInfoBean);
				}
			}
			userInfo.setItems(tempBeans);
			setUserInfoItems(userInfo);
		}
	}
	
	
	public void setUserInfoOnce(UserInfoBean bean){
		UserInfoResp userInfo = getUserInfoItems();
		if(userInfo != null){
			ArrayList<UserInfoBean> beans = userInfo.getItems();
			// The selected index must be inside the list. Removing and then inserting at the same
			// index keeps the other entries in place, for example [A,B,C] with index 1 becomes
			// [A,bean,C].
			int index = getSelectedUserIndex();
			beans.remove(index);
			beans.add(index, bean);
			setUserInfoItems(userInfo);
		}
	}

	///////////////////////////////////////////////////////////
	// IM信息存储
	public void setUserImInfo(String info){
		setStringConfig(USER_IM_INFO, info);
	}
	
	public String getUserImInfo() {
		// Defaults to "-1" rather than an empty string when nothing is stored.
		return getStringConfig(USER_IM_INFO, "-1");
	}

	///////////////////////////////////////////////////////////
	// 主进程当前分配的最大内存
	public void setMainProcessMaxMemory(int size){
		setIntConfig(MAIN_PROCESS_MAX_MEMORY, size);
	}

	public int getMainProcessMaxMemory(){
		return getIntConfig(MAIN_PROCESS_MAX_MEMORY, 0);
	}

	///////////////////////////////////////////////////////////
	// 自定义事件用户信息存储
	public void setCoustomEventUserInfo(String coustomEventUserInfo){
		setStringConfig(USER_INFO_COUSTOM_EVENT, coustomEventUserInfo);
	}

	public String getCoustomEventUserInfo(){
		return getStringConfig(USER_INFO_COUSTOM_EVENT, "");
	}

	///////////////////////////////////////////////////////////
	// 用户信息更新的时间戳
	public void setCoustomEventUserInfoTS(long coustomEventUserInfoTS){
		setLongConfig(USER_INFO_COUSTOM_EVENT_TS, coustomEventUserInfoTS);
	}

	public long getCoustomEventUserInfoTS(){
		return getLongConfig(USER_INFO_COUSTOM_EVENT_TS, 0);
	}

	///////////////////////////////////////////////////////////
	//存储 第三方登录 的 类型
	public int getPlatFormType() {
		return getIntConfig(PLATFORM_TYPE, 0);
	}

	public void setPlatFormType(int info) {
		setIntConfig(PLATFORM_TYPE, info);
	}

	///////////////////////////////////////////////////////////
	//存储 第三方登录 的用户id
	public String getOpenId() {
		return getStringConfig(PLATFORM_OPENID, "");
	}

	public void setOpenId(String openId) {
		setStringConfig(PLATFORM_OPENID, openId);
	}

	/**
	 * 获取通知id
     */
	public String getNoticeId(){
		return getStringConfig(NOTICE_ID, "");
	}

	/**
	 * 设置通知id
     */
	public void setNoticeId(String noticeId){
		setStringConfig(NOTICE_ID, noticeId);
	}

	/**
	 * 获取文本通知id
	 */
	public String getTxtNoticeId(){
		return getStringConfig(TXT_NOTICE_ID, "");
	}

	/**
	 * 设置文本通知id
	 */
	public void setTxtNoticeId(String noticeId){
		setStringConfig(TXT_NOTICE_ID, noticeId);
	}

	/**
	 * 获取Base64编码后的信息，空或出错时返回空串
	 */
	private String encodeString(String key) {
		try {
			if (!TextUtils.isEmpty(key)) {
				return Base64Code.encodeString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取Base64解码后的信息，空或出错时返回空串
	 */
	private String decodeString(String key) {
		// Returns an empty string when the stored value is missing or empty, or when decoding
		// throws.
		try {
			if (!TextUtils.isEmpty(key)) {
				return Base64Code.decodeString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置app 打开时间，时间戳形式
	 */
	public void setAppOpenTime(long appOpenTime){
		setLongConfig(APP_OPEN_TIME, appOpenTime);
	}

	/**
	 * 未设置时为0，时间戳形式
	 */
	public long getAppOpenTime(){
		return getLongConfig(APP_OPEN_TIME, 0L);
	}
}
