/*
 * Reports the user's account: cash balance, coin count, the rate between coins and money, and a
 * text about coins. A caller doing arithmetic with these values must cope with null or non-numeric
 * text before converting.
 */
package cn.teltaren.android.qtapplib.http.api.response.balance;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 账户余额；金额以字符串返回，由调用方解析
 */
public class MyBalanceResp extends BaseResp {
    /** 余额（元） */
    private String balance;
    /** 金币数 */
    private String coins;
    /** 金币兑换比例 */
    private String coinExchange;
    /** 金币说明 */
    private String desc;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getCoinExchange() {
        return coinExchange;
    }

    public void setCoinExchange(String coinExchange) {
        this.coinExchange = coinExchange;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
