package cn.teltaren.android.qtapplib.http.upDownLoad;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the upload through a ProgressListener as the bytes are
 * written. A null body is sent as an empty one; a null listener reports nothing.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody == null ? null : requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody == null ? 0 : requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (requestBody == null) {
            return;
        }
        // The counting sink must be flushed here, because the caller only flushes its own sink.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink, contentLength()));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
        if (progressListener != null) {
            progressListener.update(0, contentLength(), true, false);
        }
    }

    private final class CountingSink extends ForwardingSink {

        private final long contentLength;
        private boolean first = true;

        CountingSink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            if (progressListener != null && byteCount > 0) {
                progressListener.update(byteCount, contentLength, false, first);
                first = false;
            }
        }
    }
}
