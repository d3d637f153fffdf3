package cn.thinkjoy.common.utils;

/**
 * Return codes of the response envelope. Callers compare getValue() with ResponseT.getRtnCode().
 */
public enum RtnCodeEnum {
    /** 请求成功 */
    SUCCESS("0000000");

    private final String value;

    RtnCodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
