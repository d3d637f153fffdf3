package cn.thinkjoy.common.protocol;

import cn.thinkjoy.common.utils.StyleEnum;

import java.io.Serializable;

/**
 * Request envelope. Gson serialises the fields as they are named here: style says how data is
 * carried, data holds the business request.
 */
public class RequestT<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private StyleEnum style;
    private T data;

    public RequestT() {
    }

    public RequestT(StyleEnum style, T data) {
        this.style = style;
        this.data = data;
    }

    public StyleEnum getStyle() {
        return style;
    }

    public void setStyle(StyleEnum style) {
        this.style = style;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
