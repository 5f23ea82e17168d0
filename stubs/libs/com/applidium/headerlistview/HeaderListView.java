/*
 * Stand-in for HeaderListView of the applidium HeaderListView library (not served by any registry
 * here), written from this app's callers: a FrameLayout holding a ListView that shows a
 * SectionAdapter (section headers and rows) and routes row clicks to the adapter.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {
    private final ListView mListView;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    public ListView getListView() {
        return mListView;
    }
}
