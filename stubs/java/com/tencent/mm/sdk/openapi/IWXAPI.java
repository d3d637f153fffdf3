// Stand-in for the WeChat SDK's API handle (billing: no WeChat app is reached, so no request is sent and nothing is paid).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** False: the request reaches no WeChat app, so the order stays unpaid. */
    boolean sendReq(PayReq req);
}
