/*
 * Stand-in for MaterialViewPager of the florent37 MaterialViewPager library (not served by any
 * registry here), written from this app's callers: a vertical layout built in code with a header
 * area (a Toolbar, any child views the layout gives this view, and a tab strip) above a ViewPager.
 * getToolbar(), getViewPager() and getPagerTitleStrip() hand these out; the header takes the
 * colour or drawable of the HeaderDesign that the listener gives for the current page, when the
 * listener is set, when a page is selected and on notifyHeaderChanged(). The header does not
 * collapse on scrolling.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.header.HeaderDesign;

import io.karim.MaterialTabs;

public class MaterialViewPager extends LinearLayout {

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /** Fixed so that the pager's fragments find their container again after a recreation. */
    private static final int VIEW_PAGER_ID = 0x00ff0a01;

    private LinearLayout mHeader;
    private Toolbar mToolbar;
    private MaterialTabs mPagerTitleStrip;
    private ViewPager mViewPager;
    private Listener mListener;

    public MaterialViewPager(Context context) {
        super(context);
        init(context);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MaterialViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setBackgroundColor(themeColor(context, android.R.attr.colorPrimary));

        mToolbar = new Toolbar(context);
        mHeader.addView(mToolbar, new LayoutParams(LayoutParams.MATCH_PARENT,
                themeDimension(context, android.R.attr.actionBarSize, 56)));

        mPagerTitleStrip = new MaterialTabs(context);
        mHeader.addView(mPagerTitleStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mViewPager = new ViewPager(context);
        mViewPager.setId(VIEW_PAGER_ID);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyHeaderDesign(position);
            }
        });

        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mViewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Child views given in the layout go into the header, between the toolbar and the tabs. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            mHeader.addView(child, mHeader.getChildCount() - 1);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public MaterialTabs getPagerTitleStrip() {
        return mPagerTitleStrip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        mListener = listener;
        notifyHeaderChanged();
    }

    public void notifyHeaderChanged() {
        applyHeaderDesign(mViewPager.getCurrentItem());
    }

    private void applyHeaderDesign(int page) {
        if (mListener == null) {
            return;
        }
        HeaderDesign design = mListener.getHeaderDesign(page);
        if (design == null) {
            return;
        }
        if (design.getDrawable() != null) {
            mHeader.setBackground(design.getDrawable());
        } else if (design.getColorRes() != 0) {
            mHeader.setBackgroundColor(getResources().getColor(design.getColorRes()));
        }
    }

    private static int themeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    private static int themeDimension(Context context, int attr, int fallbackDp) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    fallbackDp, context.getResources().getDisplayMetrics()));
        } finally {
            a.recycle();
        }
    }
}
