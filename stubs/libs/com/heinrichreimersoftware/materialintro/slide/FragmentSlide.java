/*
 * Stand-in for the material-intro library (not served by any registry here), written from this
 * app's callers (AFIntroActivity): a slide showing a given fragment.
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

public class FragmentSlide implements Slide {

    private final Fragment mFragment;
    private final int mBackground;
    private final int mBackgroundDark;

    private FragmentSlide(Builder builder) {
        mFragment = builder.mFragment;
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

        private Fragment mFragment;
        private int mBackground;
        private int mBackgroundDark;

        public Builder background(int backgroundRes) {
            mBackground = backgroundRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkRes) {
            mBackgroundDark = backgroundDarkRes;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            mFragment = fragment;
            return this;
        }

        /**
         * Any builder is accepted here, even one without a fragment or background, whereas the
         * library's build() throws when these are missing.
         */
        public FragmentSlide build() {
            return new FragmentSlide(this);
        }
    }
}
