/*
 * Sends a JSON string as an HTTP POST body through one shared OkHttp client and returns the reply
 * body bytes, or null when the status is not successful or anything is thrown.
 */
package cn.teltaren.android.qtapplib.report.qfdReport;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public final class HttpPoster
{

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static OkHttpClient client;

    public static byte[] post(String url, String json)
    {
        byte result[] = null;
        // The client is built on the first call and reused by every later call.
        if (client == null) {
            client = new OkHttpClient();
        }

        RequestBody requestBody = RequestBody.create(JSON_TYPE, json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                result = response.body().bytes();
            } else {
                // The unread body is closed before returning null, which releases the response.
                response.body().close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

}
