package cn.teltaren.android.qtapplib.bean;

/**
 * The app info handed to web pages through the JS bridge, as JSON.
 */
public class AppInfoBeanForWebView {

    private String appVersion;
    private int buildNo;
    private String appName;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBuildNo(int buildNo) {
        this.buildNo = buildNo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
