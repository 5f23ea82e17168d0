/*
 * Stand-in for the link_builder library (not served by any registry here), written from this
 * app's callers: the movement method for TextViews with LinkBuilder links. A touch on a link
 * shows it pressed; lifting the finger on it clicks it, holding it for the long-press timeout
 * long-clicks it instead. Other touches scroll the text as usual.
 */
package com.klinker.android.link_builder;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class TouchableMovementMethod extends LinkMovementMethod {

    private static TouchableMovementMethod sInstance;

    private TouchableSpan mPressedSpan;
    private boolean mLongPressed;
    private Runnable mLongPress;

    public static TouchableMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new TouchableMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                release(widget, buffer);
                mPressedSpan = findSpan(widget, buffer, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan));
                    mLongPressed = false;
                    mLongPress = new Runnable() {
                        @Override
                        public void run() {
                            if (mPressedSpan != null) {
                                mLongPressed = true;
                                mPressedSpan.onLongClick(widget);
                            }
                        }
                    };
                    widget.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedSpan != null) {
                    if (findSpan(widget, buffer, event) != mPressedSpan)
                        release(widget, buffer);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedSpan != null) {
                    TouchableSpan span = mPressedSpan;
                    boolean longPressed = mLongPressed;
                    release(widget, buffer);
                    if (!longPressed)
                        span.onClick(widget);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                release(widget, buffer);
                break;
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }

    private void release(TextView widget, Spannable buffer) {
        if (mLongPress != null) {
            widget.removeCallbacks(mLongPress);
            mLongPress = null;
        }
        if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
            mPressedSpan = null;
        }
        Selection.removeSelection(buffer);
    }

    private TouchableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null)
            return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
            return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
