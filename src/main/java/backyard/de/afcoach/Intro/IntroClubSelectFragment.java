/*
 * A slide where the user chooses to join an existing club or create a new one. Which rows appear
 * depends on whether the account is a trainer. A non-trainer sees only a join row, and a trainer
 * sees both a join row and a create row. A tap on any row tells the activity, unlocks forward
 * movement and advances. Going back from this slide is never allowed.
 */
package backyard.de.afcoach.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class IntroClubSelectFragment extends SlideFragment {

	private View mContentView;
	private Boolean mCanGoForward = false;
	
	public static IntroClubSelectFragment newInstance() {
		return new IntroClubSelectFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the login-choice layout. The header and row texts are replaced right below.
		mContentView = inflater.inflate(R.layout.intro_fragment_select_login, container, false);
		
		// Hides the pager buttons so tapping a row is the only way to leave this slide.
		if(getActivity() instanceof IntroActivity) {
			((AFIntroActivity)getActivity()).setButtonNextVisible(false);
			((AFIntroActivity)getActivity()).setButtonBackVisible(false);
		}

        ((TextView)mContentView.findViewById(R.id.header_title)).setText(getString(R.string.Waehlen));

        ((TextView)mContentView.findViewById(R.id.first_row_text)).setText(getString(R.string.Join_a_existing_Club));
        ((TextView)mContentView.findViewById(R.id.second_row_text)).setText(getString(R.string.Create_a_new_Club));
        ((TextView)mContentView.findViewById(R.id.third_row_text)).setText(getString(R.string.Join_a_existing_Club));

        final TableRow row1 = ((TableRow) mContentView.findViewById(R.id.yesRow));
        final TableRow row2 = ((TableRow) mContentView.findViewById(R.id.noRow));
        final TableRow row3 = ((TableRow) mContentView.findViewById(R.id.hiddenRow));

        // This must run after mContentView is inflated, because updateClubSelectFragment looks its
        // rows up in that view.
        updateClubSelectFragment();

		row3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof IntroActivity) {
					((AFIntroActivity)getActivity()).addJoinClubSlide();
					// Set before nextSlide, because the pager only moves forward once canGoForward
					// returns true.
					mCanGoForward = true;
					nextSlide();
				}
			}
		});

		row1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof IntroActivity) {
                    ((AFIntroActivity) getActivity()).addJoinClubSlide();
					mCanGoForward = true;
					nextSlide();
				}
			}
		});

        row2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof IntroActivity) {
					((AFIntroActivity)getActivity()).addCreateClubSlide();
					// addCreateClubSlide has already scheduled a second nextSlide. This call moves
					// to the join-club slide, and the timer then moves on to club settings.
					mCanGoForward = true;
					nextSlide();
				}
			}
		});
		return mContentView;
	}

	/**
	 * Requires onCreateView to have run. With mContentView still null, the lookups below would
	 * throw.
	 */
	public void updateClubSelectFragment() {
        TableRow row2 = ((TableRow) mContentView.findViewById(R.id.noRow));
        TableRow row1 = ((TableRow) mContentView.findViewById(R.id.yesRow));
        TableRow row3 = ((TableRow) mContentView.findViewById(R.id.hiddenRow));


        // Non-trainers only get the hidden row, which joins a club. Trainers get the join and
        // create rows.
        if(!AccountManager.sharedInstance().isTrainer()) {
            row2.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row3.setVisibility(View.VISIBLE);
        } else {
            row2.setVisibility(View.VISIBLE);
            row1.setVisibility(View.VISIBLE);
            row3.setVisibility(View.GONE);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean canGoForward() {
		return mCanGoForward;
	}
	
	@Override
	public boolean canGoBackward() {
		return false;
	}
	
	
	
}
