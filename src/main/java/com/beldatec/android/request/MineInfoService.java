/*
 * A singleton EventBus subscriber that fetches the signed-in user's profile. It parses the profile
 * with Gson and copies it into a local row keyed by userId. It updates that row when one exists
 * and inserts it otherwise, and only then posts the success event. A parse or database exception
 * becomes a failure event with code "-1", and transport failures pass through unchanged.
 */
package com.beldatec.android.request;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.event.MineEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Like the banner service, its handler uses the onEventBackgroundThread convention, so the
 * database write runs off the posting thread.
 */
public class MineInfoService extends EventBusSubscriber {

    private static MineInfoService instance;

    private MineInfoService() {
    }

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static MineInfoService getInstance() {
        if (instance == null) {
            instance = new MineInfoService();
        }
        return instance;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Handles ReqMineInfoEvent with a POST signed over the token alone. The result reaches callers
     * only as a posted event.
     */
    public void onEventBackgroundThread(final MineEvent.ReqMineInfoEvent event) {
        ApiClient api = new ApiClient();
        api.setUrl(ApiEndpoints.GET_USER_INFO_URL);
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("sign", SignUtils.buildSign(params));
        api.setJsonBody(new Gson().toJson(params));
        api.postRequest(new ApiClient.ApiCallback() {
            // A null "data" object makes dataObj.toString() throw, and so does a null userInfo at
            // the DAO line. Both reach the catch and post a failure.
            @Override
            public void onSuccess(okhttp3.Call httpCall, String response) {
                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject dataObj = rootObj.optJSONObject("data");
                    MineEvent.ReqMineInfoSucEvent e = new MineEvent.ReqMineInfoSucEvent();
                    e.user = new Gson().fromJson(dataObj.toString(), User.class);
                    UserInfoDao dao = new UserInfoDao(e.user.userInfo.userId);
                    // The query result only decides between update and insert; its rows are not
                    // otherwise read.
                    List<User> list = dao.query(null, "userId" + "=?", new String[]{e.user.userInfo.userId}, null, null, null);
                    // Column names do not always match field names: followCount takes atCount,
                    // provience takes provienceId, city takes cityId and district takes areaId.
                    ContentValues values = new ContentValues();
                    values.put("userId", e.user.userInfo.userId);
                    values.put("token", e.user.token);
                    values.put("email", e.user.email);
                    values.put("mobile", e.user.mobile);
                    values.put("nickName", e.user.nickName);
                    values.put("realName", e.user.userInfo.realName);
                    values.put("sex", e.user.userInfo.sex);
                    values.put("birthday", e.user.userInfo.birthday);
                    values.put("description", e.user.userInfo.description);
                    values.put("company", e.user.userInfo.company);
                    values.put("provience", e.user.userInfo.provienceId);
                    values.put("city", e.user.userInfo.cityId);
                    values.put("district", e.user.userInfo.areaId);
                    values.put("interest", e.user.userInfo.interest);
                    values.put("age", e.user.userInfo.age);
                    values.put("fansCount", e.user.userInfo.fansCount);
                    values.put("followCount", e.user.userInfo.atCount);
                    values.put("mobileVerified", e.user.isMobileVerified);
                    values.put("emailVerified", e.user.isEmailVerified);
                    values.put("activated", e.user.isActivated);
                    values.put("rank", e.user.rank);
                    values.put("experience", e.user.experience);
                    values.put("reputation", e.user.reputation);
                    values.put("score", e.user.score);
                    values.put("sPhoto", e.user.sPhoto);
                    values.put("mPhoto", e.user.mPhoto);
                    values.put("lPhoto", e.user.lPhoto);
                    values.put("certifyCode", e.user.certifyCode);
                    values.put("regTime", e.user.regTime);
                    values.put("lastLoginTime", e.user.lastLoginTime);
                    values.put("lastLoginIp", e.user.lastLoginIp);
                    values.put("amt", e.user.amt);
                    // Any existing row for the userId is overwritten in full; otherwise a new row
                    // is inserted, so a user's profile is never inserted twice through this path.
                    if (list != null && list.size() > 0) {
                        dao.update(values, new StringBuilder().append("userId").append("=?").toString(), new String[]{e.user.userInfo.userId});
                    } else {
                        dao.insert(values);
                    }
                    // Posting comes after the write, so subscribers see the success only once the
                    // local row is stored. A database exception lands in the catch and posts a
                    // failure instead.
                    EventBus.getDefault().post(e);
                } catch (Exception ex) {
                    // The message here is fixed and the exception is dropped, so a database error
                    // and a JSON error look the same to subscribers.
                    MineEvent.ReqMineInfoFailEvent e = new MineEvent.ReqMineInfoFailEvent();
                    e.res_code = "-1";
                    e.res_msg = "数据解析失败";
                    EventBus.getDefault().post(e);
                }
            }

            // Transport failures forward the client's code and message without touching the
            // database.
            @Override
            public void onFailure(String response_code, String response_msg) {
                MineEvent.ReqMineInfoFailEvent e = new MineEvent.ReqMineInfoFailEvent();
                e.res_code = response_code;
                e.res_msg = response_msg;
                EventBus.getDefault().post(e);
            }
        });
    }
}
