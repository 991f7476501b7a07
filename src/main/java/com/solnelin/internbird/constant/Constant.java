/*
 * Collects local storage paths and the image host prefix. Both folder paths are built once, when
 * the class loads, from the external storage root, and each ends in a slash so a file name can be
 * appended directly.
 */
package com.solnelin.internbird.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** 启动屏图片缓存文件夹 */
    public static String OPEN_SCREEN = Environment.getExternalStorageDirectory().getPath() + "/internbird/open_screen/";
    /** 首页广告图片缓存文件夹 */
    public static String ADS_CACHE_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/internbird/ads/";
    /** 广告图片的缓存文件名，按广告顺序，文件名排序与下标一致 */
    public static String[] ADS_CACHE_NAME = {"ads_0", "ads_1", "ads_2", "ads_3", "ads_4", "ads_5", "ads_6", "ads_7", "ads_8", "ads_9"};

    /** 上传图片的地址前缀，由系统属性 internbird.images 指定 */
    public static String getImageHost() {
        // Reads the system property on every call, so a later System.setProperty takes effect.
        // When the property is unset, the built-in default is returned.
        return System.getProperty("internbird.images", "http://images.example/");
    }
}
