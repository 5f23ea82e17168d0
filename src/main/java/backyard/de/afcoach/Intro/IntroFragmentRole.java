/*
 * A slide where the user picks one role from a table of rows, each with a checkbox. Both a row tap
 * and a checkbox tap go to roleButtonClicked. That method checks exactly one box and records the
 * role. It also unlocks forward movement and hands the role to the host activity, which forwards
 * it to the register slide. The trainer row is hidden, so only roles 0, 2, 3 and 4 can be picked
 * from the shown rows. Forward movement is locked until the first pick.
 */
package backyard.de.afcoach.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableRow;

import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class IntroFragmentRole extends SlideFragment {

    public static IntroFragmentRole newInstance() {
        return new IntroFragmentRole();
    }

    /**
     * Starts false, so the user cannot move past this slide without choosing a role.
     */
    private Boolean mCanGoForward = false;

    private CheckBox checkBoxPlayer;
    private CheckBox checkBoxTrainer;
    private CheckBox checkBoxParents;
    private CheckBox checkBoxFan;
    private CheckBox checkBoxAdmin;
    /**
     * The initial 1 is replaced by 0 in onCreateView. Until a pick is made, mRole is 0 while no
     * box is checked and forward is still locked.
     */
    private int mRole = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_role, container, false);

        TableRow spielerRow = (TableRow) rootView.findViewById(R.id.spielerRow);
        TableRow trainerRow = (TableRow) rootView.findViewById(R.id.trainerRow);
        TableRow parentsRow = (TableRow) rootView.findViewById(R.id.parentsRow);
        TableRow fanRow = (TableRow) rootView.findViewById(R.id.FanRow);
        TableRow adminRow = (TableRow) rootView.findViewById(R.id.AdminRow);

        checkBoxPlayer = (CheckBox) rootView.findViewById(R.id.checkBoxPlayer);
        checkBoxTrainer = (CheckBox) rootView.findViewById(R.id.checkBoxTrainer);
        checkBoxParents = (CheckBox) rootView.findViewById(R.id.checkBoxParents);
        checkBoxFan     = (CheckBox) rootView.findViewById(R.id.checkBoxFan);
        checkBoxAdmin   = (CheckBox) rootView.findViewById(R.id.checkBoxAdmin);

        // the trainer role is not offered here
        trainerRow.setVisibility(View.GONE);
        mRole = 0;

        // roles: 0 player, 1 trainer, 2 parents, 3 fan, 4 admin
        spielerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(0);
            }
        });
        trainerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(1);
            }
        });
        parentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(2);
            }
        });
        fanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(3);
            }
        });
        adminRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(4);
            }
        });

        // The checkboxes get their own listeners because a tap on a checkbox is handled by the
        // box, not by its row. Tapping an already checked box toggles it off first.
        // roleButtonClicked then checks it again, so a chosen role cannot be cleared.
        checkBoxPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(0);
            }
        });
        checkBoxTrainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(1);
            }
        });
        checkBoxParents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(2);
            }
        });
        checkBoxFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(3);
            }
        });
        checkBoxAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleButtonClicked(4);
            }
        });

        return rootView;
    }

    /**
     * Example: pRole 3 unlocks forward, checks only the fan box, sets mRole to 3 and passes 3 to
     * the activity. A value outside 0 to 4 matches no branch and changes nothing.
     */
    private void roleButtonClicked(int pRole) {
        if(pRole == 0) {
            mCanGoForward = true;
            // Called after mCanGoForward is set, so the pager reads the new value and can show its
            // next control.
            updateNavigation();
            checkBoxPlayer.setChecked(true);
            checkBoxTrainer.setChecked(false);
            checkBoxParents.setChecked(false);
            checkBoxAdmin.setChecked(false);
            checkBoxFan.setChecked(false);
            mRole = 0;
            // The instanceof test is false when the fragment has no activity or a different host,
            // so the role is then only kept locally.
            if(getActivity() instanceof AFIntroActivity)
                ((AFIntroActivity)getActivity()).updateRole(mRole);
        }
        else if (pRole == 1) {
            mCanGoForward = true;
            updateNavigation();
            checkBoxPlayer.setChecked(false);
            checkBoxTrainer.setChecked(true);
            checkBoxParents.setChecked(false);
            checkBoxAdmin.setChecked(false);
            checkBoxFan.setChecked(false);
            mRole = 1;
            if(getActivity() instanceof AFIntroActivity)
                ((AFIntroActivity)getActivity()).updateRole(mRole);
        }
        else if (pRole == 2) {
            mCanGoForward = true;
            updateNavigation();
            checkBoxPlayer.setChecked(false);
            checkBoxTrainer.setChecked(false);
            checkBoxParents.setChecked(true);
            checkBoxAdmin.setChecked(false);
            checkBoxFan.setChecked(false);
            mRole = 2;
            if(getActivity() instanceof AFIntroActivity)
                ((AFIntroActivity)getActivity()).updateRole(mRole);
        }
        else if (pRole == 3) {
            mCanGoForward = true;
            updateNavigation();
            checkBoxPlayer.setChecked(false);
            checkBoxTrainer.setChecked(false);
            checkBoxParents.setChecked(false);
            checkBoxAdmin.setChecked(false);
            checkBoxFan.setChecked(true);
            mRole = 3;
            if(getActivity() instanceof AFIntroActivity)
                ((AFIntroActivity)getActivity()).updateRole(mRole);
        }
        else if (pRole == 4) {
            mCanGoForward = true;
            updateNavigation();
            checkBoxPlayer.setChecked(false);
            checkBoxTrainer.setChecked(false);
            checkBoxParents.setChecked(false);
            checkBoxAdmin.setChecked(true);
            checkBoxFan.setChecked(false);
            mRole = 4;
            if(getActivity() instanceof AFIntroActivity)
                ((AFIntroActivity)getActivity()).updateRole(mRole);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stays false until roleButtonClicked runs for any role from 0 to 4.
     */
    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

}
