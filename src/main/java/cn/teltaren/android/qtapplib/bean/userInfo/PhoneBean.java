package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * The server's answer to "is this phone number registered": isExist is 0 when the number is
 * free, otherwise it already belongs to an account.
 */
public class PhoneBean {

    public int isExist;
}
