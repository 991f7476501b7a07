/*
 * Holds the display settings that x.image().bind reads; the builder fills one instance in place
 * and build returns that instance.
 */
package org.xutils.image;

import android.widget.ImageView;

/**
 * Stand-in for xUtils3's ImageOptions: how x.image().bind shows an image (scale type, rounded
 * corners or a circle, and the drawables shown while loading and on failure).
 */
public class ImageOptions {
    private int radius;
    private boolean circular;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int loadingDrawableId;
    private int failureDrawableId;

    public int getRadius() {
        return radius;
    }

    public boolean isCircular() {
        return circular;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
