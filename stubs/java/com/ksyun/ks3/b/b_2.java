// Stand-in for the KS3 SDK's service error (obfuscated name kept): the status code, body and cause of a failed request.
package com.ksyun.ks3.b;

public class b_2 {

    private final int statusCode;
    private final byte[] body;
    private final Throwable cause;

    public b_2(int statusCode, byte[] body, Throwable cause) {
        this.statusCode = statusCode;
        this.body = body;
        this.cause = cause;
    }
}
