/*
 * Gathers device, package and network details into static fields at startup and keeps per-user
 * values (user id, token, guide state, location) in the "applicationInfo" shared preferences file.
 * It also resolves dictionary codes and names from two sources: a JSON list read through
 * ServerRequireDao, and rows queried through DictionariesDao. A greenDAO-backed loader goes
 * through the DatabaseManager singleton. init must run before the static device fields hold
 * anything, while the preference and dictionary helpers read ZYBApplication.appContext directly
 * and do not depend on init.
 */
package com.beldatec.android.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.ZYBApplication;
import com.beldatec.android.bean.Dictionarie;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.greendao.gen.DaoSession;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHelper {

    /**
     * Assigned only by init; it stays null until init has run.
     */
    public static Context context;

    /**
     * These fields are filled by init and keep their Java defaults (null or 0) until it runs, or
     * when an exception stops init before it reaches them.
     */
    public static String versionName;
    public static int versionCode;
    public static int screenWidth;
    public static int screenHeight;
    public static String deviceInfo;
    public static String processName;
    public static String macAddress; //mac地址
    public static String ipAddress; //ip地址
    public static String appLabel;

    /**
     * Starts as an empty string and is replaced by PackageInfo.packageName once init gets that
     * far.
     */
    public static String packageName = "";
    /**
     * Evaluated once, when the class loads: the external storage root path followed by "/zyb".
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/zyb";

    /**
     * 服务器环境：测试服，正式服
     */
    public enum ServerEnv {
        TEST, //测试服
        ONLINE //正式服
    }


    /**
     * Steps run in order inside a single try, and any exception is swallowed. If the package
     * lookup fails, the version and Wi-Fi fields keep their earlier values, while the screen size
     * and process name are already set.
     */
    public void init(Context applicationContext) {
        try {
            context = applicationContext;

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            processName = getProcessName();

            // The package manager comes from ZYBApplication.appContext, but the package name it is
            // asked about comes from the context passed in.
            PackageManager pkManager = ZYBApplication.appContext.getPackageManager();
            PackageInfo packageInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

            WifiManager wifiManager = (WifiManager) ZYBApplication.appContext.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                    // WifiInfo gives the IPv4 address as an int with the first octet in the lowest
                    // byte, so ipToString reads the bytes from low to high.
                    ipAddress = ipToString(wifiInfo.getIpAddress());
                }
            }
        } catch (Exception e) {
        }

    }

    private String ipToString(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * Finds this process's name by scanning the running app processes for an entry whose pid
     * equals Process.myPid().
     */
    private static String getProcessName() {
        ActivityManager activityManager = (ActivityManager) ZYBApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses != null) {
                int currentPid = android.os.Process.myPid();

                for (int index = 0; index < appProcesses.size(); index++) {
                    if (appProcesses.get(index).pid == currentPid) {
                        return appProcesses.get(index).processName;
                    }
                }
            }
        }
        // Reached when there is no activity manager, the process list is null, or no entry matches
        // the current pid.
        return "";
    }

    /**
     * Every preference helper here uses ZYBApplication.appContext and the "applicationInfo" file.
     * Reads return "" when the key has never been written.
     */
    public static String getUserId(Context ctx) {
        SharedPreferences sp = ZYBApplication.appContext.getSharedPreferences(
                "applicationInfo", Context.MODE_PRIVATE);
        return sp.getString("userId", "");
    }

    public static String getToken(Context ctx) {
        SharedPreferences sp = ZYBApplication.appContext.getSharedPreferences(
                "applicationInfo", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    /**
     * commit writes synchronously, so a getUserId call made afterwards sees the new value.
     */
    public static void setUserId(Context ctx, String userId) {
        ZYBApplication.appContext.getSharedPreferences("applicationInfo",
                Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
    }

    public static void setToken(Context ctx, String token) {
        ZYBApplication.appContext.getSharedPreferences("applicationInfo",
                Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /**
     * 保存引导页状态
     *
     * @param ctx
     * @param guideState
     */
    public static void setGuideState(Context ctx, String guideState) {
        ZYBApplication.appContext.getSharedPreferences("applicationInfo",
                Context.MODE_PRIVATE).edit().putString("guideState", guideState).commit();
    }

    /**
     * 获取引导页状态
     *
     * @param ctx
     * @return
     */
    public static String getGuideState(Context ctx) {
        SharedPreferences sp = ZYBApplication.appContext.getSharedPreferences(
                "applicationInfo", Context.MODE_PRIVATE);
        return sp.getString("guideState", "");
    }

    /**
     * Both coordinates are stored as strings and written in one commit, so they are saved
     * together.
     */
    public static void saveLocation(String latitude, String longitude) {
        SharedPreferences preferences = ZYBApplication.appContext.getSharedPreferences(
                "applicationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("longitude", longitude);
        editor.putString("latitude", latitude);
        editor.commit();
    }

    /**
     * The returned map always holds both "latitude" and "longitude" keys, each set to "" if
     * saveLocation has never been called.
     */
    public static Map<String, String> getLocation() {
        Map<String, String> locations = new HashMap<>();
        SharedPreferences preferences = ZYBApplication.appContext.getSharedPreferences(
                "applicationInfo", Context.MODE_PRIVATE);
        String latitude = preferences.getString("latitude", "");
        String longitude = preferences.getString("longitude", "");
        locations.put("latitude", latitude);
        locations.put("longitude", longitude);

        return locations;
    }

    /**
     * 根据字典编码找字典名称
     *
     * @param dictCode
     * @return
     */
    public static String getDictNameByCode(String dictCode) {
        // Returns "" when there is no match or the read fails. The JSON list is read and parsed
        // again on every call.
        String result = "";
        try {
            ServerRequireDao dao = new ServerRequireDao("");
            String dictionaryJson = dao.readFile("ServerRequire");
            Gson gson = new Gson();
            // Gson returns null for null JSON input, and the next check allows for that.
            List<Dictionaries> dictInfo = gson.fromJson(dictionaryJson, new TypeToken<List<Dictionaries>>() {
            }.getType());
            if (dictInfo != null && dictInfo.size() > 0) {
                for (Dictionaries item : dictInfo) {
                    // TextUtils.equals treats two nulls as equal, so a null dictCode matches the
                    // first item whose dictCode is null. The first match wins.
                    if (TextUtils.equals(dictCode, item.dictCode)) {
                        result = item.dictName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse error is printed, and the method then returns the initial "".
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据字典名找字典编码
     *
     * @param dictName
     * @return
     */
    public static String getDictCodeByName(String dictName) {
        // The reverse of getDictNameByCode: matches on dictName and returns the dictCode of the
        // first equal item, or "".
        String result = "";
        try {
            ServerRequireDao dao = new ServerRequireDao("");
            String dictionaryJson = dao.readFile("ServerRequire");
            Gson gson = new Gson();
            List<Dictionaries> dictInfo = gson.fromJson(dictionaryJson, new TypeToken<List<Dictionaries>>() {
            }.getType());
            if (dictInfo != null && dictInfo.size() > 0) {
                for (Dictionaries item : dictInfo) {
                    if (TextUtils.equals(dictName, item.dictName)) {
                        result = item.dictCode;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据字典类型和字典代码找字典名称
     *
     * @param dictCode
     * @return
     */
    public static String getDictNameFromDb(final String dictCode) {
        // An empty or null code returns at once, before any database query runs.
        if (TextUtils.isEmpty(dictCode))return "";
        final StringBuilder builder = new StringBuilder();
        try {
            // The table name "dictionaries" makes toDictionaries skip the dictValue column, which
            // is absent from the requested columns.
            DictionariesDao dao = new DictionariesDao("", "dictionaries");
            String[] columns = {"userId", "token", "id", "dictName", "dictCode", "pid", "level", "status", "hasChild", "seq","dictionaries_type"};
            List<Dictionaries> dictionariesList = dao.query(columns,
                    "dictionaries_type=?",
                    new String[]{"015"}, null, null, null);
            // Observable.from emits on the subscribing thread when no scheduler is given, so the
            // builder is complete before the return. Every matching row is appended: two rows with
            // the given code named "A" and "B" give "AB".
            Observable.from(dictionariesList).filter(new Func1<Dictionaries, Boolean>() {
                @Override
                public Boolean call(Dictionaries dictionaries) {
                    return TextUtils.equals(dictionaries.dictCode, dictCode);
                }
            }).subscribe(new Action1() {

                @Override
                public void call(Object dictionaries) {
                    appendDictName(((Dictionaries) dictionaries));
                }

                public void appendDictName(Dictionaries dictionaries) {
                    builder.append(dictionaries.dictName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 根据字典类型和字典代码,判断存不存在
     *
     * @param dictType 字典类型
     * @param dictCode 字典代码
     * @return
     */
    public static boolean hasDictCode(String dictCode,String dictType) {
        // The code comes first and the type second, the reverse of the javadoc order. Returns
        // false when the query returns null, when nothing matches, or when an exception is caught.
        boolean isExist = false;
        try {
            DictionariesDao dao = new DictionariesDao("", "dictionaries");
            String[] columns = {"userId", "token", "id", "dictName", "dictCode", "pid", "level", "status", "hasChild", "seq","dictionaries_type"};
            List<Dictionaries> dictionariesList = dao.query(columns,
                    "dictionaries_type=?",
                    new String[]{dictType}, null, null, null);
            if (dictionariesList != null) {
                    for (Dictionaries item: dictionariesList){
                        if (TextUtils.equals(item.dictCode, dictCode)){
                            isExist =  true;
                            break;
                        }
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 根据字典编码找字典名称
     *
     * @param dictCode
     * @return
     */
    public static String findDictNameByCode(String dictCode) {
        String result = "";
        try {
            // An empty code returns "" without reading the file.
            if (TextUtils.isEmpty(dictCode)) {
                return result;
            }
            ServerRequireDao dao = new ServerRequireDao("");
            String dictionaryJson = dao.readFile("ServerRequire");
            Gson gson = new Gson();
            List<Dictionaries> dictInfo = gson.fromJson(dictionaryJson, new TypeToken<List<Dictionaries>>() {
            }.getType());
            // There is no null check on the parsed list here. When the JSON is null, the resulting
            // NullPointerException is caught below and "" is returned.
            for (Dictionaries item : dictInfo) {
                if (TextUtils.equals(item.dictCode, dictCode)) {
                    result = item.dictName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Maps "0" to not certified, "1" to under review, "2" to certification failed and "3" to
     * certified. Any other value, null or empty input returns "".
     */
    public static String getCertifyStatusText(String certifyStatus) {
        String certifyText = "";
        if (!TextUtils.isEmpty(certifyStatus)) {
            if (certifyStatus.equals("0")) {
                certifyText = "未认证";
            } else if (certifyStatus.equals("1")) {
                certifyText = "审核中";
            } else if (certifyStatus.equals("2")) {
                certifyText = "认证失败";
            } else if (certifyStatus.equals("3")) {
                certifyText = "已认证";
            }
        }
        return certifyText;
    }


    /**
     * 加载所有字典
     *
     * @return List<Dictionarie>
     */
    public static List<Dictionarie> loadAllDictionaries() {
        // Getting the session through the singleton opens the database on first use. loadAll then
        // returns every Dictionarie entity stored in it.
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        return daoSession.loadAll(Dictionarie.class);
    }
}
