package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * One entry of the user's recharge and refund record.
 */
public class PayLogsBean {

    private String payId;
    /**
     * Time of the payment in milliseconds.
     */
    private long payTime;
    /**
     * 1 recharge, 2 refund.
     */
    private int payType;
    /**
     * Amount in yuan, as text.
     */
    private String price;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
