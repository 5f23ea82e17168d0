/*
 * Stand-in for the material-intro library (not served by any registry here), written from this
 * app's callers (AFIntroActivity): one page of an IntroActivity, a fragment with background colours
 * (colour resource ids, 0 for none).
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

public interface Slide {

    Fragment getFragment();

    int getBackground();

    int getBackgroundDark();
}
