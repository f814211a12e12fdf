/*
 * Stores login, VIP, trial and device state in the private SharedPreferences file "profile",
 * reached through BaseApplication.getInstance, so none of these methods work before the
 * application's onCreate. Each getter reads one key with a default of false or an empty string.
 * Each setter writes one key with apply, which updates the in-memory values at once and writes to
 * disk in the background. logOut clears only the account keys, and getUniqueId keeps a generated
 * identifier across runs.
 */
package com.solnero.androidtxtocr.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.solnero.androidtxtocr.BaseApplication;

import java.util.UUID;

/**
 * 本地保存的账号、VIP与试用状态
 */
public class PROFILE {

    private static final String LOGIN = "is_login";
    private static final String AUTH = "is_auth";
    private static final String VIP_TIME = "vip_time";
    private static final String SYSTEM_TIME = "system_time";
    private static final String TRIAL = "is_trial";
    private static final String CAMERA_TRIAL = "is_camera_trial";
    private static final String USER_NAME = "user_name";
    private static final String MOBILE = "login_mobile";
    private static final String BIND_MOBILE = "is_bind_mobile";
    private static final String WX_PRICE = "wx_pay_price";
    private static final String UNIQUE_ID = "unique_id";

    /**
     * Fetched on each call; Android returns the same SharedPreferences object for the same name
     * within a process, so every method sees the same values.
     */
    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean isLogin() {
        return sp().getBoolean(LOGIN, false);
    }

    public static void putLogin(boolean login) {
        put(LOGIN, login);
    }

    public static boolean isAuth() {
        return sp().getBoolean(AUTH, false);
    }

    public static void putAuth(boolean auth) {
        put(AUTH, auth);
    }

    public static String getVIPTime() {
        return sp().getString(VIP_TIME, "");
    }

    public static void putVIPTime(String vipTime) {
        put(VIP_TIME, vipTime);
    }

    /** 服务器时间，单位秒 */
    public static String getSystemTime() {
        // Kept and returned as the exact string the caller saved, with an empty string when none
        // was saved.
        return sp().getString(SYSTEM_TIME, "");
    }

    public static void putSystemTime(String systemTime) {
        put(SYSTEM_TIME, systemTime);
    }

    /** 今日图片识别试用是否已用 */
    public static boolean isTrial() {
        return sp().getBoolean(TRIAL, false);
    }

    public static void putrial(boolean trial) {
        put(TRIAL, trial);
    }

    /** 今日拍照识别试用是否已用 */
    public static boolean isTCamreaTrial() {
        return sp().getBoolean(CAMERA_TRIAL, false);
    }

    public static void putCemrearial(boolean trial) {
        put(CAMERA_TRIAL, trial);
    }

    public static String getUserName() {
        return sp().getString(USER_NAME, "");
    }

    public static String getLoginMobileNumber() {
        return sp().getString(MOBILE, "");
    }

    public static void putNumber(String mobile) {
        put(MOBILE, mobile);
    }

    public static boolean isBindMobile() {
        return sp().getBoolean(BIND_MOBILE, false);
    }

    public static void putBindMobile(boolean bind) {
        put(BIND_MOBILE, bind);
    }

    public static String getWxPayPrice() {
        return sp().getString(WX_PRICE, "");
    }

    public static void putWXPrice(String price) {
        put(WX_PRICE, price);
    }

    /** 清除账号信息 */
    public static void logOut() {
        // Trial flags, server time and the unique id are not removed, so a new login on the same
        // device keeps the same trial state and the same fallback id.
        sp().edit().remove(LOGIN).remove(USER_NAME).remove(MOBILE).remove(AUTH)
                .remove(VIP_TIME).remove(BIND_MOBILE).remove(WX_PRICE).apply();
    }

    /** 设备标识：ANDROID_ID，取不到时用保存的随机标识 */
    public static String getUniqueId(Context context) {
        // ANDROID_ID is used whenever the system returns one; the saved value is only read when it
        // is null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = sp().getString(UNIQUE_ID, "");
            if (TextUtils.isEmpty(id)) {
                // Generated once and stored, so later calls on a device without ANDROID_ID return
                // the same UUID until the app's data is cleared.
                id = UUID.randomUUID().toString();
                put(UNIQUE_ID, id);
            }
        }
        return id;
    }
}
