/*
 * Receives push broadcasts from the Getui SDK and branches on the integer "action" extra. Payload
 * messages are acknowledged, appended to a shared static log and forwarded to a
 * UmengMessageHandler. Client-id, online-state and set-tag results are logged. Payloads are
 * forwarded only after setUpUMengMsgExtraImpl has created the handler; before that they are just
 * recorded.
 */
package cn.teltaren.android.qtapplib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.teltaren.android.qtapplib.impl.UmengMessageHandler;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.igexin.sdk.PushManager;

public class PushDemoReceiver extends BroadcastReceiver {
    /**
     * 保存收到的透传数据
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Set only by setUpUMengMsgExtraImpl; while null, received payloads are still logged and
     * appended but not handled.
     */
    private UmengMessageHandler mImpl;
    private Handler mHandler;

    /**
     * Replaces any earlier handler with one built from the given context and Handler, then has it
     * refresh open-class messages straight away.
     */
    public void setUpUMengMsgExtraImpl(Context ctx, Handler handler) {
        mHandler = handler;
        mImpl = new UmengMessageHandler(ctx, mHandler);
        mImpl.refreshOpenClassMessages();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        DebugUtils.printLogD("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // The action codes are read from the SDK's extras: 10001 carries a payload, 10002 the
        // client id, 10007 the online state and 10009 a set-tag result; any other action is
        // ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback call with code 90001 is made before the payload is checked, so a
                // receipt is sent even when no payload bytes arrived.
                DebugUtils.printLogD("GetuiSdkDemo", "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    // Each payload is followed by a newline, so the static builder gains one line
                    // per message and is shared by every receiver instance in the process.
                    payloadData.append(data);
                    payloadData.append("\n");

                    if (mImpl != null) {
                        mImpl.handlePushMessage(data);
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                DebugUtils.printLogD("GetuiSdkDemo", "rec get cid = " + cid);
                Log.d("GetuiSdkDemo", "rec get cid = " + cid);
                break;

            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                DebugUtils.printLogD("GetuiSdkDemo", "rec online = " + online);
                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");  //如果code等于0,则代表成功
                DebugUtils.printLogD("GetuiSdkDemo", "rec set tag ret  =" + code);
                // Starting from the unknown-error text means codes missing from the table below
                // give the same message as 20005; code 0 means success.
                String msg = "设置标签失败, 未知异常";
                switch (Integer.valueOf(code)) {
                    case 0:
                        msg = "设置标签成功";
                        break;
                    case 20001:
                        msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;
                    case 20002:
                        msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        msg = "设置标签失败, 标签重复";
                        break;
                    case 20004:
                        msg = "设置标签失败, 服务未初始化成功";
                        break;
                    case 20005:
                        msg = "设置标签失败, 未知异常";
                        break;
                    case 20006:
                        msg = "设置标签失败, tag 为空";
                        break;
                    case 20008:
                        msg = "还未登陆成功";
                        break;
                    case 20009:
                        msg = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20010:
                        msg = "已存 tag 超过限制";
                        break;
                    default:
                        break;
                }
                // Both the raw code and the mapped message are only logged; nothing is returned or
                // shown to the user.
                DebugUtils.printLogD("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                DebugUtils.printLogD("GetuiSdkDemo", "settag result sn = " + msg);
                break;

            default:
                break;
        }
    }
}
