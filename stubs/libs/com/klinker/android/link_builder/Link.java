/*
 * Stand-in for the link_builder library (not served by any registry here), written from this
 * app's callers: a piece of text to make clickable, with its colour (a colour int, 0 keeps the
 * TextView's link colour), underline, bold, the alpha of its colour while pressed, and click and
 * long-click listeners that get the link text.
 */
package com.klinker.android.link_builder;

public class Link {

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    public interface OnLongClickListener {
        void onLongClick(String clickedText);
    }

    private final String mText;
    private int mTextColor;
    private float mHighlightAlpha = 1f;
    private boolean mUnderlined = true;
    private boolean mBold;
    private OnClickListener mClickListener;
    private OnLongClickListener mLongClickListener;

    public Link(String text) {
        mText = text;
    }

    public Link setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public Link setHighlightAlpha(float highlightAlpha) {
        mHighlightAlpha = highlightAlpha;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        mUnderlined = underlined;
        return this;
    }

    public Link setBold(boolean bold) {
        mBold = bold;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }

    public Link setOnLongClickListener(OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
        return this;
    }

    String getText() {
        return mText;
    }

    int getTextColor() {
        return mTextColor;
    }

    float getHighlightAlpha() {
        return mHighlightAlpha;
    }

    boolean isUnderlined() {
        return mUnderlined;
    }

    boolean isBold() {
        return mBold;
    }

    OnClickListener getClickListener() {
        return mClickListener;
    }

    OnLongClickListener getLongClickListener() {
        return mLongClickListener;
    }
}
