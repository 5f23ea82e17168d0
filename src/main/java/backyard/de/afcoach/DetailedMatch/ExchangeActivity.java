/*
 * Edits one substitution passed in as a string map. A player picked from the reserve list is
 * stored under VirtualPlayer_idVirtualPlayer1, a player picked from the field list under
 * VirtualPlayer_idVirtualPlayer, and the minute under spielminute. onCreate reads the map and both
 * lists from the intent, then loadData fills the rows, and only trainers get pickers on them.
 * Saving hands the edited map back to the caller for writing. Deleting an existing entry removes
 * it directly and returns only a reload flag.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExchangeActivity extends AppCompatActivity {

    /**
     * The picker dialog now on screen. It is kept because the list's item-click listener has no
     * other handle for dismissing it.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Set when the intent carries an isNew extra, whatever its value. It decides whether delete is
     * offered and whether save reports isNew.
     */
    private boolean mIsNew = false;

    /**
     * The exchange being edited. The pickers write straight into this map, and save returns this
     * same object.
     */
    private HashMap<String, String> mCurrentAction = null;
    /**
     * Ids offered by the pickers: mSpielerList feeds the ausgewechselt row and mReserveList feeds
     * the spieler row.
     */
    private List<String> mSpielerList = new ArrayList<>();
    private List<String> mReserveList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mCurrentAction = (HashMap<String, String>)intent.getSerializableExtra("currentAction");
        // Both list extras are required here; newExchange always supplies them.
        mSpielerList.addAll(intent.getStringArrayListExtra("spielerList"));
        mReserveList.addAll(intent.getStringArrayListExtra("reserveList"));

        if (intent.hasExtra("isNew"))
            mIsNew = true;
        Button delete = (Button)findViewById(R.id.buttonDetailedDeleteButton);
        // Delete is offered only to trainers and only for an entry that already exists.
        if (AccountManager.sharedInstance().isTrainer() && !mIsNew) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set and the activity finishes only if the removal succeeded.
                    DatabaseHelper.removeAuswechslung(mCurrentAction.get("idMatchExchange"), AccountManager.sharedInstance().teamIdString(), ExchangeActivity.this, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> r) {
                            if (!Boolean.TRUE.equals(success))
                                return;
                            // This result carries the reload flag and no map.
                            Intent intent = new Intent();
                            intent.putExtra("reload", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        }
        else {
            delete.setVisibility(View.GONE);
        }

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that holds the save action.
        MenuInflater inflater = new MenuInflater(this.getApplication());
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            // Save returns the edited map with RESULT_OK. isNew is added only for new entries, and
            // the caller uses it to choose insert or update.
            case R.id.action_save:
                Intent intent = new Intent();
                intent.putExtra("currentAction", mCurrentAction);
                if (mIsNew)
                    intent.putExtra("isNew", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            // Up navigation finishes without setting a result, so the caller receives
            // RESULT_CANCELED and drops any edits.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Fills the rows from mCurrentAction and, for trainers, attaches the pickers. It runs again
     * after each list pick to show the new name. setOnClickListener replaces the earlier
     * listeners, so handlers do not pile up.
     */
    private void loadData() {

        if (mCurrentAction == null)
            return;

        // Each player row is filled only when its id key is set; an unset id leaves that row's
        // text as it was.
        if (mCurrentAction.get("VirtualPlayer_idVirtualPlayer1") != null) {
            AccountManager.sharedInstance().getPlayer(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer1")));
            TextView spieler = (TextView)findViewById(R.id.spielerTextView);
            spieler.setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer1"))));
        }
        if (mCurrentAction.get("VirtualPlayer_idVirtualPlayer") != null) {
            AccountManager.sharedInstance().getPlayer(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer")));
            TextView ausgewechselt = (TextView)findViewById(R.id.ausgewechseltTextView);
            ausgewechselt.setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer"))));
        }

        boolean isTrainer = AccountManager.sharedInstance().isTrainer();

        TextView minuteTextView = (TextView)findViewById(R.id.spielminute);
        minuteTextView.setText(mCurrentAction.get("spielminute"));

        if (isTrainer) {
            TableRow minuteRow = (TableRow)findViewById(R.id.minuteRow);
            minuteRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minute picker opens at the stored minute and allows 0 to 120. The chosen
                    // number is written back as a string and shown at once.
                    PickerHelper.showNumberPickerWithNumber(ExchangeActivity.this, Utilities.parseInt(mCurrentAction.get("spielminute")), 0, 120, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentAction.put("spielminute", Integer.toString(number));
                            TextView minuteTextView = (TextView) findViewById(R.id.spielminute);
                            minuteTextView.setText(mCurrentAction.get("spielminute"));
                        }
                    });
                }
            });
            TableRow spielerRow = (TableRow)findViewById(R.id.spielerRow);
            spielerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(ExchangeActivity.this, R.style.MyAlertDialogStyle));
                    ListView listView = new ListView(ExchangeActivity.this);

                    LinearLayout parent = new LinearLayout(ExchangeActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);

                    // Reserve ids with no known player name are skipped. This keeps playerList in
                    // line with the rows the adapter shows, so a click position indexes it
                    // directly.
                    List<HashMap<String, String>> playerList = new ArrayList<>();

                    for (String playerId: mReserveList) {
                        HashMap<String, String> all = new HashMap<>();
                        String name = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(playerId));
                        if (name != null) {
                            all.put("name", name);
                            all.put("idVirtualPlayer", playerId);
                            playerList.add(all);
                        }

                    }
                    parent.addView(listView);
                    builder.setView(parent);

                    listView.setAdapter(new CustomAlertAdapter(ExchangeActivity.this, playerList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // ListView Clicked item index
                            int itemPosition = position;
                            HashMap<String, String> currentPlayer = playerList.get(itemPosition);
                            // The picked reserve player becomes VirtualPlayer_idVirtualPlayer1,
                            // the id that loadData shows in the spieler row.
                            mCurrentAction.put("VirtualPlayer_idVirtualPlayer1", currentPlayer.get("idVirtualPlayer"));

                            // The dialog closes before loadData runs, so the row refreshes with
                            // the picked name.
                            mAlertDialog.dismiss();
                            loadData();
                        }
                    });
                    builder.setTitle(getString(R.string.Waehlen));
                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // show() displays the dialog and returns it; storing it lets the item click
                    // above dismiss it.
                    mAlertDialog = builder.show();
                }
            });

            TableRow ausgewechseltRow = (TableRow)findViewById(R.id.ausgewechseltRow);
            ausgewechseltRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(ExchangeActivity.this, R.style.MyAlertDialogStyle));
                    ListView listView = new ListView(ExchangeActivity.this);

                    LinearLayout parent = new LinearLayout(ExchangeActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);

                    List<HashMap<String, String>> playerList = new ArrayList<>();

                    // Field players fill this picker, using the same name filtering as the reserve
                    // picker.
                    for (String playerId: mSpielerList) {
                        HashMap<String, String> all = new HashMap<>();
                        String name = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(playerId));
                        if (name != null) {
                            all.put("name", name);
                            all.put("idVirtualPlayer", playerId);
                            playerList.add(all);
                        }

                    }
                    parent.addView(listView);
                    builder.setView(parent);

                    listView.setAdapter(new CustomAlertAdapter(ExchangeActivity.this, playerList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // ListView Clicked item index
                            int itemPosition = position;
                            HashMap<String, String> currentPlayer = playerList.get(itemPosition);
                            // The picked field player becomes VirtualPlayer_idVirtualPlayer, the
                            // id that loadData shows in the ausgewechselt row.
                            mCurrentAction.put("VirtualPlayer_idVirtualPlayer", currentPlayer.get("idVirtualPlayer"));

                            mAlertDialog.dismiss();
                            loadData();
                        }
                    });
                    builder.setTitle(getString(R.string.Waehlen));
                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mAlertDialog = builder.show();
                }
            });
        }
    }
}
