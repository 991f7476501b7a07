package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image; the share stand-in sends nothing, so it keeps
 * nothing.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
