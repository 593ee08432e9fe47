/*
 * Sends form-encoded POST requests with OkHttp and hands the body text or the failure to a
 * listener on the main thread. The client and the main-looper Handler are static and shared by
 * every instance, while each instance holds its own listener. post returns at once, and the
 * network callback runs on an OkHttp thread. Both the success and failure paths post to the main
 * looper before touching the listener.
 */
package android.daqsoft.com.xz_gps_gd.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @类名：WebService
 * @描述：网络请求，结果回到主线程
 */
public class WebService {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private HttpResponseListener listener;

    public interface HttpResponseListener {
        void onResult(String result);

        void onError(Call call, Exception e);
    }

    public WebService(HttpResponseListener listener) {
        this.listener = listener;
    }

    // 表单提交
    public void post(String url, HashMap<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        // Each map entry becomes one form field, and an empty map posts an empty form.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx replies become an IOException so they reach onError like a transport
                    // failure; for example, a 500 reply gives "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on the background thread before posting, so only the
                    // finished string crosses to the main thread.
                    final String result = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (IOException e) {
                    error(call, e);
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        });
    }

    // GEO-APL 版本更新
    public void postGeoAPL(String url, HashMap<String, String> map) {
        // Sends the map exactly as post does, with the same listener and threading.
        post(url, map);
    }

    /**
     * Shared by onFailure and onResponse so that every error is reported on the main thread.
     */
    private void error(final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(call, e);
            }
        });
    }
}
