/*
 * Shows every team player together with the attendance status recorded for one training or one
 * match, whose data map arrives as an intent extra. loadData copies the player list from
 * AccountManager and fetches that event's attendance entries asynchronously into a shared list.
 * Both the row adapter and the click handler search that list by player id. When a trainer taps a
 * row, a dialog offers seven statuses. The chosen index is written to the player's existing entry
 * and saved, or put into a new entry that is inserted and followed by a fresh loadData.
 */
package backyard.de.afcoach;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.TeilnahmeMatches;
import backyard.de.Entities.TeilnahmeTrainings;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendenceActivity extends AFActivity {

    /**
     * Created in onCreate over mTeamPlayerList itself, so refilling that list and calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private AttendenceListAdapter mAdapter;
    private ListView mListView;
    /**
     * Filled only by loadData; row positions in the list view index directly into this list, so
     * the click handler and the adapter always see the same order.
     */
    private List<VirtualPlayer> mTeamPlayerList = new ArrayList<>();
    /**
     * Holds the fetched attendance entries for the current event, which may be TeilnahmeTrainings
     * or TeilnahmeMatches objects; every lookup checks the runtime class to know which attribute
     * keys to read.
     */
    private List<Entity> mTeilnahmeTrainingsList = new ArrayList<>();

    /**
     * Set from the intent extras; its idTrainings value selects which training's entries are
     * loaded and under which training new entries are inserted. Null when no training was passed.
     */
    private HashMap<String, String> mCurrentTraining = null;
    /**
     * Same role as mCurrentTraining for a match, keyed by idMatches; for inserts it is used only
     * when mCurrentTraining is null.
     */
    private HashMap<String, String> mCurrentMatch = null;

    /**
     * Kept so the status list's click handler can close the dialog; builder.show() assigns it
     * before any row of that dialog can be tapped.
     */
    AlertDialog mAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence);

        // Toolbar as action bar
        Toolbar t = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.listViewAttendence);

        // getting the adapter
        mAdapter = new AttendenceListAdapter(this, mTeamPlayerList);

        // assign the adapter to the list view
        mListView.setAdapter(mAdapter);

        // Row taps open the status picker; the handler captures the tapped player and its existing
        // entry in final locals so the inner dialog listener can use them.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only trainer can change attendence:
                if (!AccountManager.sharedInstance().isTrainer()) return;

                final VirtualPlayer player = mTeamPlayerList.get(position);
                Entity entity = null;
                // Linear search for the first entry whose player id matches. Entries with a null
                // or empty id are skipped before parsing, and both ids are compared as integers
                // via Utilities.parseInt rather than as strings.
                for (Entity teilnahme : mTeilnahmeTrainingsList) {
                    if (teilnahme.getClass() == TeilnahmeTrainings.class) {
                        TeilnahmeTrainings teilnahmeTrainings = (TeilnahmeTrainings) teilnahme;
                        if (teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer) == null) continue;
                        if (teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer).isEmpty())
                            continue;
                        if (Utilities.parseInt(teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer)) ==
                                Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"))) {
                            entity = teilnahmeTrainings;
                            break;
                        }
                    } else if (teilnahme.getClass() == TeilnahmeMatches.class) {
                        TeilnahmeMatches teilnahmeMatches = (TeilnahmeMatches) teilnahme;
                        if (teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer) == null) continue;
                        if (teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer).isEmpty())
                            continue;
                        if (Utilities.parseInt(teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer)) ==
                                Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"))) {
                            entity = teilnahmeMatches;
                            break;
                        }
                    }
                }

                // existing attendance entry of the player, or null if none exists yet
                final Entity final_teilnahme = entity;

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AttendenceActivity.this, R.style.MyAlertDialogStyle));
                // This local ListView shadows the mListView field; it is only the list shown
                // inside the dialog.
                ListView mListView = new ListView(AttendenceActivity.this);
                LinearLayout ll = new LinearLayout(AttendenceActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                List<HashMap<String, String>> currentList = new ArrayList<>();
                // Builds seven rows whose index is the status code: row i shows
                // getAttendenceString(i), and tapping row 2, for example, stores the string "2" as
                // teilnahme_enum_trainer.
                for (int i = 0; i < 7; i++) {
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("name", Utilities.sharedInstance().getAttendenceString(i, AttendenceActivity.this));
                    currentList.add(dic);
                }
                ll.addView(mListView);
                builder.setView(ll);
                mListView.setAdapter(new CustomAlertAdapter(AttendenceActivity.this, currentList));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An existing entry is changed in place and saved, then the rows are
                        // redrawn from that same object, so no reload is needed.
                        if (final_teilnahme != null && final_teilnahme.getClass() == TeilnahmeTrainings.class) {
                            // UPDATE
                            ((TeilnahmeTrainings) final_teilnahme).setAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.teilnahme_enum_trainer, Integer.toString(position));
                            final_teilnahme.save();
                            mAdapter.notifyDataSetChanged();
                        } else if (final_teilnahme != null && final_teilnahme.getClass() == TeilnahmeMatches.class) {
                            // UPDATE
                            ((TeilnahmeMatches) final_teilnahme).setAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.teilnahme_enum_trainer, Integer.toString(position));
                            final_teilnahme.save();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // INSERT
                            if (mCurrentTraining != null) {
                                TeilnahmeTrainings teilinstance = TeilnahmeTrainings.newInstance();
                                teilinstance.setAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.teilnahme_enum_trainer, Integer.toString(position));
                                teilinstance.setAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer, player.getAttributeByKey("idVirtualPlayer"));
                                // Users_idUsers is copied only when the player has a non-empty
                                // value, so players without a linked user get no such attribute.
                                if (player.getAttributeByKey("Users_idUsers") != null && !player.getAttributeByKey("Users_idUsers").isEmpty())
                                    teilinstance.setAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.Users_idUsers, player.getAttributeByKey("Users_idUsers"));

                                // The insert is asynchronous. Only its onInsert callback acts,
                                // calling loadData so the new entry is fetched and shown.
                                teilinstance.insertEntity(mCurrentTraining.get("idTrainings"), new Entity.PublicEntityInterface() {
                                    @Override
                                    public void onInsert(Entity entity) {
                                        loadData();
                                    }

                                    @Override
                                    public void onInsertArr(List<Entity> entityList) {

                                    }

                                    @Override
                                    public void onGet(List<Entity> entityList) {

                                    }
                                });
                            } else if (mCurrentMatch != null) {
                                TeilnahmeMatches teilinstance = TeilnahmeMatches.newInstance();
                                teilinstance.setAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.teilnahme_enum_trainer, Integer.toString(position));
                                teilinstance.setAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer, player.getAttributeByKey("idVirtualPlayer"));
                                if (player.getAttributeByKey("Users_idUsers") != null && !player.getAttributeByKey("Users_idUsers").isEmpty())
                                    teilinstance.setAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.Users_idUsers, player.getAttributeByKey("Users_idUsers"));

                                teilinstance.insertEntity(mCurrentMatch.get("idMatches"), new Entity.PublicEntityInterface() {
                                    @Override
                                    public void onInsert(Entity entity) {
                                        loadData();
                                    }

                                    @Override
                                    public void onInsertArr(List<Entity> entityList) {

                                    }

                                    @Override
                                    public void onGet(List<Entity> entityList) {

                                    }
                                });
                            }
                        }
                        // Closes the dialog right after the tap in every branch, without waiting
                        // for the insert callback.
                        mAlertDialog.dismiss();
                    }
                });
                builder.setTitle(getString(R.string.Waehlen));

                // Bei Klick auf Abbrechen wird das Dialog geschlossen
                builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Das Dialog wird anschliessend angezeigt
                mAlertDialog = builder.show();
            }
        });

        // Extras are read before loadData, because loadData chooses what to fetch from these two
        // maps.
        Intent intent = getIntent();
        if (intent.hasExtra("currentTraining"))
            mCurrentTraining = (HashMap) intent.getSerializableExtra("currentTraining");
        if (intent.hasExtra("currentMatch"))
            mCurrentMatch = (HashMap) intent.getSerializableExtra("currentMatch");

        // Daten laden und an den Adapter weitergeben:
        loadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes players synchronously and attendance entries asynchronously. The shared entry list
     * is replaced only inside the callbacks, so rows show the previous entries until a response
     * arrives. If both a training and a match are set, whichever response comes last fills the
     * list.
     */
    private void loadData() {
        mTeamPlayerList.clear();
        mTeamPlayerList.addAll(AccountManager.sharedInstance().getTeamPlayerList());

        if (mCurrentTraining != null) {
            TeilnahmeTrainings.getEntities(mCurrentTraining.get("idTrainings"), new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity entity) {

                }

                @Override
                public void onInsertArr(List<Entity> entityList) {

                }

                @Override
                public void onGet(List<Entity> entityList) {
                    // A null result leaves the previous entries in place but still redraws the
                    // rows.
                    if (entityList != null) {
                        mTeilnahmeTrainingsList.clear();
                        mTeilnahmeTrainingsList.addAll(entityList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        if (mCurrentMatch != null) {
            TeilnahmeMatches.getEntities(mCurrentMatch.get("idMatches"), new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity entity) {

                }

                @Override
                public void onInsertArr(List<Entity> entityList) {

                }

                @Override
                public void onGet(List<Entity> entityList) {
                    if (entityList != null) {
                        mTeilnahmeTrainingsList.clear();
                        mTeilnahmeTrainingsList.addAll(entityList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        // falls nicht auf die Antworten gewartet werden kann
        mAdapter.notifyDataSetChanged();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ListViewAdapter:
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class AttendenceListAdapter extends BaseAdapter {

        /**
         * Fetched lazily on the first getView call and reused afterwards.
         */
        private LayoutInflater inflater;
        private Activity activity;
        /**
         * The same list object that was passed in, mTeamPlayerList in this activity, so changes
         * made by loadData appear on the next redraw.
         */
        private List<VirtualPlayer> items;

        public AttendenceListAdapter(Activity activity, List<VirtualPlayer> navDrawerItems) {
            this.activity = activity;
            this.items = navDrawerItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; no stable ids are provided.
            return position;
        }

        /**
         * Binds one player row: the name goes in the label, and the status text and color come
         * from the matching attendance entry.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View view;
            if (convertView == null) {
                // A recycled convertView is reused as it is, so every field below is set again on
                // each call.
                view = inflater.inflate(R.layout.list_item_color, null);
            } else {
                view = convertView;
            }

            view.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));

            TextView txtLabel = (TextView) view.findViewById(R.id.textLabel);
            TextView txtDetail = (TextView) view.findViewById(R.id.detailedText);
            View colorView = (View) view.findViewById(R.id.colorView);

            VirtualPlayer player = items.get(position);

            // Prefers the single name attribute. Otherwise it joins vorname and nachname with a
            // space, provided at least one of them is present.
            if (player.getAttributeByKey("name") != null)
                txtLabel.setText(player.getAttributeByKey("name"));
            else if ((player.getAttributeByKey("nachname") != null) || (player.getAttributeByKey("vorname") != null))
                txtLabel.setText(((player.getAttributeByKey("vorname") != null ? player.getAttributeByKey("vorname") : "") + " "
                        + (player.getAttributeByKey("nachname") != null ? player.getAttributeByKey("nachname") : "")).trim());

            txtLabel.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));

            // Stays 0 when no entry matches the player, so such rows show the status for code 0,
            // the first row of the picker list.
            int teilnahmeTrainer = 0;
            // Teilnahme bestimmen
            for (Entity teilnahme : mTeilnahmeTrainingsList) {
                if (teilnahme.getClass() == TeilnahmeTrainings.class) {
                    TeilnahmeTrainings teilnahmeTrainings = (TeilnahmeTrainings) teilnahme;
                    if (teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer) == null) continue;
                    if (teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer).isEmpty())
                        continue;
                    if (Utilities.parseInt(teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer)) ==
                            Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"))) {
                        teilnahmeTrainer = Utilities.parseInt(teilnahmeTrainings.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.teilnahme_enum_trainer));
                        break;
                    }
                } else if (teilnahme.getClass() == TeilnahmeMatches.class) {
                    TeilnahmeMatches teilnahmeMatches = (TeilnahmeMatches) teilnahme;
                    if (teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer) == null) continue;
                    if (teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer).isEmpty())
                        continue;
                    if (Utilities.parseInt(teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.VirtualPlayer_idVirtualPlayer)) ==
                            Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"))) {
                        teilnahmeTrainer = Utilities.parseInt(teilnahmeMatches.getAttribute(TeilnahmeMatches.TeilnahmeMatchesAttributes.teilnahme_enum_trainer));
                        break;
                    }
                }
            }

            // The status code selects both a color resource and a label through Utilities, using
            // the same indices as the picker dialog.
            colorView.setBackgroundColor(getResources().getColor(Utilities.sharedInstance().getAttendenceColorId(teilnahmeTrainer)));
            txtDetail.setText(Utilities.sharedInstance().getAttendenceString(teilnahmeTrainer, AttendenceActivity.this));

            return view;
        }
    }
}
