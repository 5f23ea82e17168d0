/*
 * Runs the live match screen's stopwatch and, for trainers, shortcut rows that log a goal, a
 * yellow card or a substitution at the current match minute. The stopwatch is a shared singleton.
 * onCreateView seeds its match length from the delegate's match and registers a tick callback that
 * keeps the timer text, the start/pause label and the half label in step with the stopwatch state.
 * Shortcut taps open ActionActivity under request 3 or ExchangeActivity under request 4 with a
 * prefilled map. onActivityResult writes the returned map through DatabaseHelper and has the
 * delegate reload actions or exchanges.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.Matches;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailedMatchStopwatchFragment extends Fragment  {

    /**
     * Holds the views looked up once in onCreateView, so the click handlers and the tick callback
     * can reach them without calling findViewById again.
     */
    private class ViewHolder {
        TableLayout shortcut_Layout;
        TextView textTimer;
        Button btnStart;
        Button btnPause;
        Button btnHalbzeit;

        TableRow shortcut_yellowCard;
        TableRow shortcut_goal;
        TableRow shortcut_replacement;
    }

    private View mContentView;
    private ViewHolder mViewHolder = new ViewHolder();

    /**
     * Supplies the current match, its formation and reserve lists, and the reload calls for
     * actions and exchanges. It stays null until setDelegate runs.
     */
    private DetailedMatchPagerAdapter delegate = null;

    public DetailedMatchStopwatchFragment() {
        // Required empty public constructor
    }

    /**
     * Handles results from the two editors this fragment starts: request 3 from newAction and
     * request 4 from newExchange. Any other code, a result other than RESULT_OK, or null data is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && null != data) {
              // Activity to add / change action returned
              if (data.hasExtra("reload")) {
              // if the action has been deleted just reload
                  delegate.loadActions();
              }
              else {
                // The map comes back from ActionActivity with its edits, and it is the object
                // passed to the insert or update call below.
                HashMap<String, String> currentAction = (HashMap<String, String>)data.getSerializableExtra("currentAction");

                // always remove the identifier
                if (currentAction.get("identifier") != null) {
                    currentAction.remove("identifier");
                }
                // A goal result adjusts the match score before the database write, using infoart
                // and isGegner parsed as integers. This happens for both new and edited actions.
                if (data.hasExtra("newTor")) {
                    // update the score
                    delegate.mCurrentMatchObject.updateScores(Utilities.parseInt(currentAction.get("infoart")), Utilities.parseInt(currentAction.get("isGegner")));
                }
                // isNew chooses insert over update. An insert needs the team id and the match id
                // from the delegate, while an update gets only the team id with the map. Only the
                // insert shows a progress dialog, and its callback dismisses it.
                if (data.hasExtra("isNew")) {
                        ProgressManager.sharedInstance().showProgress(getActivity());
                      // new Action
                      DatabaseHelper.insertSpielinfo(currentAction, AccountManager.sharedInstance().teamIdString(), delegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                            // Actions are reloaded whatever the success flag says, so a failed
                            // insert still refreshes the list, with an error toast.
                            delegate.loadActions();
                            ProgressManager.sharedInstance().dismissProgress();
                            if (!success) {
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                            }
                        }
                      });
                } else {
                    // update action
                    DatabaseHelper.updateSpielinfo(currentAction, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                            // Updates reload the action list whether or not they succeeded; a
                            // failure also shows an error toast.
                            delegate.loadActions();
                            if (!success) {
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                            }
                        }
                    });
                }
               }
        }
        else if (requestCode == 4 && resultCode == Activity.RESULT_OK && null != data) {
               // Activity to add / change exchange returned
               HashMap<String, String> currentAction = (HashMap<String, String>)data.getSerializableExtra("currentAction");
               // remove the identifier
               if (currentAction.get("identifier") != null) {
                   currentAction.remove("identifier");
               }
            // Exchanges follow the same split: new entries are inserted with the team and match
            // ids behind a progress dialog, and edited entries are updated with the team id only.
            if (data.hasExtra("isNew")) {
                ProgressManager.sharedInstance().showProgress(getActivity());
                    //new Eintrag
                    DatabaseHelper.insertAuswechlung(currentAction, AccountManager.sharedInstance().teamIdString(), delegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                            ProgressManager.sharedInstance().dismissProgress();
                            // Exchanges are reloaded after the progress closes, whether or not the
                            // insert succeeded; a failed one also shows an error toast.
                            delegate.loadExchanges();
                            if (!success) {
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                            }
                        }
                    });
             } else {
                 // update
                    DatabaseHelper.updateAuswechslungen(currentAction, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                            delegate.loadExchanges();
                            if (!success) {
                                ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
                            }
                        }
                    });
            }
           }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_detailed_match_stopwatch, container, false);

        mViewHolder.shortcut_goal = (TableRow)mContentView.findViewById(R.id.goalRow);
        mViewHolder.shortcut_replacement = (TableRow)mContentView.findViewById(R.id.replacementRow);
        mViewHolder.shortcut_yellowCard = (TableRow)mContentView.findViewById(R.id.cardRow);
        mViewHolder.shortcut_Layout = (TableLayout)mContentView.findViewById(R.id.shortcutsTable);

        // The shortcut rows are for trainers only. Other users see just the stopwatch, so they
        // cannot start an action or an exchange from this screen.
        if (!AccountManager.sharedInstance().isTrainer()) {
            mViewHolder.shortcut_Layout.setVisibility(View.GONE);
        }

        mViewHolder.textTimer = (TextView)mContentView.findViewById(R.id.textTimer);

       mViewHolder.btnStart = (Button)mContentView.findViewById(R.id.btnStart);
       mViewHolder.btnStart.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The tag records what the button does now: "0" means start and "1" means pause,
               // and the tick callback keeps it in sync. Before starting, the match length is
               // pushed again from the match object.
               if (Utilities.parseInt((String) mViewHolder.btnStart.getTag()) == 0) {
                   AFStopwatch.sharedInstance().setSpielzeit(delegate.mCurrentMatchObject.getAttributeAsInterger("spielzeit"));
                   AFStopwatch.sharedInstance().startStopUhr();
               }
               else {
                   AFStopwatch.sharedInstance().pauseStopUhr();
               }
           }
       });
       mViewHolder.btnPause = (Button)mContentView.findViewById(R.id.btnPause);
       mViewHolder.btnPause.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // This button fully stops the stopwatch instead of pausing it. The next tick then
               // resets the start and half labels.
               AFStopwatch.sharedInstance().stopStopUhr();
           }
       });
        mViewHolder.btnHalbzeit = (Button)mContentView.findViewById(R.id.btnHalbzeit);
       mViewHolder.btnHalbzeit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Switches between halves. Both branches first reload the match length from the
               // match object and then set the half. The label changes right away instead of
               // waiting for a tick.
               if (AFStopwatch.sharedInstance().isFirstHalbzeit()) {
                   // switch text
                   mViewHolder.btnHalbzeit.setText(getString(R.string._2_halbzeit));
                   // Set to halbzeit
                   AFStopwatch.sharedInstance().setSpielzeit(delegate.mCurrentMatchObject.getAttributeAsInterger("spielzeit"));
                   AFStopwatch.sharedInstance().setHalbzeit(AFStopwatch.Halbzeit.SECOND_HALBZEIT);
               }
               else {
                   // switch text
                   mViewHolder.btnHalbzeit.setText(getString(R.string._1_halbzeit));
                   // set to normal time
                   AFStopwatch.sharedInstance().setSpielzeit(delegate.mCurrentMatchObject.getAttributeAsInterger("spielzeit"));
                   AFStopwatch.sharedInstance().setHalbzeit(AFStopwatch.Halbzeit.FIRST_HALBZEIT);
               }
           }
       });
        // The labels start as first half and Start. If the stopwatch is still running from an
        // earlier view, the first tick overwrites them with its real state.
        mViewHolder.btnHalbzeit.setText(getString(R.string._1_halbzeit));
        mViewHolder.btnStart.setText(getString(R.string.Start));

        // The match length is seeded only while the stopwatch is stopped, so recreating the view
        // mid-match leaves a running clock alone. A spielzeit that parses to 0 is stored back as
        // "45" on the match, and the stopwatch is then set to 45.
        if (AFStopwatch.sharedInstance().getState() == AFStopwatch.CurrentState.STOPPED) {
            if (Utilities.parseInt(delegate.getCurrentMatch().getAttribute(Matches.MatchesAttributes.spielzeit)) == 0)
                delegate.getCurrentMatch().setAttribute(Matches.MatchesAttributes.spielzeit, "45");
            AFStopwatch.sharedInstance().setSpielzeit(Utilities.parseInt(delegate.getCurrentMatch().getAttribute(Matches.MatchesAttributes.spielzeit)));
        }
        // Registers this view's tick handler on the shared stopwatch; every tick refreshes the
        // labels and the time text from the stopwatch fields.
        AFStopwatch.sharedInstance().setCallback(new AFStopwatch.AFStopwatchInterface() {
            @Override
            public void onTick() {
                // The half label follows the current half, but a stopped stopwatch then overrides
                // it with the first-half text.
                if (AFStopwatch.sharedInstance().isFirstHalbzeit()) {
                    mViewHolder.btnHalbzeit.setText(getString(R.string._1_halbzeit));
                } else {
                    mViewHolder.btnHalbzeit.setText(getString(R.string._2_halbzeit));
                }

                if (AFStopwatch.sharedInstance().getState() == AFStopwatch.CurrentState.STOPPED) {
                    mViewHolder.btnHalbzeit.setText(getString(R.string._1_halbzeit));
                    mViewHolder.btnStart.setText(getString(R.string.Start));
                    mViewHolder.btnStart.setTag("0");
                }
                else if (AFStopwatch.sharedInstance().getState() == AFStopwatch.CurrentState.STARTED) {
                    // While the stopwatch runs, the start button turns into a pause button with
                    // tag "1", so the next tap calls pauseStopUhr.
                    mViewHolder.btnStart.setText("Pause");
                    mViewHolder.btnStart.setTag("1");
                }
                else if (AFStopwatch.sharedInstance().getState() == AFStopwatch.CurrentState.PAUSE) {
                    mViewHolder.btnStart.setText(getString(R.string.Start));
                    mViewHolder.btnStart.setTag("0");
                }
                // Minutes and seconds are padded to two digits: 7 minutes and 5 seconds show as
                // "07 : 05", and a value of 100 or more prints in full.
                String counter = String.format("%02d", AFStopwatch.sharedInstance().mStopUhrMinuten) + " : " + String.format("%02d", AFStopwatch.sharedInstance().mStopUhrSekunden);
                mViewHolder.textTimer.setText(counter);
            }
        });

        mViewHolder.shortcut_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> newAction = DatabaseHelper.getNewAction();
                // Goal shortcut: a fresh action map gets infoart 1 and the stopwatch's current
                // match minute before the editor opens.
                newAction.put("infoart", Integer.toString(1));
                newAction.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));
                newAction(newAction);
            }
        });
        mViewHolder.shortcut_yellowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> newAction = DatabaseHelper.getNewAction();
                // Yellow-card shortcut: same as the goal row but with infoart 4.
                newAction.put("infoart", Integer.toString(4));
                newAction.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));
                newAction(newAction);
            }
        });
        mViewHolder.shortcut_replacement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This may open nothing; newExchange returns early when either player list is
                // empty.
                newExchange();
            }
        });

        loadData();

        return mContentView;
    }

    @Override
    public void onDestroyView() {
        // Drop this view's callback so the shared stopwatch no longer holds it; onCreateView sets it again.
        AFStopwatch.sharedInstance().setCallback(new AFStopwatch.AFStopwatchInterface() {
            @Override
            public void onTick() {
            }
        });
        super.onDestroyView();
    }


    /**
     * Opens ActionActivity for a prefilled action. The candidates are the formation's
     * VirtualPlayer ids followed by the reserve's, in one list. The result returns to
     * onActivityResult under request code 3.
     */
    private void newAction(HashMap<String, String> actionToAdd) {

        List<String> spielerList = new ArrayList<String>();
        for (MatchFormations formation: delegate.getFormation2List()) {
            spielerList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
        }
        for (MatchFormations formation: delegate.getReserveList()) {
            spielerList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
        }

        Intent intent = new Intent(this.getActivity(), ActionActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("currentAction", actionToAdd);
        intent.putStringArrayListExtra("spielerList", (ArrayList<String>)spielerList);
        startActivityForResult(intent, 3);
    }

    /**
     * Opens ExchangeActivity with separate lists of field and reserve player ids, skipping
     * formations with no id. It returns silently when either list is empty: eleven starters and no
     * reserves give a reserveList size of 0, so no substitution can be entered.
     */
    private void newExchange() {

        List<String> spielerList = new ArrayList<String>();
        for (MatchFormations formation: delegate.getFormation2List()) {
            if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                spielerList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
            }
        }

        List<String> reserveList = new ArrayList<String>();
        for (MatchFormations formation: delegate.getReserveList()) {
            if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null) {
                reserveList.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
            }
        }

        if (reserveList.size() == 0) {
            // no reserve players, no replacement possible
            return;
        }

        if (spielerList.size() == 0) {
            // no players in the formation
            return;
        }

        HashMap<String, String> mCurrentExchange = DatabaseHelper.getNewExchange();

        Intent intent = new Intent(this.getActivity(), ExchangeActivity.class);
        // The exchange is stamped with the stopwatch's current match minute, which a trainer can
        // change in the editor.
        mCurrentExchange.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));
        intent.putStringArrayListExtra("spielerList", (ArrayList<String>)spielerList);
        intent.putStringArrayListExtra("reserveList", (ArrayList<String>)reserveList);
        intent.putExtra("currentAction", mCurrentExchange);
        // isNew makes ExchangeActivity hide its delete button and return isNew on save. That sends
        // the result into the insert branch for request code 4.
        intent.putExtra("isNew", true);

        startActivityForResult(intent, 4);
    }

    /**
     * Must be called before onCreateView runs, since that method and the click and result handlers
     * all read the delegate.
     */
    public void setDelegate(DetailedMatchPagerAdapter delegate) { this.delegate = delegate; }

    public void loadData() {
        if (mContentView == null)
            return;
    }
}
