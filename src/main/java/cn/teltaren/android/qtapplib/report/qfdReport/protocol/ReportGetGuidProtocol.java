/*
 * Collects device identity for a request: the constructor fills every field once from Build
 * constants, the pad/phone project flag and DeviceUtils lookups (IMEI, IMSI, ICCID, Android ID,
 * MAC address, user agent). There are no setters, so the values reflect the device as it was at
 * construction.
 */
package cn.teltaren.android.qtapplib.report.qfdReport.protocol;

import android.os.Build;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

public class ReportGetGuidProtocol extends ReportBaseProtocol {
	private String os;
	private String osVer;
	private String brand;
	private String model;
	private String deviceId;
	private String deviceType;
	private String imsi;
	private String imei;
	private String iccid;
	private String macAddr;
	private String userAgent;

	public ReportGetGuidProtocol() {
		BaseApplication baseApplication = BaseApplication.getInstance();
		os = "android";
		osVer = Build.VERSION.RELEASE;
		deviceType = ProjectConfig.IS_PAD_PROJECT ? "pad" : "phone";
		imei = DeviceUtils.getImei(baseApplication);
		imsi = DeviceUtils.getIMSI(baseApplication);
		iccid = DeviceUtils.getIccid(baseApplication);
		deviceId = DeviceUtils.getAndoidId();
		macAddr = DeviceUtils.getMacAddress(baseApplication);
		brand = Build.BRAND;
		model = Build.MODEL;
		userAgent = DeviceUtils.getUserAgent(baseApplication);
	}
}
