/*
 * Builds a single report record. The constructor puts one Push into either the reports list (type
 * 1) or the logs list (type 2). Any other type leaves both lists null, so every setter and prepare
 * then does nothing. The setters write caller-supplied fields and free-form data into element 0.
 * prepare then stamps platform, a truncated version, network type, creation time and the current
 * user's details. Call prepare after the setters; createTime is taken at that moment, not at
 * construction.
 */
package cn.teltaren.android.qtapplib.report.qfdReport.protocol;

import android.content.Context;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.PackageUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报点
 */
public class ReportPointProtocol extends ReportBaseProtocol {
	/**
	 * One record. Setters and prepare fill its fields, and the data map collects putData entries.
	 */
	private static class Push {
		static final int PLATFORM_ANDROID = 1;
		long reportId;// 点id
		int platform = 0;// 1:android,2:ios,3:web
		String verCode;// 主版本号,例如：4.0.0
		long createTime;// 毫秒
		String netType; // wifi/4g/3g/2g/unknown/disconnected
		String userId; // 用户id
		String keyword; // 关键字，如失败原因之类的文字
		String content; // 文本内容，如“服务器超时”之类的文字
		Map<String, Object> data = new HashMap<String, Object>();// 需要上报的数据，由动态参数来决定
		String userName;// 用户名
		long agoraUid;//声网uid
		String account;//学号
		String ispad;//手机平板标识
		int role;//身份 1.老师，2.家长 ，3.学生，
		String title;// 标题
		String phone;//手机号码
	}

	/**
	 * For type 1 or 2 exactly one of reports and logs is non-null and holds one element; otherwise
	 * both stay null.
	 */
	private List<Push> reports;
	private List<Push> logs;

	public ReportPointProtocol(int type) {

		if (type == 1) {
			reports = new ArrayList<Push>(1);
			reports.add(new Push());
		} else if (type == 2) {
			logs = new ArrayList<Push>(1);
			logs.add(new Push());
		}
	}

	public void setReportId(long reportId) {
		if (reports != null) {
			reports.get(0).reportId = reportId;
		}
		if (logs != null) {
			logs.get(0).reportId = reportId;
		}
	}

	public void setKeyWord(String str) {
		if (reports != null) {
			reports.get(0).keyword = str;
		}
		if (logs != null) {
			logs.get(0).keyword = str;
		}
	}

	public void setContent(String str) {
		if (reports != null) {
			reports.get(0).content = str;
		}
		if (logs != null) {
			logs.get(0).content = str;
		}
	}

	public void setTitle(String str) {
		if (reports != null) {
			reports.get(0).title = str;
		}
		if (logs != null) {
			logs.get(0).title = str;
		}
	}

	/**
	 * data is a HashMap, so a repeated key overwrites the earlier value.
	 */
	public void putData(String key, Object val) {
		if (reports != null) {
			reports.get(0).data.put(key, val);
		}
		if (logs != null) {
			logs.get(0).data.put(key, val);
		}
	}

	/**
	 * 填充数据
	 */
	public void prepare() {

		BaseApplication baseApplication = BaseApplication.getInstance();
		Context app = baseApplication.getApplicationContext();
		// Whenever a list exists, prepare needs a non-null bean, because its getters are called
		// directly below.
		UserInfoBean bean = UserInfoHelper.getUserInfo();


		// 获取主版本号
		String ver = PackageUtil.getPackageInfo(BaseApplication.getInstance().getApplicationContext()).versionName;


		if (reports != null) {
			Push push = reports.get(0);
			push.platform = Push.PLATFORM_ANDROID;
			// Keeps at most five characters of versionName. For example, 4.10.2 becomes 4.10.
			// while 4.0.0 stays 4.0.0.
			if (ver.length() > 5) {
				push.verCode = ver.substring(0, 5);
			} else {
				push.verCode = ver;
			}
			push.netType = DeviceUtils.getNetworkTypeName(app);//设置网络类型
			push.createTime = System.currentTimeMillis();

			push.userId = bean.getUid();     //userId
			push.userName = bean.getName();         //username
			push.agoraUid = bean.getAgoraUId();             //声网uid
			push.account = AppPreferences.getInstance().getAccountId();    //学号
			push.ispad = ProjectConfig.IS_PAD_PROJECT + "";    //是否平板
			push.role = bean.getRole();        //1老师 2家长 3学生
			// phone is filled from the same getAccountId value as account.
			push.phone = AppPreferences.getInstance().getAccountId();  //手机号码

		}
		// Same filling as the reports block, for the log record; the two blocks must be changed
		// together.
		if (logs != null) {
			Push push = logs.get(0);
			push.platform = Push.PLATFORM_ANDROID;
			if (ver.length() > 5) {
				push.verCode = ver.substring(0, 5);
			} else {
				push.verCode = ver;
			}
			push.netType = DeviceUtils.getNetworkTypeName(app);//设置网络类型
			push.createTime = System.currentTimeMillis();

			push.userId = bean.getUid();      //userId
			push.userName = bean.getName();    //username
			push.agoraUid = bean.getAgoraUId();   //声网uid
			push.account = AppPreferences.getInstance().getAccountId();    //学号
			push.ispad = ProjectConfig.IS_PAD_PROJECT + "";    //是否平板
			push.role = bean.getRole();        //1老师 2家长 3学生
			push.phone = AppPreferences.getInstance().getAccountId();  //手机号码
		}


	}
}
