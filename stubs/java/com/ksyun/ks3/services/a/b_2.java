// Stand-in for the KS3 SDK's upload listener (obfuscated name kept as its callers use it): start, progress, success (the object's URL), error.
package com.ksyun.ks3.services.a;

import app.upload.UploadError;
import app.upload.UploadRecord;

public abstract class b_2 {

    /** The upload of the key (of the given upload type) is about to start. */
    public void a(String type, String key) {
    }

    /** Success: the URL of the stored object. */
    public abstract void a(String url);

    /** Progress: bytes sent (deal) of total. */
    public abstract void a(UploadRecord record);

    public abstract void a(UploadError error);

    public abstract void a();

    public abstract void b();
}
