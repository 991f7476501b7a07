/*
 * Runs each request and each image load on a shared daemon thread pool and posts the result back
 * on the main looper; get and post return nothing here, so a call cannot be cancelled and
 * onCancelled is never called, unlike xUtils3, whose calls return a Cancelable.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils3's entry class x (the library is not served by any registry here), with only
 * what the app calls: x.http().get/post run the request on a background thread and deliver the
 * callback on the main looper; x.image().bind loads an http URL or a local file into an ImageView.
 */
public final class x {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils");
        t.setDaemon(true);
        return t;
    });
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class HttpManager {

        public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
            send("GET", params, callback);
        }

        public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
            send("POST", params, callback);
        }

        @SuppressWarnings("unchecked")
        private <T> void send(final String method, final RequestParams params, final Callback.CommonCallback<T> callback) {
            POOL.execute(() -> {
                Object result = null;
                Throwable error = null;
                try {
                    result = request(method, params);
                } catch (Throwable e) {
                    error = e;
                }
                final Object answer = result;
                final Throwable failure = error;
                runOnMain(() -> {
                    if (failure == null) {
                        try {
                            // The answer is only cast, so the callback's type must be String, or
                            // File when a save path is set; xUtils3 instead converts the answer to
                            // the declared type.
                            callback.onSuccess((T) answer);
                        } catch (Throwable e) {
                            callback.onError(e, true);
                        }
                    } else {
                        callback.onError(failure, false);
                    }
                    callback.onFinished();
                });
            });
        }

        private Object request(String method, RequestParams params) throws IOException {
            StringBuilder form = new StringBuilder();
            for (String[] p : params.getBodyParams()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
            String uri = params.getUri();
            if ("GET".equals(method) && form.length() > 0) {
                uri += (uri.contains("?") ? "&" : "?") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Any status of 300 or above fails with a plain IOException here, where xUtils3
            // reports an HttpException that carries the code.
            if (code >= 300) {
                throw new IOException("HTTP " + code + ": " + uri);
            }
            byte[] body = readAll(conn.getInputStream());
            if (params.getSaveFilePath() == null) {
                return new String(body, StandardCharsets.UTF_8);
            }
            File file = new File(params.getSaveFilePath());
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            return file;
        }
    }

    public static class ImageManager {
        /** The last address bound to each view, so that a late answer does not overwrite a newer one. */
        private final Map<ImageView, String> bound = new WeakHashMap<>();

        public void bind(final ImageView view, final String url, final ImageOptions options) {
            view.setScaleType(options.getImageScaleType());
            if (options.getLoadingDrawableId() != 0) {
                view.setImageResource(options.getLoadingDrawableId());
            }
            bound.put(view, url);
            // Every bind reads the image again, with none of the memory or disk cache that xUtils3
            // keeps.
            POOL.execute(() -> {
                Bitmap bitmap = null;
                try {
                    if (!TextUtils.isEmpty(url)) {
                        byte[] bytes = url.startsWith("http")
                                ? readAll(new URL(url).openStream())
                                : readAll(new FileInputStream(url.replaceFirst("^file://", "")));
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (IOException e) {
                    // bitmap stays null, so the failure drawable is shown
                }
                final Bitmap image = bitmap;
                runOnMain(() -> {
                    if (!TextUtils.equals(bound.get(view), url)) {
                        return;
                    }
                    if (image == null) {
                        if (options.getFailureDrawableId() != 0) {
                            view.setImageResource(options.getFailureDrawableId());
                        }
                        return;
                    }
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), image);
                    drawable.setCircular(options.isCircular());
                    if (!options.isCircular()) {
                        drawable.setCornerRadius(options.getRadius());
                    }
                    view.setImageDrawable(drawable);
                });
            });
        }
    }
}
