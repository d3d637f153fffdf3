package cn.teltaren.android.qtapplib.http.api.request;

import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.utils.StyleEnum;

/**
 * The app's request envelope. It extends the raw RequestT on purpose: callers pass it where the
 * Retrofit interfaces declare RequestT of another body type (for example getNotice, which
 * declares RequestT<CheckNewVersionResp> but is sent a CheckNewVersionReq), and gson serialises
 * the runtime body either way.
 */
@SuppressWarnings("rawtypes")
public class BaseRequestT<T> extends RequestT {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public BaseRequestT(StyleEnum style, T data) {
        super(style, data);
    }

    /**
     * Without a style; gson then leaves the style out of the body.
     */
    @SuppressWarnings("unchecked")
    public BaseRequestT(T data) {
        super(null, data);
    }
}
