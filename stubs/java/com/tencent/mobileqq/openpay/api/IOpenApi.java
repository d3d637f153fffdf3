// Stand-in for the QQ wallet SDK's API handle (billing: no QQ app is installed, so nothing is paid).
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    /** False: the request reaches no QQ app, so the order stays unpaid. */
    boolean execApi(PayApi api);
}
