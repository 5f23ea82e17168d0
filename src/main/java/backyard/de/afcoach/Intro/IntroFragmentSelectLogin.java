/*
 * Offers two choices. Tapping yes finishes the host with result code 3. Tapping no unlocks forward
 * navigation and moves to the next slide. Both taps act only when the host is an IntroActivity.
 */
package backyard.de.afcoach.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.Nullable;

import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class IntroFragmentSelectLogin extends SlideFragment
{
    //settings
    private Boolean   mCanGoForward = false;

    //static func
    public static IntroFragmentSelectLogin newInstance()
    {
        return new IntroFragmentSelectLogin();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View mContent = inflater.inflate(R.layout.intro_fragment_select_login, container, false);

        TableRow yesRow = (TableRow) mContent.findViewById(R.id.yesRow);
        TableRow noRow = (TableRow) mContent.findViewById(R.id.noRow);

        yesRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Result code 3 ends the intro and leaves the next step to the launching activity.
                if (getActivity() instanceof IntroActivity)
                {
                    getActivity().setResult(3);
                    getActivity().finish();
                }
            }
        });

        noRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof IntroActivity)
                {
                    // The flag is set before nextSlide() so that canGoForward() already reports
                    // true when the move is attempted.
                    IntroFragmentSelectLogin.this.mCanGoForward = true;

                    IntroFragmentSelectLogin.this.nextSlide();
                }
            }
        });



        //return
        return mContent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    //Settings
    public boolean canGoForward()
    {
        // Returns false until the no row has been tapped.
        return mCanGoForward;
    }
}
