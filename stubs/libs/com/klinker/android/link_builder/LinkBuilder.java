/*
 * Stand-in for the link_builder library (not served by any registry here), written from this
 * app's callers: puts a TouchableSpan on every occurrence of each added Link's text. on(TextView)
 * works on the TextView's text and build() sets the result into it with TouchableMovementMethod;
 * from(Context, String) only returns the spanned text.
 */
package com.klinker.android.link_builder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {

    private final TextView mTextView;
    private final CharSequence mText;
    private final List<Link> mLinks = new ArrayList<>();

    private LinkBuilder(TextView textView, CharSequence text) {
        mTextView = textView;
        mText = text;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView, textView.getText());
    }

    public static LinkBuilder from(Context context, String text) {
        return new LinkBuilder(null, text);
    }

    public LinkBuilder addLink(Link link) {
        mLinks.add(link);
        return this;
    }

    public LinkBuilder addLinks(List<Link> links) {
        mLinks.addAll(links);
        return this;
    }

    public CharSequence build() {
        SpannableString spannable = new SpannableString(mText);
        String text = spannable.toString();
        for (Link link : mLinks) {
            String linkText = link.getText();
            if (linkText == null || linkText.isEmpty())
                continue;
            int start = text.indexOf(linkText);
            while (start >= 0) {
                spannable.setSpan(new TouchableSpan(link), start, start + linkText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(linkText, start + linkText.length());
            }
        }
        if (mTextView != null) {
            mTextView.setText(spannable);
            mTextView.setMovementMethod(TouchableMovementMethod.getInstance());
        }
        return spannable;
    }
}
