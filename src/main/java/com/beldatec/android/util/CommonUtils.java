/*
 * Static helpers whose only shared state is the application context in ZYBApplication: toast and
 * snackbar messages, regex input checks, phone masking, decimal and date formatting, name lookups
 * in cached JSON dictionary trees, package version info and small file helpers. Dictionary lookups
 * reparse the cached file with Gson on every call and return "" when nothing matches or reading
 * fails.
 */
package com.beldatec.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.beldatec.android.ZYBApplication;
import com.beldatec.android.bean.Job;
import com.beldatec.android.bean.JobChild;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具：messages, input checks, formatting, dates, dictionary names, app and file helpers.
 */
public class CommonUtils {

    /**
     * The dictionary groups the dictionary handlers cache: 001 job tree, 002 industry tree,
     * 003-005 list filters, 010 validity, 011 server require, 012 bankroll type, 015 education,
     * 016 exam registration types.
     */
    private static final String CODE_LIST = "001,002,003,004,005,010,011,012,015,016";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Returns the comma-separated group codes as one string.
     */
    public static String getCodeList() {
        return CODE_LIST;
    }

    /**
     * Name of an industry code (a level-2 entry of the cached "industry" file, or a level-1 one),
     * "" when unknown.
     */
    public static String getIndustryName(String code) {
        if (TextUtils.isEmpty(code)) return "";
        try {
            // Each call reads and parses the whole file; nothing is kept between calls.
            List<Industry> industries = new Gson().fromJson(new IndustryDao("").readFile("industry"),
                    new TypeToken<List<Industry>>() {}.getType());
            if (industries == null) return "";
            for (Industry industry : industries) {
                // A level-1 entry is checked before its children, so a code used at both levels
                // returns the level-1 name.
                if (code.equals(industry.dictCode)) return industry.dictName;
                if (industry.childrens == null) continue;
                for (IndustryChild child : industry.childrens) {
                    if (code.equals(child.dictCode)) return child.dictName;
                }
            }
        } catch (Exception e) {
            // Unreadable or malformed JSON is printed and treated as an unknown code.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Name of a job code at any level of the cached "job" tree, "" when unknown.
     */
    public static String getJobName(String code) {
        if (TextUtils.isEmpty(code)) return "";
        try {
            List<Job> jobs = new Gson().fromJson(new JobDao("").readFile("job"),
                    new TypeToken<List<Job>>() {}.getType());
            if (jobs == null) return "";
            // The search goes depth-first through three levels (job, child, leaf), and the first
            // match wins.
            for (Job job : jobs) {
                if (code.equals(job.dictCode)) return job.dictName;
                if (job.childrens == null) continue;
                for (JobChild child : job.childrens) {
                    if (code.equals(child.dictCode)) return child.dictName;
                    if (child.childrens == null) continue;
                    for (Dictionaries leaf : child.childrens) {
                        if (code.equals(leaf.dictCode)) return leaf.dictName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String formatDate(Calendar calendar) {
        // Locale.US keeps ASCII digits whatever the device locale; the day is taken in the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public static String getCurrentDate() {
        return formatDate(Calendar.getInstance());
    }

    public static String getDateOneWeekLater() {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over month and year ends, so a date late in a month moves into the
        // next one.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return formatDate(calendar);
    }

    /**
     * Whether the first date (year, month, day) comes after the second one; the same day is not
     * after.
     */
    public static boolean isDateAfter(int year, int month, int day, int otherYear, int otherMonth, int otherDay) {
        // The year decides first, then the month, so a later month in an earlier year is still not
        // after. Months only need the same numbering on both sides.
        if (year != otherYear) return year > otherYear;
        if (month != otherMonth) return month > otherMonth;
        return day > otherDay;
    }

    /**
     * 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string, so a country prefix or spaces make the check fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Letters and digits only, with at least one of each (密码必须是数字和字母的组合).
     */
    public static boolean isAlphanumeric(String text) {
        // "abc123" passes, while "abcdef", "123456" and "abc-123" fail; there is no length limit.
        return text != null && text.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+");
    }

    /**
     * Keeps the first three and last four digits: 13812345678 -> 138****5678.
     */
    public static String maskPhoneNumber(String phone) {
        // null and strings shorter than 7 characters come back unchanged.
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String maskMobile(String phone) {
        return maskPhoneNumber(phone);
    }

    /**
     * Two decimals, rounded half up: 12.5 -> "12.50".
     */
    public static String formatDecimal(float value) {
        // Float.toString gives the shortest decimal form, so 1.005f becomes "1.005" and rounds to
        // "1.01"; building from the float's binary value would give "1.00".
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(float value) {
        return formatDecimal(value);
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = packageInfo(context).versionName;
            // versionName can be null in a package, so "" stands in for it, as it does for lookup
            // failures.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            // Uses the application context, so callers need no Context; any failure returns 0.
            return packageInfo(getAppContext()).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Context getAppContext() {
        return ZYBApplication.appContext;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * sex as stored: "0" 男, "1" 女, "2" 不限; anything else gives "".
     */
    public static String getGenderName(String sex) {
        if ("0".equals(sex)) return "男";
        if ("1".equals(sex)) return "女";
        if ("2".equals(sex)) return "不限";
        return "";
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location counts as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // null and "" values leave any existing entry under key untouched.
        if (!TextUtils.isEmpty(value)) map.put(key, value);
    }

    public static void makeDirs(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parent directories.
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Replaces any old file at path with a new empty one.
     */
    public static void createFile(String path) {
        try {
            File file = new File(path);
            // Deleting first discards old content; createNewFile throws, and the exception is
            // printed, when the parent directory is missing.
            if (file.exists()) file.delete();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
