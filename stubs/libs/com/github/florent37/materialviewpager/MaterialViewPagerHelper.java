/*
 * Stand-in for MaterialViewPagerHelper of the florent37 MaterialViewPager library (not served by
 * any registry here), written from this app's callers: registering a scrolling view with the
 * pager. The stand-in header does not collapse on scrolling, so there is nothing to link.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class MaterialViewPagerHelper {

    public static void registerScrollView(Context context, NestedScrollView scrollView) {
    }

    public static void registerRecyclerView(Context context, RecyclerView recyclerView) {
    }
}
