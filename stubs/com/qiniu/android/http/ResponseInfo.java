package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu SDK's upload response: the HTTP status of the upload (-1 when the upload
 * could not be sent).
 */
public final class ResponseInfo {
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }
}
