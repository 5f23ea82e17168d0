/*
 * Stand-in for the material-intro library (not served by any registry here), written from this
 * app's callers (the Intro fragments): a fragment shown as a slide of an IntroActivity. The host
 * asks canGoForward()/canGoBackward() before it moves on or back.
 */
package com.heinrichreimersoftware.materialintro.app;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {

    public boolean canGoForward() {
        return true;
    }

    public boolean canGoBackward() {
        return true;
    }

    public void nextSlide() {
        if (getActivity() instanceof IntroActivity)
            ((IntroActivity) getActivity()).nextSlide();
    }

    public void updateNavigation() {
        if (getActivity() instanceof IntroActivity)
            ((IntroActivity) getActivity()).updateNavigation();
    }
}
