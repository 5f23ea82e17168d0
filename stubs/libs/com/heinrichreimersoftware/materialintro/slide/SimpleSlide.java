/*
 * Stand-in for the material-intro library (not served by any registry here), written from this
 * app's callers (AFIntroActivity): a slide with a title, an image and a description (resource ids),
 * built in code.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class SimpleSlide implements Slide {

    private final SimpleSlideFragment mFragment;
    private final int mBackground;
    private final int mBackgroundDark;

    private SimpleSlide(Builder builder) {
        mFragment = SimpleSlideFragment.newInstance(builder.mTitle, builder.mDescription, builder.mImage,
                builder.mScrollable);
        mBackground = builder.mBackground;
        mBackgroundDark = builder.mBackgroundDark;
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public int getBackground() {
        return mBackground;
    }

    @Override
    public int getBackgroundDark() {
        return mBackgroundDark;
    }

    public static class Builder {

        private int mTitle;
        private int mDescription;
        private int mImage;
        private int mBackground;
        private int mBackgroundDark;
        private boolean mScrollable;

        public Builder title(int titleRes) {
            mTitle = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            mDescription = descriptionRes;
            return this;
        }

        public Builder image(int imageRes) {
            mImage = imageRes;
            return this;
        }

        public Builder background(int backgroundRes) {
            mBackground = backgroundRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkRes) {
            mBackgroundDark = backgroundDarkRes;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            mScrollable = scrollable;
            return this;
        }

        /**
         * A builder with no background is accepted here, whereas the library's build() throws for
         * it. The activity then leaves the screen colour as it was.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }

    public static class SimpleSlideFragment extends SlideFragment {

        private static final String ARG_TITLE = "title";
        private static final String ARG_DESCRIPTION = "description";
        private static final String ARG_IMAGE = "image";
        private static final String ARG_SCROLLABLE = "scrollable";

        public static SimpleSlideFragment newInstance(int title, int description, int image, boolean scrollable) {
            SimpleSlideFragment fragment = new SimpleSlideFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE, title);
            args.putInt(ARG_DESCRIPTION, description);
            args.putInt(ARG_IMAGE, image);
            args.putBoolean(ARG_SCROLLABLE, scrollable);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            Bundle args = getArguments();
            int padding = dp(context, 24);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);

            if (args.getInt(ARG_TITLE) != 0) {
                TextView title = new TextView(context);
                title.setText(args.getInt(ARG_TITLE));
                // Title and description text are always white here, whereas the library picks dark
                // or light text to suit the slide's background colour.
                title.setTextColor(Color.WHITE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setGravity(Gravity.CENTER);
                content.addView(title);
            }
            if (args.getInt(ARG_IMAGE) != 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(args.getInt(ARG_IMAGE));
                image.setAdjustViewBounds(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, padding, 0, padding);
                content.addView(image, params);
            }
            if (args.getInt(ARG_DESCRIPTION) != 0) {
                TextView description = new TextView(context);
                description.setText(args.getInt(ARG_DESCRIPTION));
                description.setTextColor(Color.WHITE);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                description.setGravity(Gravity.CENTER);
                content.addView(description);
            }

            if (!args.getBoolean(ARG_SCROLLABLE))
                return content;
            ScrollView scrollView = new ScrollView(context);
            scrollView.setFillViewport(true);
            scrollView.addView(content);
            return scrollView;
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
