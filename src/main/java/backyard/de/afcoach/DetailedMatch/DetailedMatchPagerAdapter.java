/*
 * Supplies the pages of a match detail pager and loads the data those pages read. Which pages
 * appear, and in what order, depends on the account role. setCurrentMatch wraps the raw match map
 * in a Matches entity and starts loadAll. loadAll fetches everything in one request, parses it
 * into entity lists held on that entity, and splits formations into field and reserve slots. It
 * then tells the fragments to reload; each fragment holds this adapter as its delegate and reads
 * the shared lists through the getters. Narrower loaders refresh one part each, with loadActions
 * chaining into loadExchanges. insertAufstellung keeps the number of field slots equal to the
 * match's field player count.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import backyard.de.Entities.MatchAction;
import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.MatchNotes;
import backyard.de.Entities.Matches;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Constants;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the Detailed Match PageView
 */
public class DetailedMatchPagerAdapter extends FragmentPagerAdapter {
    /**
     * The entity built from the raw match map in setCurrentMatch, and null before that. Each
     * loader clears and refills the action, note, formation and exchange lists held on it, and
     * every parsed entity gets a back-reference to it through mMatch.
     */
    public Matches mCurrentMatchObject;
    /**
     * Current MatchData
     */
    private HashMap<String, String> mCurrentMatch;

    /**
     * Set while an insert of default positions is in flight, so overlapping loads do not post the
     * same missing slots twice. The insert callback clears it whether or not the request
     * succeeded.
     */
    private boolean mBlockInsertAufstellung = false;


    /**
     * Slots whose position is below anzahlFeldspieler. This list and mReserveList are never
     * reassigned, only cleared and refilled, so references handed out by the getters follow every
     * reload.
     */
    private List<MatchFormations> mFormationList = new ArrayList<>();
    private List<MatchFormations> mReserveList = new ArrayList<>();

    /**
     * Built when the field is initialised; the other pages are built in the constructor. Each page
     * keeps this adapter as its delegate, and getItem hands out these same instances every time.
     */
    private DetailedMatchInfoFragment infoFragment = new DetailedMatchInfoFragment();
    private DetailedMatchFieldFragment2 fieldFragment;
    private DetailedMatchActionsFragment spielinfoFragment;
    private DetailedMatchNotesFragment notesFragment;
    private DetailedMatchStatisticFragment statisticFragment;
    private DetailedMatchStopwatchFragment stopwatchFragment;

    /**
     * Returns null until setCurrentMatch has run.
     */
    public Matches getCurrentMatch() {
        return mCurrentMatchObject;
    }

    /**
     * Returns the live list, not a copy; loadAll and loadFormation empty and refill it in place.
     */
    public List<MatchFormations> getFormationList() {
        return mFormationList;
    }

    public List<MatchFormations> getReserveList() {
        return mReserveList;
    }

    /**
     * The field slots, as loaded. The field fragment's own copy stays empty until its page has
     * been shown, so the stopwatch and actions pages read this list.
     */
    public List<MatchFormations> getFormation2List() {
        return mFormationList;
    }

    /**
     * Default Constructor
     *
     * @param fm The FragmentManager required by `FragmentPagerAdapter`
     */
    public DetailedMatchPagerAdapter(FragmentManager fm) {
        super(fm);
        infoFragment.setDelegate(this);
        fieldFragment = new DetailedMatchFieldFragment2();
        fieldFragment.setDelegate(this);
        spielinfoFragment = new DetailedMatchActionsFragment();
        spielinfoFragment.setDelegate(this);
        notesFragment = new DetailedMatchNotesFragment();
        notesFragment.setDelegate(this);
        statisticFragment = new DetailedMatchStatisticFragment();
        statisticFragment.setDelegate(this);
        // The stopwatch page exists only for trainer accounts. For other accounts the field stays
        // null, and only the trainer branch of getItem touches it.
        if (AccountManager.sharedInstance().isTrainer()) {
            stopwatchFragment = new DetailedMatchStopwatchFragment();
            stopwatchFragment.setDelegate(this);
        }
    }

