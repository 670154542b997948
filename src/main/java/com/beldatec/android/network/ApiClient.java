package com.beldatec.android.network;

import b.ab;
import b.ac;
import b.ad;
import b.e;
import b.f;
import b.w;
import b.y;

import com.beldatec.android.ZYBApplication;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 网络请求
 */
public class ApiClient {

    private y httpClient = null;//请求客户端
    private ab.a_2 requestBuilder = null;//请求构建者
    public static final w jsonType = w.a("application/json; charset=utf-8");

    /**
     * Headers are read once here, so the IP address and network type describe the moment this
     * client was built, not each request. The three timeouts below are 10, 10 and 30 seconds.
     */
    public ApiClient() {
        requestBuilder = new ab.a_2();
        // 设置统一的请求头部参数
        requestBuilder.b("sys_ip", NetworkUtils.getIpAddress(ZYBApplication.appContext))
                .b("sys_userid", CommonUtils.getVersionName(ZYBApplication.appContext))
                .b("sys_type", "android")
                .b("sys_version", CommonUtils.getVersionName(ZYBApplication.appContext))
                .b("sys_network", NetworkUtils.getNetworkType(ZYBApplication.appContext));
        // 超时时间（秒）
        httpClient = new y.a_2()
                .a(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .c();
    }
    // 返回封装后的Response
    public interface ApiCallback {
        void onSuccess(e call, String res);
        void onFailure(String code, String msg);
    }
    /**
     * 发送请求，res_code 为 200 时回调 onSuccess，否则回调 onFailure
     * @param callback 结果回调
     */
    public void postRequest(final ApiCallback callback) {
        // The builder is shared by every call, so the URL, the body and any header added by
        // putHeader stay in place for later requests.
        ab req = requestBuilder.d();
        httpClient.a(req).a(new f() {
            @Override
            public void a(e call, IOException e) {
                // Transport errors and parse errors both report code "-1".
                callback.onFailure("-1","获取数据失败");
            }

            @Override
            public void a(e call, ad response) {
                try {
                    String body = response.h().g();
                    JSONObject object = new JSONObject(body);
                    // optInt also accepts "200" sent as a string. A missing res_code reads as 0
                    // and goes to onFailure with an empty code.
                    if (object.optInt("res_code") == 200) {
                        callback.onSuccess(call, body);
                    } else {
                        callback.onFailure(object.optString("res_code"), object.optString("res_msg"));
                    }
                } catch (Exception e) {
                    // An exception thrown inside onSuccess is caught here too, so onFailure can
                    // run after onSuccess.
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
        // requestBuilder is assigned in the constructor and never cleared, so this check always
        // passes.
        if (requestBuilder != null) {
            requestBuilder.a(url);
        }
    }
    /**
     * setJsonBody
     * @param jsonBody JSON 请求体
     */
    public void setJsonBody(String jsonBody) {
        requestBuilder.a(ac.a(jsonType, jsonBody));
    }

    /**
     * add a header
     * @param name 头部名称
     * @param value 头部值
     */
    public void putHeader(String name,String value) {
        // Headers pile up on the shared builder and are never removed after a request.
        requestBuilder.b(name,value);
    }

}
