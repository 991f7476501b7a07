/*
 * Keeps one shared, process-wide list of activities that callers push and pop, and can finish
 * every listed activity at once.
 */
package com.solnelin.internbird.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class MyActivityManager {
    /**
     * Each activity stays referenced here until it is popped.
     */
    private static final MyActivityManager INSTANCE = new MyActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static MyActivityManager getInstance() {
        return INSTANCE;
    }

    /** 入栈 */
    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    /** 出栈并关闭 */
    public void popOneActivity(Activity activity) {
        activities.remove(activity);
        // An activity that is already finishing is only dropped from the list and not finished
        // again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 关闭栈中所有 Activity */
    public void finishAllActivity() {
        // Iterates over a copy because popOneActivity removes entries from the live list during
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            popOneActivity(activity);
        }
    }
}
