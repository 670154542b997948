/*
 * Sends a JSON POST with OkHttp and reports the outcome through ApiCallback based on the res_code
 * in the reply. Creating an instance fixes the common sys_* headers and the timeouts. The caller
 * then sets the URL and JSON body, may add headers, and finally calls postRequest; all of these
 * write into one shared Request.Builder.
 */
package com.beldatec.android.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.beldatec.android.ZYBApplication;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 网络请求
 */
public class ApiClient {

    private OkHttpClient httpClient = null;//请求客户端
    private Request.Builder requestBuilder = null;//请求构建者
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public ApiClient() {
        // Header values are read once here, so an instance created before the user id changes
        // keeps sending the earlier sys_userid.
        requestBuilder = new Request.Builder();
        // 设置统一的请求头部参数
        requestBuilder.addHeader("sys_ip", NetworkUtils.getIpAddress(ZYBApplication.appContext))
                .addHeader("sys_userid", AppHelper.getUserId(ZYBApplication.appContext))
                .addHeader("sys_type", "android")
                .addHeader("sys_version", CommonUtils.getVersionName(ZYBApplication.appContext))
                .addHeader("sys_network", NetworkUtils.getNetworkType(ZYBApplication.appContext));
        // 超时时间（秒）
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
    // 返回封装后的Response
    public interface ApiCallback {
        void onSuccess(Call call, String res);
        void onFailure(String code, String msg);
    }
    /**
     * 发送请求，res_code 为 200 时回调 onSuccess，否则回调 onFailure
     * @param callback 结果回调
     */
    public void postRequest(final ApiCallback callback) {
        // Uses whatever URL, body and headers the builder holds now; if setUrl was never called,
        // OkHttp throws here on the calling thread.
        Request req = requestBuilder.build();
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("-1","获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    JSONObject object = new JSONObject(body);
                    // optInt yields 0 for a missing or non-numeric res_code, so such a reply goes
                    // to onFailure with whatever res_code and res_msg hold, possibly empty
                    // strings.
                    if (object.optInt("res_code") == 200) {
                        callback.onSuccess(call, body);
                    } else {
                        callback.onFailure(object.optString("res_code"), object.optString("res_msg"));
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object lands here and is reported with the same -1
                    // code as a network error.
                    callback.onFailure("-1","获取数据失败");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * setUrl
     * @param url 请求地址
     */
    public void setUrl(String url) {
        if (requestBuilder != null) {
            requestBuilder.url(url);
        }
    }
    /**
     * setJsonBody
     * @param jsonBody JSON 请求体
     */
    public void setJsonBody(String jsonBody) {
        // Makes the request a POST; without this call the builder defaults to GET.
        requestBuilder.post(RequestBody.create(jsonType, jsonBody));
    }

    /**
     * add a header
     * @param name 头部名称
     * @param value 头部值
     */
    public void putHeader(String name,String value) {
        requestBuilder.addHeader(name,value);
    }

}
