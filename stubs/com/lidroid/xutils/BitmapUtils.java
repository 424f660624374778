/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Shows images from URLs by handing them on to Universal Image Loader. An ImageView gets the
 * image itself; any other View gets it as its background.
 */
public class BitmapUtils {
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    /** Ignored: the app sets Universal Image Loader up. */
    public BitmapUtils configThreadPoolSize(int size) {
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /** A null or empty url shows the load-failed image. */
    public void display(View container, String url) {
        if (container == null) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadFailedImage)
                .showImageForEmptyUri(loadFailedImage)
                .cacheInMemory(memoryCacheEnabled)
                .cacheOnDisk(diskCacheEnabled)
                .build();
        if (container instanceof ImageView) {
            loader.displayImage(url, (ImageView) container, options);
        } else {
            loader.displayImage(url, new BackgroundAware(container), options);
        }
    }

    /** Lets Universal Image Loader put its images into a view's background. */
    private static class BackgroundAware extends ViewAware {
        BackgroundAware(View view) {
            super(view);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            view.setBackgroundDrawable(drawable);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
