package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Qiniu SDK's uploader (the SDK only talks to Qiniu's cloud, which cannot be
 * reached here): put sends the file's bytes with its key and token to the URL of the system
 * property qiniu.upload, on a background thread, and reports the HTTP status and the JSON answer
 * to the handler on the main looper.
 */
public class UploadManager {

    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                JSONObject answer = null;
                try {
                    String url = System.getProperty("qiniu.upload", "https://upload.qiniup.com")
                            + "?key=" + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(Files.readAllBytes(Paths.get(filePath)));
                    }
                    status = conn.getResponseCode();
                    try (InputStream in = status < 300 ? conn.getInputStream() : conn.getErrorStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; in != null && (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                        answer = new JSONObject(body.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    answer = null;
                }
                final ResponseInfo info = new ResponseInfo(status);
                final JSONObject response = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, response);
                    }
                });
            }
        }).start();
    }
}
