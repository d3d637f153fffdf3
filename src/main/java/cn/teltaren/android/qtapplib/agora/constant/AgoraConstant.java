/*
 * Static Agora settings; MediaController reads appId when creating the engine.
 */
package cn.teltaren.android.qtapplib.agora.constant;

public class AgoraConstant {
    public static String appId = "YOUR_AGORA_APP_ID";
    public static String appCertificate = "YOUR_AGORA_APP_CERTIFICATE";
    public static int TeacherUid = 123456;
}
