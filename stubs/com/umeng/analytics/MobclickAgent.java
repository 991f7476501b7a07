package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for Umeng analytics (not served here; analytics services are not rebuilt): every
 * call does nothing.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
