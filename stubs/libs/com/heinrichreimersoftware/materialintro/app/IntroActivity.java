/*
 * Stand-in for the material-intro library (not served by any registry here), written from this
 * app's callers (AFIntroActivity and the Intro fragments): a ViewPager of slides with back and next
 * buttons built in code. Next (and nextSlide()) moves on only if the current SlideFragment's
 * canGoForward() allows it, back only if its canGoBackward() does; a swipe that these forbid is
 * turned back. Next on the last slide finishes with RESULT_OK. The slide's background colour
 * resource colours the screen.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private final List<Slide> mSlides = new ArrayList<>();
    private boolean mFullscreen;
    private int mPosition;

    private LinearLayout mRoot;
    private ViewPager mPager;
    private FragmentPagerAdapter mAdapter;
    private Button mButtonBack;
    private Button mButtonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mFullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The subclass adds fresh slide fragments on every create, so no old fragment state is
        // restored.
        super.onCreate(null);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);

        mPager = new ViewPager(this);
        mPager.setId(View.generateViewId());
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The library blocks a forbidden swipe before the page changes. Here the page is
                // selected first and then set back. That call selects mPosition again, which
                // passes this check because it is neither greater nor smaller.
                if ((position > mPosition && !canGoForward()) || (position < mPosition && !canGoBackward())) {
                    mPager.setCurrentItem(mPosition);
                    return;
                }
                mPosition = position;
                // The background changes at once on selection, whereas the library fades between
                // the slides' colours while scrolling.
                applyBackground();
                updateNavigation();
            }
        });
        mRoot.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // No row of page dots is built between the buttons, unlike the library, which shows a page
        // indicator.
        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        mButtonBack = makeButton("\u2190", "Back");
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousSlide();
            }
        });
        mButtonNext = makeButton("\u2192", "Next");
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        buttonBar.addView(mButtonBack);
        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        buttonBar.addView(mButtonNext);
        mRoot.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRoot);
    }

    private Button makeButton(String text, String description) {
        Button button = new Button(this);
        button.setText(text);
        button.setContentDescription(description);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    /** Only the back function (previous slide) is built, the one this app sets. */
    public void setButtonBackFunction(int function) {
    }

    /** Only the next/finish function is built, the one this app sets. */
    public void setButtonNextFunction(int function) {
    }

    public void setButtonBackVisible(boolean visible) {
        mButtonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonNextVisible(boolean visible) {
        mButtonNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** No call-to-action button is built. */
    public void setButtonCtaVisible(boolean visible) {
    }

    public void addSlide(Slide slide) {
        mSlides.add(slide);
        mAdapter.notifyDataSetChanged();
        if (mSlides.size() == 1)
            applyBackground();
        updateNavigation();
    }

    public void nextSlide() {
        if (mSlides.isEmpty() || !canGoForward())
            return;
        if (mPosition < mSlides.size() - 1) {
            // The move is not animated here, whereas the library scrolls smoothly to the next
            // slide.
            mPager.setCurrentItem(mPosition + 1, false);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void previousSlide() {
        if (mPosition > 0 && canGoBackward())
            mPager.setCurrentItem(mPosition - 1, false);
    }

    void updateNavigation() {
        if (mSlides.isEmpty())
            return;
        boolean forward = canGoForward();
        boolean backward = mPosition > 0 && canGoBackward();
        mButtonNext.setEnabled(forward);
        mButtonNext.setAlpha(forward ? 1f : 0.4f);
        mButtonBack.setEnabled(backward);
        mButtonBack.setAlpha(backward ? 1f : 0.4f);
    }

    private boolean canGoForward() {
        Fragment fragment = mSlides.get(mPosition).getFragment();
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoForward();
    }

    private boolean canGoBackward() {
        Fragment fragment = mSlides.get(mPosition).getFragment();
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoBackward();
    }

    private void applyBackground() {
        Slide slide = mSlides.get(mPosition);
        if (slide.getBackground() != 0)
            mRoot.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        if (slide.getBackgroundDark() != 0)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
    }
}
