/*
 * Stand-in for HeaderDesign of the florent37 MaterialViewPager library (not served by any registry
 * here), written from this app's callers: what the header of a MaterialViewPager page shows, a
 * colour resource with a drawable or with an image URL. The stand-in pager shows the drawable,
 * or else the colour; image URLs are not loaded.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;

public class HeaderDesign {
    private final int mColorRes;
    private final Drawable mDrawable;

    private HeaderDesign(int colorRes, Drawable drawable) {
        mColorRes = colorRes;
        mDrawable = drawable;
    }

    public static HeaderDesign fromColorResAndDrawable(int colorRes, Drawable drawable) {
        return new HeaderDesign(colorRes, drawable);
    }

    public static HeaderDesign fromColorResAndUrl(int colorRes, String imageUrl) {
        return new HeaderDesign(colorRes, null);
    }

    public int getColorRes() {
        return mColorRes;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
