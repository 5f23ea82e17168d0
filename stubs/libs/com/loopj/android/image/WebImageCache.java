/*
 * Stand-in for WebImageCache of the android-smart-image-view library (not served by any registry
 * here), written from this app's callers: new WebImageCache(Context), put(url, Bitmap), get(url)
 * and clear(). Images are kept in memory and as PNG files in the app's cache directory; all
 * instances share the same store, so a bitmap put by one is found by SmartImageView.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebImageCache {
    private static final String DISK_CACHE_DIR = "web_image_cache";

    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final File mDiskCacheDir;

    public WebImageCache(Context context) {
        mDiskCacheDir = new File(context.getApplicationContext().getCacheDir(), DISK_CACHE_DIR);
        mDiskCacheDir.mkdirs();
    }

    /** Returns the bitmap stored for the url, from memory or else from disk; null if none. */
    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = sMemoryCache.get(url);
        if (bitmap == null) {
            File file = fileFor(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    sMemoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        sMemoryCache.put(url, bitmap);
        synchronized (WebImageCache.class) {
            mDiskCacheDir.mkdirs();
            try (OutputStream out = new FileOutputStream(fileFor(url))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // The memory copy is still there; the disk copy is only a second level.
            }
        }
    }

    public void clear() {
        sMemoryCache.evictAll();
        synchronized (WebImageCache.class) {
            File[] files = mDiskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(mDiskCacheDir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            return new File(mDiskCacheDir, Integer.toHexString(url.hashCode()));
        }
    }
}
