// Stand-in for the Agora signalling AgoraAPIOnlySignal class: the signalling calls (login, channels, messages, user attributes); NativeAgoraAPI implements them in process.
package io.agora;

/**
 * Every call returns at once; its outcome arrives later on the callback set with callbackSet.
 */
public abstract class AgoraAPIOnlySignal {

    public abstract void callbackSet(NativeAgoraAPI.CallBack callback);

    /**
     * Logs in as account. A uid of 0 gets one assigned, reported in onLoginSuccess.
     */
    public abstract void login(String appId, String account, String token, int uid, String deviceID);

    public abstract void logout();

    /**
     * 1 while logged in, else 0.
     */
    public abstract int isOnline();

    public abstract void channelJoin(String channelID);

    public abstract void channelLeave(String channelID);

    public abstract void messageChannelSend(String channelID, String msg, String msgID);

    public abstract void messageInstantSend(String account, int uid, String msg, String msgID);

    /**
     * Sets one of this user's attributes; a null value removes it.
     */
    public abstract void setAttr(String name, String value);

    /**
     * Reports all attributes of account in onUserAttrAllResult, as a JSON object of strings.
     */
    public abstract void getUserAttrAll(String account);
}
