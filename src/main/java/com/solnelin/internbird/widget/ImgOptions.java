/*
 * Holds one xUtils ImageOptions, shared by every caller, for loading images with rounded corners,
 * centred inside scaling and a default drawable while loading or on failure.
 */
package com.solnelin.internbird.widget;

import android.widget.ImageView;

import com.solnelin.internbird.R;

/**
 * 图片选项
 */
public class ImgOptions {
    private static org.xutils.image.ImageOptions options;

    public static org.xutils.image.ImageOptions getOptions() {
        // The options are built on the first call and the same instance is returned on later
        // calls.
        if (options == null) {
            options = new org.xutils.image.ImageOptions.Builder()
                    .setRadius(15)
                    .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .setLoadingDrawableId(R.drawable.ic_default)
                    .setFailureDrawableId(R.drawable.ic_default).build();
        }
        return options;
    }
}
