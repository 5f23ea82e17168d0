/*
 * Stand-in for SmartImageView of the android-smart-image-view library (not served by any registry
 * here), written from this app's callers: an ImageView whose setImageUrl(String) shows what the
 * WebImageCache already holds for that URL at once, then downloads the image on a background
 * thread (HttpURLConnection + BitmapFactory), stores it in the cache and sets it on the main
 * thread; an overload shows a loading and a fallback resource. setImageUrl(null) drops any pending
 * download for the view.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "SmartImageView");
        thread.setDaemon(true);
        return thread;
    });

    private String mUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        setImageUrl(url, null, null);
    }

    // Shows loadingResource until the image is there, and fallbackResource if it can't be had.
    public void setImageUrl(final String url, final Integer fallbackResource, final Integer loadingResource) {
        mUrl = url;
        if (url == null) {
            return;
        }
        if (loadingResource != null) {
            setImageResource(loadingResource);
        }
        final WebImageCache cache = new WebImageCache(getContext());
        Bitmap cached = cache.get(url);
        if (cached != null) {
            setImageBitmap(cached);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            final Bitmap bitmap = download(url);
            if (bitmap == null && fallbackResource == null) {
                return;
            }
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
            mainHandler.post(() -> {
                // A later setImageUrl on this view (a recycled row) wins over this result.
                if (!url.equals(mUrl)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    setImageResource(fallbackResource);
                }
            });
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
