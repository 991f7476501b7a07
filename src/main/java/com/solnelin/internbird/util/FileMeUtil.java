/*
 * Reads and writes UTF-8 text in the app's private files, and starts xUtils downloads to a given
 * path.
 */
package com.solnelin.internbird.util;

import android.content.Context;

import com.solnelin.internbird.help.MyXhttpCallback;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载与应用私有文件读写
 */
public class FileMeUtil {

    /** 读取私有文件，文件不存在时为"" */
    public static String fileRead(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream; the loop copies 4096-byte chunks until then.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file and any read error both return empty text.
            return "";
        }
    }

    /** 保存私有文件 */
    public static void fileSave(Context context, String name, String content) {
        // MODE_PRIVATE replaces any existing file of that name with this content; a write error is
        // only printed.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 下载 url 到 saveFilePath */
    public static void DownLoadFile(String url, String saveFilePath, MyXhttpCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(saveFilePath);
        // Runs asynchronously: the body is saved to saveFilePath and the outcome goes to callback.
        x.http().get(params, callback);
    }
}
