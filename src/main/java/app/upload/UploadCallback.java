/*
 * Turns raw HTTP results into the abstract callbacks: a response body becomes the text passed to
 * onSuccess, and an exception is mapped to an UploadError. A cancelled request fires no callback
 * at all.
 */
package app.upload;

import com.ksyun.ks3.b.b_2;
import com.squareup.okhttp.Headers;

import java.io.IOException;
import java.net.UnknownHostException;

public abstract class UploadCallback {

    public abstract void onStart();
    public abstract void onError(UploadError pError );
    public abstract void onStatus(UploadRecord record);
    public abstract void onSuccess(String url);
    public abstract void onFinish();


    public void onResponse(int statusCode, Headers headers, byte[] responseBody) {
        // Decodes the body with the platform default charset.
        onSuccess(new String(responseBody));
    }

    public void onException(int statusCode, Headers headers, byte[] responseBody, Throwable error) {
        // Checked first because UnknownHostException is an IOException and would otherwise reach
        // the later branches.
        if( error instanceof UnknownHostException) {
            onError(UploadError.NETWORK_DISCONNECTED);
        } else if(error instanceof IOException && "Canceled".equals(error.getMessage())){
            // cancelled request, nothing to report
        } else  if ( statusCode > 0) {
            // KS3 error
            new b_2(statusCode, responseBody, error);
            // Any remaining failure with a positive status maps here, while a status of 0 or less
            // maps to UNKNOWN.
            onError(UploadError.KS_INTERNAL_ERROR);
        } else {
            // unexpected error
            onError(UploadError.UNKNOWN);
        }
    }
}
