package cn.teltaren.android.qtapplib.http.upDownLoad;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports the download through a ProgressListener while the caller
 * reads it. The final call (done) comes when the body is read to its end.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {
        // One wrapped source per body, as the body may only be read once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new CountingSource(responseBody.source(), contentLength()));
        }
        return bufferedSource;
    }

    private final class CountingSource extends ForwardingSource {

        private final long contentLength;
        private boolean first = true;
        private boolean finished;

        CountingSource(Source delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            if (progressListener != null && !finished) {
                // -1 marks the end of the body: it is reported once, as the done call.
                if (bytesRead == -1) {
                    finished = true;
                    progressListener.update(0, contentLength, true, first);
                } else if (bytesRead > 0) {
                    progressListener.update(bytesRead, contentLength, false, first);
                }
                first = false;
            }
            return bytesRead;
        }
    }
}
