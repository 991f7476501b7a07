package com.igexin.sdk;

import android.content.Context;

/**
 * Plain stand-in for the Getui push SDK (not served here; push services are not rebuilt): every
 * call does nothing.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void bindAlias(Context context, String alias) {
    }

    public void unBindAlias(Context context, String alias, boolean isSelf) {
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }
}