    /**
     * Set the required data of the current Match. Load data and update View.
     *
     * @param currentMatchData Required HashMap of Strings, that holds the match data
     */
    public void setCurrentMatch(HashMap<String, String> currentMatchData) {
        // The raw map is kept as well. loadFormation, loadActions, loadNotes and loadExchanges
        // read idMatches from it, and insertAufstellung reads the field player count from it,
        // while loadAll uses the entity's ID.
        mCurrentMatch = currentMatchData;
        mCurrentMatchObject = new Matches(mCurrentMatch);
        loadAll();
    }

    public void reloadFormationPage() {
        // Only redraws the field page from data already loaded; nothing is fetched.
        fieldFragment.reloadData();
    }

    /**
     * This method loads all match data (formations, actions, exchanges, notes) and reloads the pages
     * It also creates a default formation if there is none
     */
    public void loadAll() {
        // The activity in front at call time serves as context for the progress indicator and the
        // request.
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        // Dismissed at the end of the callback, on the success and failure paths alike.
        ProgressManager.sharedInstance().showProgress(activity);
        DatabaseHelper.getAllMatchData(activity, mCurrentMatchObject.getEntityID(), AccountManager.sharedInstance().teamIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                // All lists are emptied before the response is checked, so an empty or null result
                // leaves the match with no formations, actions, exchanges or notes. The success
                // flag is not read here; only the presence of results decides.
                mFormationList.clear();
                mReserveList.clear();
                mCurrentMatchObject.mMatchActionList.clear();
                mCurrentMatchObject.mMatchNotesList.clear();
                mCurrentMatchObject.mMatchFormationsList.clear();
                mCurrentMatchObject.mMatchExchangeList.clear();

                if (results != null && results.size() > 0) {
                    // Only the first row is used. Its json column holds one object whose keys
                    // MatchFormations, MatchAction, MatchExchange and MatchNotes each map to an
                    // array of rows.
                    HashMap<String, String> allData = results.get(0);
                    if (allData.get("json") != null) {
                        try {
                            JSONObject allJsonData = new JSONObject(allData.get("json"));
                            if (allJsonData.has("MatchFormations")) {
                                JSONArray mfJson = allJsonData.getJSONArray("MatchFormations");
                                List<HashMap<String, String>> mf = JSONHelper.toList(mfJson);
                                for (HashMap<String, String> data : mf) {
                                    MatchFormations newEntity = new MatchFormations(data);
                                    newEntity.mMatch = mCurrentMatchObject;
                                    mCurrentMatchObject.mMatchFormationsList.add(newEntity);
                                }

                                for (MatchFormations formationEntry : mCurrentMatchObject.mMatchFormationsList) {
                                    // Positions are zero-based: with anzahlFeldspieler 11,
                                    // positions 0 to 10 go to the field list and 11 and above
                                    // become reserves.
                                    if (Utilities.parseInt(formationEntry.getAttributeByKey("position")) < Utilities.parseInt(mCurrentMatchObject.getAttributeByKey("anzahlFeldspieler"))) {
                                        mFormationList.add(formationEntry);
                                    } else {
                                        mReserveList.add(formationEntry);
                                    }
                                }
                            }
                            // Runs with or without a MatchFormations key, so a match with no
                            // formation entry at all gets its default positions.
                            insertAufstellung();
                            // insertAufstellung runs inside this try, so an exception it throws
                            // lands in the catch below and the remaining arrays are not parsed.
                            if (allJsonData.has("MatchAction")) {
                                JSONArray mfJson = allJsonData.getJSONArray("MatchAction");
                                List<HashMap<String, String>> ma = JSONHelper.toList(mfJson);
                                for (HashMap<String, String> data : ma) {
                                    MatchAction newEntity = new MatchAction(data);
                                    newEntity.mMatch = mCurrentMatchObject;
                                    mCurrentMatchObject.mMatchActionList.add(newEntity);
                                }
                            }
                            if (allJsonData.has("MatchExchange")) {
                                JSONArray meJson = allJsonData.getJSONArray("MatchExchange");
                                List<HashMap<String, String>> me = JSONHelper.toList(meJson);
                                for (HashMap<String, String> data : me) {
                                    MatchExchange newEntity = new MatchExchange(data);
                                    newEntity.mMatch = mCurrentMatchObject;
                                    mCurrentMatchObject.mMatchExchangeList.add(newEntity);
                                }
                            }
                            if (allJsonData.has("MatchNotes")) {
                                JSONArray meJson = allJsonData.getJSONArray("MatchNotes");
                                List<HashMap<String, String>> me = JSONHelper.toList(meJson);
                                for (HashMap<String, String> data : me) {
                                    MatchNotes newEntity = new MatchNotes(data);
                                    newEntity.mMatch = mCurrentMatchObject;
                                    mCurrentMatchObject.mMatchNotesList.add(newEntity);
                                }
                            }
                        } catch (Throwable t) {

                        }
                        // Pages refresh only when the response carried a json column; otherwise
                        // the callback just dismisses the progress indicator.
                        fieldFragment.reloadData();
                        fieldFragment.reloadData();
                        spielinfoFragment.loadData();
                        notesFragment.loadData();
                    }
                }
                ProgressManager.sharedInstance().dismissProgress();
            }
        });
    }

    /**
     * This method loads the Formations and reload the data
     * It also creates a default formation if there is none
     */
    public void loadFormation() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        // Refreshes formations alone; the actions, exchanges and notes on the match are left
        // untouched.
        DatabaseHelper.getAufstellung(activity, mCurrentMatch.get("idMatches"), AccountManager.sharedInstance().teamIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                mFormationList.clear();
                mReserveList.clear();
                mCurrentMatchObject.mMatchFormationsList.clear();
                // On failure the lists stay cleared and no default formation is inserted, since
                // the stored positions are unknown.
                if (success) {
                    // On success results is iterated directly, so the callback must deliver a
                    // non-null list.
                    for (HashMap<String, String> data : results) {
                        MatchFormations newEntity = new MatchFormations(data);
                        newEntity.mMatch = mCurrentMatchObject;
                        mCurrentMatchObject.mMatchFormationsList.add(newEntity);
                    }

                    for (MatchFormations formationEntry : mCurrentMatchObject.mMatchFormationsList) {
                        if (Utilities.parseInt(formationEntry.getAttributeByKey("position")) < Utilities.parseInt(mCurrentMatchObject.getAttributeByKey("anzahlFeldspieler"))) {
                            mFormationList.add(formationEntry);
                        } else {
                            mReserveList.add(formationEntry);
                        }
                    }

                    // A successful default insert calls loadFormation again, which comes back
                    // here. The cycle ends once the stored field slots reach anzahlFeldspieler and
                    // missCount is zero.
                    insertAufstellung();
                }
                // Runs on failure as well, so the field page then shows the emptied lists.
                fieldFragment.reloadData();
            }
        });
    }

    /**
     * This method loads the match actions and then the exchanges
     */
    public void loadActions() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        // Actions and exchanges load in sequence. This callback starts loadExchanges, and the
        // field and actions pages refresh only when that second request returns.
        DatabaseHelper.getSpielinfos(activity, mCurrentMatch.get("idMatches"), AccountManager.sharedInstance().teamIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                // Cleared before the success check, so a failed request leaves the match with no
                // actions.
                mCurrentMatchObject.mMatchActionList.clear();
                if (success) {
                    for (HashMap<String, String> data : results) {
                        MatchAction newEntity = new MatchAction(data);
                        newEntity.mMatch = mCurrentMatchObject;
                        mCurrentMatchObject.mMatchActionList.add(newEntity);
                    }
                }
                loadExchanges();
            }
        });
    }

    /**
     * This method loads the match notes and reloads the notes page
     */
    public void loadNotes() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        DatabaseHelper.getSpielnotes(activity, mCurrentMatch.get("idMatches"), AccountManager.sharedInstance().teamIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                // Notes are cleared even when the request fails, and the notes page reloads either
                // way.
                mCurrentMatchObject.mMatchNotesList.clear();
                if (success) {
                    for (HashMap<String, String> data : results) {
                        MatchNotes newEntity = new MatchNotes(data);
                        newEntity.mMatch = mCurrentMatchObject;
                        mCurrentMatchObject.mMatchNotesList.add(newEntity);
                    }
                }
                notesFragment.loadData();
            }
        });
    }


    /**
     * This method loads the exchanges and reloads the field and actions pages
     */
    public void loadExchanges() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        DatabaseHelper.getAuswechslung(activity, mCurrentMatch.get("idMatches"), AccountManager.sharedInstance().teamIdString(), new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                // Same clear-then-fill pattern as the other loaders. The field and actions pages
                // reload after both success and failure.
                mCurrentMatchObject.mMatchExchangeList.clear();
                if (success) {
                    for (HashMap<String, String> data : results) {
                        MatchExchange newEntity = new MatchExchange(data);
                        newEntity.mMatch = mCurrentMatchObject;
                        mCurrentMatchObject.mMatchExchangeList.add(newEntity);
                    }
                }
                fieldFragment.reloadData();
                spielinfoFragment.loadData();
            }
        });
    }

    /**
     * Adds missing field positions with the default 3-4-3 layout, or removes surplus ones,
     * so the formation matches the number of field players
     */
    private void insertAufstellung() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();

        // The difference between the required field slots and the slots present. Example:
        // anzahlFeldspieler 11 and 8 field entries give missCount 3. The loop then builds
        // positions 8, 9 and 10, with nummer 9, 10 and 11, and coordinates taken from the
        // FORMATION_343 arrays at indices 8 to 10.
        int missCount = Utilities.parseInt(mCurrentMatch.get("anzahlFeldspieler")) - mFormationList.size();
        if (missCount > 0) {
            List<HashMap<String, String>> missingFormations = new ArrayList<>();
            // New positions continue from the current list size, which assumes the existing field
            // slots are numbered 0 to size minus 1. The coordinate arrays need at least
            // anzahlFeldspieler entries.
            for (int i = 0; i < missCount; i++) {
                HashMap<String, String> afData = new HashMap<>();
                afData.put("position", Integer.toString((i + mFormationList.size())));
                afData.put("nummer", Integer.toString((i + mFormationList.size() + 1)));
                afData.put("x", Constants.FORMATION_343_x[i + mFormationList.size()]);
                afData.put("y", Constants.FORMATION_343_y[i + mFormationList.size()]);
                missingFormations.add(afData);
            }

            // While an earlier insert is pending, the list built above is dropped, not queued. The
            // reload after a successful insert recomputes what is still missing.
            if (!mBlockInsertAufstellung) {
                mBlockInsertAufstellung = true;
                DatabaseHelper.insertAufstellungArr(missingFormations, AccountManager.sharedInstance().teamIdString(), mCurrentMatch, activity, new DatabaseHelper.CallbackInterface() {
                    @Override
                    public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {
                        // A failed insert triggers no reload, but the flag is still cleared, so
                        // the next load can try again.
                        if (success) {
                            loadFormation();
                        }
                        mBlockInsertAufstellung = false;
                    }
                });
            }
        } else {
            if (missCount < 0) {
                // Example: anzahlFeldspieler 9 with 11 field entries gives -2, turned into 2. The
                // loop then removes the entries at list indices 10 and 9, the last two in list
                // order.
                missCount *= -1;
                for (int i = 0; i < missCount; i++) {
                    MatchFormations nf = mFormationList.get(mFormationList.size() - i - 1);
                    // The removal callbacks do nothing. The local lists keep the removed entries,
                    // and no page reloads until another load runs.
                    DatabaseHelper.removeAufstellung(nf.getEntityID(), AccountManager.sharedInstance().teamIdString(), activity, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> results) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The bundle passes the 1-based page number as current_page. The fan branch and the other
        // non-trainer branch give the same five pages. Trainers get six, with the stopwatch at
        // index 1 shifting the rest up by one. Any position outside the branch's range returns
        // null.
        Bundle args = new Bundle();
        // Fan is tested before trainer here and in getCount and getPageTitle. That keeps each
        // page's title matched to its fragment, so all three must change together.
        if (AccountManager.sharedInstance().isFan()) {
            if (position == 0) {
                args.putInt("current_page", position + 1);
                infoFragment.setArguments(args);
                return infoFragment;
            } else if (position == 1) {
                args.putInt("current_page", position + 1);
                spielinfoFragment.setArguments(args);
                return spielinfoFragment;
            } else if (position == 2) {
                args.putInt("current_page", position + 1);
                fieldFragment.setArguments(args);
                return fieldFragment;
            } else if (position == 3) {
                args.putInt("current_page", position + 1);
                notesFragment.setArguments(args);
                return notesFragment;
            } else if (position == 4) {
                args.putInt("current_page", position + 1);
                statisticFragment.setArguments(args);
                return statisticFragment;
            }
        } else if (!AccountManager.sharedInstance().isTrainer()) {
            if (position == 0) {
                args.putInt("current_page", position + 1);
                infoFragment.setArguments(args);
                return infoFragment;
            } else if (position == 1) {
                args.putInt("current_page", position + 1);
                spielinfoFragment.setArguments(args);
                return spielinfoFragment;
            } else if (position == 2) {
                args.putInt("current_page", position + 1);
                fieldFragment.setArguments(args);
                return fieldFragment;
            } else if (position == 3) {
                args.putInt("current_page", position + 1);
                notesFragment.setArguments(args);
                return notesFragment;
            } else if (position == 4) {
                args.putInt("current_page", position + 1);
                statisticFragment.setArguments(args);
                return statisticFragment;
            }
        } else {
            if (position == 0) {
                args.putInt("current_page", position + 1);
                infoFragment.setArguments(args);
                return infoFragment;
            } else if (position == 1) {
                args.putInt("current_page", position + 1);
                stopwatchFragment.setArguments(args);
                return stopwatchFragment;
            } else if (position == 2) {
                args.putInt("current_page", position + 1);
                spielinfoFragment.setArguments(args);
                return spielinfoFragment;
            } else if (position == 3) {
                args.putInt("current_page", position + 1);
                fieldFragment.setArguments(args);
                return fieldFragment;
            } else if (position == 4) {
                args.putInt("current_page", position + 1);
                notesFragment.setArguments(args);
                return notesFragment;
            } else if (position == 5) {
                args.putInt("current_page", position + 1);
                statisticFragment.setArguments(args);
                return statisticFragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // 5 pages for fans and other non-trainers, 6 for trainers, using the same checks in the
        // same order as getItem.
        if(AccountManager.sharedInstance().isFan()) return 5;
        if (!AccountManager.sharedInstance().isTrainer()) return 5;
        else return 6;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources in the order getItem returns pages; an unknown
        // position yields an empty string.
        if(AccountManager.sharedInstance().isFan()) {
            if (position == 0) {
                return AFApplication.getContext().getResources().getText(R.string.Infos);
            } else if (position == 1) {
                 return AFApplication.getContext().getResources().getText(R.string.Spielinfos);
            } else if (position == 2) {
                return AFApplication.getContext().getResources().getText(R.string.Spielfeld);
            } else if (position == 3) {
                return AFApplication.getContext().getResources().getText(R.string.Notiz);
            } else if (position == 4) {
                return AFApplication.getContext().getResources().getText(R.string.Statistik);
            }
        } else
        if (!AccountManager.sharedInstance().isTrainer()) {
            if (position == 0) {
                return AFApplication.getContext().getResources().getText(R.string.Infos);
            } else if (position == 1) {
                return AFApplication.getContext().getResources().getText(R.string.Spielinfos);
            } else if (position == 2) {
                return AFApplication.getContext().getResources().getText(R.string.Spielfeld);
            } else if (position == 3) {
                return AFApplication.getContext().getResources().getText(R.string.Notiz);
            } else if (position == 4) {
                return AFApplication.getContext().getResources().getText(R.string.Statistik);
            }
        } else {
            if (position == 0) {
                return AFApplication.getContext().getResources().getText(R.string.Infos);
            } else if (position == 1) {
                return AFApplication.getContext().getResources().getText(R.string.Stoppuhr);
            } else if (position == 2) {
                return AFApplication.getContext().getResources().getText(R.string.Spielinfos);
            } else if (position == 3) {
                return AFApplication.getContext().getResources().getText(R.string.Spielfeld);
            } else if (position == 4) {
                return AFApplication.getContext().getResources().getText(R.string.Notiz);
            } else if (position == 5) {
                return AFApplication.getContext().getResources().getText(R.string.Statistik);
            }
        }
        return "";
    }
}
