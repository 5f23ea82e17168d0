/*
 * Runs the app's first-start onboarding as a material-intro slide flow. onCreate adds every slide
 * in page order and keeps the fragments that later need calls from other slides in fields. Slide
 * fragments call back into this activity, for example with updateRole or addCreateClubSlide. The
 * activity then forwards the call to another slide on the UI thread or advances the pager. When
 * EXTRA_WITH_NO_CLUB is true, the welcome, login-choice, role and register slides are skipped, so
 * the flow opens at the welcome-login slide. The back key is swallowed, so movement happens only
 * through slide navigation.
 */
package backyard.de.afcoach.Intro;

import android.content.Intent;
import android.os.Bundle;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.ProgressManager;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import de.halfbit.tinybus.TinyBus;

import java.util.Timer;
import java.util.TimerTask;

public class AFIntroActivity extends IntroActivity {

	public static final String EXTRA_FULLSCREEN = "com.heinrichreimersoftware.materialintro.demo.EXTRA_FULLSCREEN";
	public static final String EXTRA_WITH_NO_CLUB = "EXTRA_WITH_NO_CLUB";
	public static final String EXTRA_SCROLLABLE = "com.heinrichreimersoftware.materialintro.demo.EXTRA_SCROLLABLE";
	public static final String EXTRA_PERMISSIONS = "com.heinrichreimersoftware.materialintro.demo.EXTRA_PERMISSIONS";
	public static final String EXTRA_GET_STARTED_ENABLED = "com.heinrichreimersoftware.materialintro.demo.EXTRA_GET_STARTED_ENABLED";
	public static final String EXTRA_FINISH_ENABLED = "com.heinrichreimersoftware.materialintro.demo.EXTRA_FINISH_ENABLED";
	public static final String EXTRA_CUSTOM_FRAGMENTS = "com.heinrichreimersoftware.materialintro.demo.EXTRA_CUSTOM_FRAGMENTS";
	public static final String EXTRA_SHOW_BACK = "com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_BACK";
	public static final String EXTRA_SHOW_NEXT = "com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_NEXT";
	public static final String EXTRA_SKIP_ENABLED = "com.heinrichreimersoftware.materialintro.demo.EXTRA_SKIP_ENABLED";

    private IntroRegisterFragment mRegisterFragment;

	private IntroJoinClubFragment mIntroJoinClubFragment;

	private IntroClubSelectFragment mIntroClubSelectFragment;

    private IntroFragmentSeason mIntroFragmentSeason;
    private IntroFragmentTeam mIntroFragmentTeam;

	@Override
	protected void onStop() {
		// Posts on the application-context bus, so listeners outside this activity hear it. Only
		// a finishing intro posts it; a stop for a screen opened over it (privacy policy) or for
		// the app going to the background does not.
		if (isFinishing()) {
			TinyBus bus = TinyBus.from(AFApplication.getContext().getApplicationContext());
			bus.post("onIntroFinished");
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. A missing extra defaults to false, which gives the full flow
		// with the registration slides.
		boolean no_club = getIntent().getBooleanExtra(EXTRA_WITH_NO_CLUB,false);
		setFullscreen(false);
		super.onCreate(savedInstanceState);
		setButtonBackFunction(1);
		setButtonNextFunction(2);
		setButtonBackVisible(true);
		setButtonNextVisible(true);
		setButtonCtaVisible(false);

        // Created outside the branch below because updateClubSelectFragment uses it in both modes.
        mIntroClubSelectFragment = IntroClubSelectFragment.newInstance();

        if(!no_club){
            // Kept so updateRole can pass the role picked on the role slide to this slide. It is
            // only assigned when the club-less mode is off.
            mRegisterFragment = IntroRegisterFragment.newInstance();
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.Welcome)
                    .description(R.string.Welcome2)
                    .image(R.drawable.ball_intro_image)
                    .background(R.color.GREEN_COLOR)
                    .backgroundDark(R.color.DARK_GREEN_COLOR)
                    .scrollable(false)
                    .build());

            addSlide(new FragmentSlide.Builder()
                    .background(R.color.GREEN_COLOR)
                    .backgroundDark(R.color.DARK_GREEN_COLOR)
                    .fragment(IntroFragmentSelectLogin.newInstance())
                    .build());

            addSlide(new FragmentSlide.Builder()
                    .background(R.color.GREEN_COLOR)
                    .backgroundDark(R.color.DARK_GREEN_COLOR)
                    .fragment(IntroFragmentRole.newInstance())
                    .build());

            addSlide(new FragmentSlide.Builder()
                    .background(R.color.GREEN_COLOR)
                    .backgroundDark(R.color.DARK_GREEN_COLOR)
                    .fragment(mRegisterFragment)
                    .build());
        }


