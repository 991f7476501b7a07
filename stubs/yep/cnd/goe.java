package yep.cnd;

import android.content.Context;

/**
 * Plain stand-in for an unknown outside helper that the launch screen calls once: it does nothing.
 */
public class goe {

    public static void umeng(Context context) {
    }
}
