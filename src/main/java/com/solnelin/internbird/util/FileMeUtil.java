package com.solnelin.internbird.util;

import com.solnelin.internbird.help.MyXhttpCallback;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 文件下载
 */
public class FileMeUtil {

    /** 下载 url 到 saveFilePath */
    public static void DownLoadFile(String url, String saveFilePath, MyXhttpCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(saveFilePath);
        x.http().get(params, callback);
    }
}
