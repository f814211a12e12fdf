/*
 * Assorted helpers: version name, opening the store page for a package, an 11-digit mobile number
 * check, and a one-second click throttle that keeps its last accepted time in static state shared
 * by every caller.
 */
package com.solnero.androidtxtocr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

public class StrUtil {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts one delay in the past so the first call passes even when elapsed time is still near
     * zero.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public static String VERSION_NAME(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 打开应用市场中本应用的页面 */
    public static void shareAppShop(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /** 中国大陆手机号 */
    public static boolean isChinaPhoneLegal(String phone) {
        // matches needs the whole string: a 1, a digit from 3 to 9 and nine more digits, so
        // 13800138000 passes and 12800138000 does not.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 两次点击间隔不少于1秒 */
    public static boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
