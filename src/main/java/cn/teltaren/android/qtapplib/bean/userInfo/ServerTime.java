package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * The server clock, in milliseconds as a decimal string.
 */
public class ServerTime {

    private String systemCurrTime;

    public String getSystemCurrTime() {
        return systemCurrTime;
    }
}
