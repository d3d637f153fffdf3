package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * One entry of the user's gold coin record.
 */
public class GoldLogsBean {

    private String payId;
    /**
     * Time of the entry in milliseconds.
     */
    private long payTime;
    /**
     * 1 coins gained, 2 coins spent.
     */
    private int payType;
    /**
     * Number of coins, as text.
     */
    private String coins;
    /**
     * What the coins were gained or spent for.
     */
    private String payInfo;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
