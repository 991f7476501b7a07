/*
 * Resolves an image Uri to a file path. File Uris return their own path, and other Uris are
 * queried through the content resolver for the media DATA column.
 */
package com.solnelin.internbird.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册、相机图片
 */
public class CameraUtil {

    /** 图片 Uri 对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns null when the query finds no row; the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
