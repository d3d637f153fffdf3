/*
 * Request body for a version check that carries the app channel, read from the application's
 * UMENG_CHANNEL metadata through ReportHelper when the object is built; the setter can replace it.
 */
package cn.teltaren.android.qtapplib.http.api.request.baseData;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.report.ReportHelper;

/**
 * 检查版本请求Bean
 */

public class CheckNewVersionReq extends BaseReq{
    private String appChannel = ReportHelper.getChannelMeta(BaseApplication.getInstance().getApplicationContext(),"UMENG_CHANNEL");//应用渠道

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }


}
