/*
 * Sends a form-encoded POST with OkHttp and delivers either the response body or the transport
 * error through HttpResponseCallback. The call is asynchronous: doPostFormData returns right after
 * queuing the request, and the callback runs later on an OkHttp background thread.
 */
package com.jalvazo.uniplugin.honor;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    String TAG = "HttpUtils";
    public static String doPostFormData(String url, Map<String, String> params, HttpResponseCallback callback) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // 使用 FormBody.Builder 构建 POST 请求的表单数据
        FormBody.Builder formBuilder = new FormBody.Builder();
        for(Map.Entry<String,String> entry : params.entrySet()){
            formBuilder.add(entry.getKey(),entry.getValue());
            Log.e("doPostFormData", "entry.getKey()"+entry.getKey());
        }

        // 构建请求对象，并将表单数据作为请求体
        FormBody requestBody = formBuilder.build();
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);

        Request request = builder.build();
        // 发送请求并异步获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("okhttp", "onFailure: "+e.getMessage() );
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body string goes to onSuccess whatever the HTTP status is. Callers must
                // judge success from the body itself, as getAccessToken does with its status
                // field.
                String result = response.body().string();
                Log.e("okhttp", "onResponse: "+response.code() );
                callback.onSuccess(result);
            }
        });
        // Always an empty string; the real result arrives only in the callback.
        return "";
    }

    public interface HttpResponseCallback {
        void onSuccess(String result);

        void onError(IOException e);
    }
}
