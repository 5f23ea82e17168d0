/*
 * Stand-in for the link_builder library (not served by any registry here), written from this
 * app's callers: the span LinkBuilder puts on each occurrence of a Link's text. It draws the text
 * as the Link says and passes clicks and long clicks (from TouchableMovementMethod) to the Link's
 * listeners.
 */
package com.klinker.android.link_builder;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class TouchableSpan extends ClickableSpan {

    private final Link mLink;
    private boolean mPressed;

    TouchableSpan(Link link) {
        mLink = link;
    }

    void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        if (mLink.getClickListener() != null)
            mLink.getClickListener().onClick(mLink.getText());
    }

    void onLongClick(View widget) {
        if (mLink.getLongClickListener() != null)
            mLink.getLongClickListener().onLongClick(mLink.getText());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = mLink.getTextColor() != 0 ? mLink.getTextColor() : ds.linkColor;
        if (mPressed) {
            int alpha = Math.round(Math.max(0f, Math.min(1f, mLink.getHighlightAlpha())) * 255);
            color = (color & 0x00FFFFFF) | (alpha << 24);
        }
        ds.setColor(color);
        ds.setUnderlineText(mLink.isUnderlined());
        ds.setFakeBoldText(mLink.isBold());
    }
}
