// Stand-in for the QQ wallet SDK's pay request (billing: nothing is ever paid through it).
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /** True when the fields a wallet request needs are all set. */
    public boolean checkParams() {
        return appId != null && tokenId != null && nonce != null && bargainorId != null && sig != null
                && sigType != null && timeStamp > 0;
    }
}
