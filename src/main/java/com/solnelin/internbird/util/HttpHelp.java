package com.solnelin.internbird.util;

import android.content.Context;

import org.xutils.http.RequestParams;

/**
 * 网络请求参数，接口地址由系统属性 internbird.api 指定
 */
public class HttpHelp {

    /**
     * @param path   接口路径，如 /v1/openScreen
     * @param method "get" 或 "post"，由调用方的 x.http().get/post 决定
     */
    public static RequestParams getRequestParams(Context context, String path, String method) {
        return new RequestParams(System.getProperty("internbird.api", "http://api.service.example") + path);
    }
}
