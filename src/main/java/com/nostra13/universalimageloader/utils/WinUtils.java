package com.nostra13.universalimageloader.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.InputStream;

/**
 * The app's additions to the image loader: uris for local files and drawables, and the sizes to
 * load them at.
 */
public class WinUtils {

    /**
     * A plain path becomes a file:// uri; a path that already has a scheme (assets://, http://,
     * ...) is returned as it is.
     */
    public static String getFileUri(String path) {
        return Scheme.ofUri(path) != Scheme.UNKNOWN ? path : Scheme.FILE.wrap(path);
    }

    public static String getResourcesUri(int resId) {
        return Scheme.DRAWABLE.wrap(String.valueOf(resId));
    }

    /**
     * The image's own size, or 0x0 when it cannot be read.
     */
    public static ImageSize getImageSize(Resources res, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (Scheme.ofUri(path) == Scheme.ASSETS) {
            InputStream is = null;
            try {
                is = res.getAssets().open(Scheme.ASSETS.crop(path));
                BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception e) {
                return new ImageSize(0, 0);
            } finally {
                IoUtils.closeSilently(is);
            }
        } else {
            BitmapFactory.decodeFile(Scheme.ofUri(path) == Scheme.FILE ? Scheme.FILE.crop(path) : path, opts);
        }
        return new ImageSize(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
    }

    /**
     * The size to load the image at for a given width, keeping its aspect ratio. A width of 0
     * gives the image's own size; an unreadable image gives a square of the width.
     */
    public static ImageSize getImageSize(Resources res, int width, String path) {
        return scaleToWidth(getImageSize(res, path), width);
    }

    public static ImageSize getImageSize(Resources res, int width, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        return scaleToWidth(new ImageSize(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)), width);
    }

    private static ImageSize scaleToWidth(ImageSize size, int width) {
        if (width <= 0) {
            return size;
        }
        if (size.getWidth() == 0 || size.getHeight() == 0) {
            return new ImageSize(width, width);
        }
        return new ImageSize(width, size.getHeight() * width / size.getWidth());
    }
}
