/*
 * Holds app-wide constants such as contact strings, a device name, two server base addresses and a
 * storage path, plus helpers that read screen size and version data from an Activity. The two
 * screen helpers share one static DisplayMetrics that is refilled on every call. The version
 * helpers query PackageManager for the app's own package name and log failures through Trace.
 * getBackAddress picks one of the two server bases from the language reported by
 * UILApplication.yunsi.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * saved some constant parameter
 */
public class Constant {

    public static String WEB = "http://www.vendor.example";
    public static String WEIXIN = "vendor_account";
    public static String EMAIL = "contact@vendor.example";
    public static String TIANMAO = "http://shop-tm.vendor.example";
    public static String JINDONG = "http://shop-jd.vendor.example";
    public static String PHONE = "4000-00-0000 ";

    public static final int REQUEST_ENABLE_BT = 2;

    public static final String DEVICE_NAME = "MileseeyiMeter";
    public static final String STATUS = "status";

    public static final String[] MILESEET_INTER_SERVICE = {"web_address", "weixin_address", "service_adress", "cat_adress", "taobao_adress", "email_address"};
    public static final String[] MILESEET_INTER_SALER = {"salerName", "salerCode", "address", "phone", "qqAddress"};

    public static final String youkuUrl = "http://www.vendor.example/";

    public static final int MAX_SIZE_PER_PAGE = 12;


    // 服务器后台地址
    public static final String BACK_ADDRESS = "http://203.0.113.10:8088/AppBackend/";
    public static final String PRO_ADDRESS = "http://203.0.113.10:8088/AppBackendEN/";

    /**
     * Evaluated once when the class loads, so the external storage path is fixed for the life of
     * the process.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory() + "/Bralatro iMeter3/";

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Shared by getScreenWidth and getScreenHeight; each call overwrites it before reading, so a
     * caller must use the returned int rather than keep this object.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * 获取屏幕宽
     *
     * @param activity 当前页面的activity
     * @return 屏幕宽
     */
    public static int getScreenWidth(Activity activity) {
        // getMetrics fills the shared object in place, so the width is read right after it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高
     *
     * @param activity 当前页面的activity
     * @return 屏幕高
     */
    public static int getScreenHeight(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 获取当前应用版本号
     *
     * @param activity 当前页面的activity
     * @return 版本号
     */
    public static int getCurrentVersion(Activity activity) {
        // Falls back to 1 when the package lookup throws, so callers get a usable number even on
        // failure.
        int versionCode = 1;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(activity
                    .getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Trace.e("XX30异常+++++" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * 获取当前应用版本名
     *
     * @param activity 当前页面的activity
     * @return 版本名
     */
    public static String getCurrentVersionName(Activity activity) {
        // Stays null if the lookup throws, so callers must handle a null version name.
        String versionName = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(activity
                    .getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Trace.e("XX31异常+++++" + e.getMessage());
        }
        return versionName;
    }

    /**
     * 根据需求获取服务器地址
     *
     * @return 服务器地址
     */
    public static String getBackAddress() {
        String currentAddress = null;
        // endsWith rather than equals, so any language string ending in "en" selects PRO_ADDRESS;
        // every other value falls back to BACK_ADDRESS.
        if (UILApplication.yunsi.getLanguage().endsWith("en")) {
            currentAddress = PRO_ADDRESS;
        } else {
            currentAddress = BACK_ADDRESS;
        }
        return currentAddress;

    }

}
