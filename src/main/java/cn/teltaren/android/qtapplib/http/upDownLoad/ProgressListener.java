package cn.teltaren.android.qtapplib.http.upDownLoad;

/**
 * Progress of one request or response body while it is transferred. Called on the OkHttp thread
 * doing the transfer.
 */
public interface ProgressListener {

    /**
     * @param bytesRead     bytes moved since the previous call (not a running total); 0 in the
     *                      final call
     * @param contentLength total length of the body, or -1 when unknown
     * @param done          true in the final call, once the whole body has gone through
     * @param isFirst       true in the first call of this body
     */
    void update(long bytesRead, long contentLength, boolean done, boolean isFirst);
}
