/*
 * Returns the runtime class name of the given context, such as an activity's fully qualified class
 * name.
 */
package com.solnelin.internbird.util;

import android.content.Context;

/**
 * 包信息
 */
public class PackageUtil {

    /** 当前运行的 Activity 的类名，用作统计页面名 */
    public static String getRunningActivityName(Context context) {
        return context.getClass().getName();
    }
}
