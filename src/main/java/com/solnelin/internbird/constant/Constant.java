package com.solnelin.internbird.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** 启动屏图片缓存文件夹 */
    public static String OPEN_SCREEN = Environment.getExternalStorageDirectory().getPath() + "/internbird/open_screen/";
}