		// Slides from here on appear in both modes. The order of addSlide calls is the order of
		// the pages.
		addSlide(new FragmentSlide.Builder()
				.background(R.color.GREEN_COLOR)
				.backgroundDark(R.color.DARK_GREEN_COLOR)
				.fragment(IntroWelcomeLoginSlide.newInstance())
				.build());

		addSlide(new FragmentSlide.Builder()
				.background(R.color.GREEN_COLOR)
				.backgroundDark(R.color.DARK_GREEN_COLOR)
				.fragment(mIntroClubSelectFragment)
				.build());

		// Kept so addCreateClubSlide can unlock and hide this slide before the pager moves past
		// it.
		mIntroJoinClubFragment = IntroJoinClubFragment.newInstance();

		addSlide(new FragmentSlide.Builder()
				.background(R.color.GREEN_COLOR)
				.backgroundDark(R.color.DARK_GREEN_COLOR)
				.fragment(mIntroJoinClubFragment)
				.build());

		addSlide(new FragmentSlide.Builder()
				.background(R.color.GREEN_COLOR)
				.backgroundDark(R.color.DARK_GREEN_COLOR)
				.fragment(IntroFragmentClubSettings.newInstance())
				.build());

        // Kept so onActivityResult can hand activity results to this slide.
        mIntroFragmentTeam = IntroFragmentTeam.newInstance();

        addSlide(new FragmentSlide.Builder()
                .background(R.color.GREEN_COLOR)
                .backgroundDark(R.color.DARK_GREEN_COLOR)
                .fragment(mIntroFragmentTeam)
                .build());

        // Kept so loadSeasonFragment can ask this slide to load its data later.
        mIntroFragmentSeason = IntroFragmentSeason.newInstance();

        addSlide(new FragmentSlide.Builder()
                .background(R.color.GREEN_COLOR)
                .backgroundDark(R.color.DARK_GREEN_COLOR)
                .fragment(mIntroFragmentSeason)
                .build());

	}

	public void updateClubSelectFragment() {
		// Goes through runOnUiThread so the fragment's views are only touched on the main thread,
		// whichever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mIntroClubSelectFragment.updateClubSelectFragment();
			}
		});
	}

	public void updateRole(final int pRole) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRegisterFragment.updateRole(pRole);
			}
		});
	}

	/**
	 * With back disabled, the slides' canGoBackward and the navigation buttons decide all
	 * movement.
	 */
	@Override
	public void onBackPressed() {
		// ignore back button
	}

	public void addJoinClubSlide() {
	}


	public void addCreateTeamSlide() {
    }

	/**
	 * This is reached from the club-select slide, whose click handler then calls nextSlide itself.
	 * That first step lands on the join-club slide, which is unlocked here and has its views
	 * hidden. After 1000 ms the timer calls nextSlide again, so the user ends on the club-settings
	 * slide with only a progress indicator shown in between.
	 */
	public void addCreateClubSlide() {

		mIntroJoinClubFragment.setCanGoForward(true);
		mIntroJoinClubFragment.hideViews();
		ProgressManager.sharedInstance().showProgress(this);

				// A one-shot timer. Cancelling it inside run ends its background thread. The UI
				// work is posted back with runOnUiThread because TimerTask runs off the main
				// thread.
				final Timer t = new Timer();
				t.schedule(
						new TimerTask() {
							@Override
							public void run() {
								t.cancel();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ProgressManager.sharedInstance().dismissProgress();
										nextSlide();
									}
								});

							}
						},
						1000
				);

	}

	/**
	 * The null check covers calls that arrive before onCreate has created the season slide.
	 */
	public void loadSeasonFragment() {
		if(mIntroFragmentSeason != null)
			mIntroFragmentSeason.loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the team slide receives activity results. Any other slide that starts an activity
		// for a result will not see it here.
		if(mIntroFragmentTeam != null)
			mIntroFragmentTeam.onActivityResult(requestCode, resultCode, data);
	}
}
