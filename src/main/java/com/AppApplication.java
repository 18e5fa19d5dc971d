/*
 * Keeps a static list of live activities in creation order, with helpers that look up, finish and
 * exit through it. On API 14 and later, the lifecycle callbacks registered in onCreate push each
 * activity when it is created and remove it when it is destroyed. The last element is therefore
 * the most recently created activity that is still alive. The list is one synchronized LinkedList
 * shared by all callers, and the two top-of-stack readers hold its monitor across size and get.
 * finish(status) closes the BLE instance, finishes every tracked activity and then ends the
 * process.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.utils.Rog;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序
 */
public class AppApplication extends MultiDexApplication {
    public static final String TAG = AppApplication.class.getSimpleName();
    // activity堆栈
    private static List<Activity> mActivitys = Collections
            .synchronizedList(new LinkedList<Activity>());

    @Override
    public void onCreate() {
        super.onCreate();
        ScreenUtils.getLoScreenInfo(this);

        // Registered in the application's onCreate, which runs before any activity is created, so
        // tracking starts with the first activity.
        this.registerActivityListener();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Delegates to finish(0), which finishes every activity and then ends the process.
        this.finish();
    }

    public void finish(int status) {
        // The BLE connection is closed and the activities finished while the process still exists.
        // System.exit below is reached only if killProcess has not already ended it.
        BleInstance.getBleInstance().close();
        this.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        // finish application
        System.exit(status);
    }

    public void finish() {
        this.finish(0);
    }

    // add activity
    public void pushActivity(Activity activity) {
        // Duplicates are not filtered, so the same activity pushed twice takes two entries.
        mActivitys.add(activity);
        Rog.e("activityList:size:" + mActivitys.size());
    }

    public void popActivity(Activity activity) {
        // Removes the first equal entry; an activity that is not in the list leaves it unchanged.
        mActivitys.remove(activity);
        Rog.e("activityList:size:" + mActivitys.size());
    }

    /**
     * get current Activity 获取当前Activity（栈中最后一个压入的）
     */
    public static Activity currentActivity() {
        Activity activity = null;
        if (mActivitys != null && !mActivitys.isEmpty()) {
            activity = mActivitys.get(mActivitys.size() - 1);
        }
        return activity;
    }

    /**
     * 结束当前Activity
     *
     */
    public static void finishCurrentActivity() {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            Activity activity = mActivitys.get(mActivitys.size() - 1);
            finishActivity(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        if (mActivitys != null && !mActivitys.isEmpty() && activity != null) {
            // Removed before finish, so when the destroy callback fires later, contains() is false
            // and the activity is not popped a second time.
            mActivitys.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Class<?> cls) {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            // iterate over a copy, finishActivity removes from the stack
            for (Activity activity : new ArrayList<Activity>(mActivitys)) {
                // Exact class match, so every instance of cls is finished but subclasses of cls
                // are not.
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        }
    }

    /**
     * 查询指定的Activity是否存在于堆栈
     */
    public static Activity findActivity(Class<?> cls) {
        Activity targetActivity = null;
        if (mActivitys != null) {
            for (Activity activity : mActivitys) {
                // Exact class match; the loop breaks at the first hit, so the oldest matching
                // entry is returned, or null when none matches.
                if (activity.getClass().equals(cls)) {
                    targetActivity = activity;
                    break;
                }
            }
        }
        return targetActivity;
    }

    /**
     * 获得当前栈顶Activity
     */
    public Activity getTopActivity() {
        synchronized (mActivitys) {
            Activity topActivity = null;
            int lastIndex = mActivitys.size() - 1;
            if (lastIndex < 0) {
                return topActivity;
            }
            topActivity = mActivitys.get(lastIndex);
            return topActivity;
        }
    }

    /**
     * 获得当前栈顶Activity的类名
     */
    public String getTopActivityName() {
        synchronized (mActivitys) {
            int lastIndex = mActivitys.size() - 1;
            if (lastIndex < 0) {
                return null;
            }
            Activity topActivity = mActivitys.get(lastIndex);
            return topActivity.getClass().getName();
        }
    }

    /**
     * finish all Activity 关闭所有Activity
     */
    public static void finishAllActivity() {
        if (mActivitys != null) {
            for (Activity activity : mActivitys) {
                // Every tracked activity is asked to finish, then the list is emptied at once
                // instead of waiting for each destroy callback.
                activity.finish();
            }
            mActivitys.clear();
        }
    }

    /**
     *  判断Activity是否销毁
     */
    private void registerActivityListener() {
        // Below API 14 no callbacks are registered, so the list fills only through direct
        // pushActivity calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }
                @Override
                public void onActivityStarted(Activity activity) {
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
                @Override
                public void onActivityResumed(Activity activity) {
                }
                @Override
                public void onActivityPaused(Activity activity) {
                }
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (mActivitys != null || !mActivitys.isEmpty()) {
                        // Only activities still tracked are popped; ones already removed by
                        // finishActivity or finishAllActivity are skipped.
                        if (mActivitys.contains(activity)) {
                            AppApplication.this.popActivity(activity);
                        }
                    }
                }
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Pushed at creation, so list order is creation order, not resume order.
                    AppApplication.this.pushActivity(activity);
                }
            });
        }
    }
}
