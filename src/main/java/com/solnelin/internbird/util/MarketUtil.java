/*
 * Builds a view intent for this package's page in an app store, and checks whether any installed
 * activity can handle an intent before a caller starts it.
 */
package com.solnelin.internbird.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场评分
 */
public class MarketUtil {

    /** 在应用市场打开本应用的页面 */
    public static Intent getIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** 没有能打开该 Intent 的应用时为 true */
    public static boolean judge(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
