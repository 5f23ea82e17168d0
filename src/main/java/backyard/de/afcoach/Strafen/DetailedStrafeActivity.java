/*
 * Shows one penalty record passed in through the launching intent, lets users with trainer or
 * penalty rights edit it, and saves or deletes it. onCreate reads the record and its player,
 * builds the text watchers that write field edits straight into mCurrentStrafe, and calls
 * loadData. loadData fills the header and detail views and, when editing is allowed, wires the
 * switches and the date, kind and player rows. Each change made through those rows or switches is
 * first written into mCurrentStrafe and then shown again by calling loadData, so loadData runs
 * many times while the screen is open. Nothing is persisted until the save menu item calls save,
 * while the delete button calls remove at once.
 */
package backyard.de.afcoach.Strafen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Strafen;
import backyard.de.Entities.Strafenkatalog;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedStrafeActivity extends AppCompatActivity {

    /**
     * Penalty under edit: every view callback writes into it, and it is only persisted by save in
     * the options menu or deleted by remove on the delete button.
     */
    private Strafen mCurrentStrafe = null;
    /**
     * Player shown in the header; when it is null, loadData leaves the header views and the player
     * row unchanged.
     */
    private VirtualPlayer mCurrentPlayer = null;
    /**
     * Most recently shown chooser dialog, kept so that an item click in the kind or player list
     * can close it; both choosers assign to this one field.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * One watcher for each attribute that editStrafe can show; loadData attaches only one of them
     * at a time, depending on isGeldstrafe.
     */
    private GenericTextWatcher mStrafeTextWatcher, mGeldstrafeTextWatcher;
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_strafe);

        //Set up the action bar
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Only initialize the following variables in the beginning
        mCurrentStrafe = (Strafen) getIntent().getSerializableExtra("currentStrafe");
        // The player is looked up from the id the penalty carries on entry (and again when the
        // player is changed). A missing "currentStrafe" extra throws here.
        mCurrentPlayer = AccountManager.sharedInstance().getVirtualPlayerObject(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer));

        //Initialize the text watcher
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            // Each watcher's tag is used as the attribute key, so text typed into a field lands in
            // the attribute of that name. For example, typing 15 while the geldstrafe watcher is
            // attached sets geldstrafe to "15".
            @Override
            public void onTextChanged(String text, String tag) {
                if(mCurrentStrafe != null) {
                    mCurrentStrafe.setAttributeByKey(tag, text);
                }
            }
        };

        // Built once and reused, so that loadData can remove the exact instance it added on an
        // earlier call before it adds the other one.
        mGeldstrafeTextWatcher = new GenericTextWatcher("geldstrafe", mTextWatcherCallback);
        mStrafeTextWatcher = new GenericTextWatcher("strafe", mTextWatcherCallback);

        //Load the data
        loadData();

        //Set up delete button that can delete the penalty
        Button buttonDelete = (Button) findViewById(R.id.buttonDetailedDeleteButton);

        // Users who are neither trainer nor hold penalty rights get no delete button; the same
        // check gates the save menu and whether the detail views can be edited.
        if (!(AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions())) {
            buttonDelete.setVisibility(View.GONE);
        }else{
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog dialogProgress = ProgressDialog.show(DetailedStrafeActivity.this, "", "Loading...", true);
                    // remove is called without waiting for a result; the fixed 2000 ms delay below
                    // is the only pause before the progress dialog closes and the screen finishes.
                    mCurrentStrafe.remove();
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer is cancelled from inside its own task, so its thread stops
                            // after this single run.
                            t.cancel();
                            dialogProgress.dismiss();
                            finish();
                        }
                    }, 2000);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false without inflating leaves the activity with no options menu, so users
        // without edit rights have no save action.
        if(AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()){
            MenuInflater menuInflater = new MenuInflater(getApplication());
            menuInflater.inflate(R.menu.menu_detailed_strafe, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // This is the only place edits are persisted; the toast and finish follow straight
            // after the call.
            mCurrentStrafe.save();
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }

        // Up navigation closes the screen without calling save, so edits held in mCurrentStrafe
        // are not persisted by this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the current state of mCurrentStrafe and mCurrentPlayer into the views and, with edit
     * rights, installs the row and switch listeners. It is called from onCreate and again after
     * each money-switch, kind or player change, so the views are always rebuilt from the entity
     * and hold no state of their own.
     */
    private void loadData() {
        //Load the Header-Views --> Image, Name of player,
        TextView headerViewTextView = (TextView) findViewById(R.id.headerViewTextView);
        TextView headerViewDetailedText = (TextView) findViewById(R.id.headerViewDetailedText);
        TextView virtualPlayerName = (TextView) findViewById(R.id.playerRowTextView);
        SmartImageView headerImage = (SmartImageView) findViewById(R.id.headerViewImage);

        //Fill in Header with data
        if(mCurrentPlayer != null) {
            //Check if current Player has an image -> otherwise set placeholder
            if(mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto) != null && !mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto).isEmpty()){
                // A non-empty foto value is turned into a full image URL by the shared HTTP
                // client, while a null or empty value shows the bundled placeholder instead.
                String logoURL = HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto));
                headerImage.setImageUrl(logoURL);
            }else{
                headerImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
            }

            // Last name goes in the title line and first name below it, while the player row shows
            // the combined user name built from the player's attribute map.
            headerViewTextView.setText(mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.nachname));
            headerViewDetailedText.setText(mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.vorname));
            virtualPlayerName.setText(Utilities.getUserName(mCurrentPlayer.getmEntityMap()));
        }

        //Check for edit-Rights
        boolean isEditEnabled = (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions());

        //Look up the detail views and enable them according to the edit rights
        TextView strafeArtTextView = (TextView)findViewById(R.id.artRowTextView);
        TextView wannTextView = (TextView)findViewById(R.id.wannRowTextView);
        EditText editStrafe = (EditText)findViewById(R.id.editStrafe);
        editStrafe.setEnabled(isEditEnabled);
        EditText editBeiWas = (EditText)findViewById(R.id.editBeiwas);
        // Edits to this field go straight into the bei_was attribute through the shared callback.
        editBeiWas.addTextChangedListener(new GenericTextWatcher("bei_was", mTextWatcherCallback));
        editBeiWas.setEnabled(isEditEnabled);
        Switch switchErledigt = (Switch)findViewById(R.id.switchErledigt);
        switchErledigt.setEnabled(isEditEnabled);
        Switch switchGeldstrafe = (Switch)findViewById(R.id.switchGeldstrafe);
        switchGeldstrafe.setEnabled(isEditEnabled);

        //Fill views with Data
        strafeArtTextView.setText(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.verstossart));
        // wann is stored as text and parsed as a double only for display; a missing or non-numeric
        // value throws here.
        wannTextView.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.wann))));
        editBeiWas.setText(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.bei_was));

        //Set unknown values for switch to default
        String isGeldstrafe = !mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.isGeldstrafe).isEmpty() ? mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.isGeldstrafe) : "0";
        // An empty isGeldstrafe counts as 0, so only a value that parses to exactly 1 switches the
        // field to the money amount. For example, "1" shows geldstrafe with a number keyboard,
        // while "0" or "2" show strafe as plain text.
        if (Utilities.parseInt(isGeldstrafe) == 1) {
            // The watchers are swapped before setText, so the displayed value is written back
            // under its own key only.
            editStrafe.setInputType(InputType.TYPE_CLASS_NUMBER);
            editStrafe.removeTextChangedListener(mStrafeTextWatcher);
            editStrafe.addTextChangedListener(mGeldstrafeTextWatcher);
            editStrafe.setText(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.geldstrafe));
            switchGeldstrafe.setChecked(true);
        } else {
            editStrafe.setInputType(InputType.TYPE_CLASS_TEXT);
            editStrafe.removeTextChangedListener(mGeldstrafeTextWatcher);
            editStrafe.addTextChangedListener(mStrafeTextWatcher);
            editStrafe.setText(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.strafe));
            switchGeldstrafe.setChecked(false);
        }

        // Any erledigt value other than 0 shows the switch as checked.
        switchErledigt.setChecked((Utilities.parseInt(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.erledigt)) == 0) ? false : true);

        // On the first run the listeners are added after the initial setChecked calls, so loading
        // does not write anything back. On later runs the listeners from the previous call are
        // still attached, so a setChecked that changes a switch's state fires them.
        if (isEditEnabled) {

            //Set up callbacks for Toggle buttons, that change the value for erledigt
            switchErledigt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stored as the string "1" or "0", matching what loadData parses back.
                    mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.erledigt, Integer.toString((isChecked) ? 1 : 0));
                }
            });

            //Set up callbacks for Toggle buttons, that change the value for geldstrafe
            switchGeldstrafe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flipping the money switch rewrites isGeldstrafe and reloads, which swaps
                    // editStrafe between the strafe and geldstrafe attributes; both values stay on
                    // the entity.
                    mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.isGeldstrafe, Integer.toString((isChecked) ? 1 : 0));
                    loadData();
                }
            });

            TableRow wannRow = (TableRow)findViewById(R.id.wannRow);
            //Call-back when the date of the penalty has been changed
            wannRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored wann is in seconds: a value above 100 is multiplied by 1000, so
                    // 86400 becomes 86400000 ms. A value of 100 or less, including 0, keeps the
                    // current time. Long.parseLong throws on a decimal or non-numeric value.
                    long date = System.currentTimeMillis();

                    //Use the stored date (in seconds) if one is set, otherwise the current time
                    if (Long.parseLong(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.wann)) > 100)
                        date = Long.parseLong(mCurrentStrafe.getAttribute(Strafen.StrafenAttributes.wann)) * 1000;


                    // The picked value is stored exactly as the helper delivers it and is shown
                    // with the same formatter loadData uses. Only the date row's text is refreshed
                    // here; loadData is not called.
                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), date, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long date) {
                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.wann, Long.toString(date));
                            TextView wannRowTextView = (TextView) findViewById(R.id.wannRowTextView);
                            wannRowTextView.setText(Utilities.sharedInstance().getDateStringShort(date));
                        }

                        // The time of day is ignored; only the date callback changes the penalty.
                        @Override
                        public void onFinishedTime(int hour, int minute) {
                        }
                    });
                }
            });

            TableRow artRow = (TableRow) findViewById(R.id.artRow);
            //Call-back when the kind of penalty has been changed
            artRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Catalog entries for the signed-in team are fetched each time the row is
                    // tapped, and the chooser is built inside the callback from that result.
                    Strafenkatalog.getEntities(AccountManager.sharedInstance().teamIdString(), new Entity.PublicEntityInterface() {
                                @Override
                                public void onGet(List<Entity> entities) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedStrafeActivity.this, R.style.MyAlertDialogStyle));

                                    final ListView listView = new ListView(DetailedStrafeActivity.this);
                                    LinearLayout layout = new LinearLayout(DetailedStrafeActivity.this);
                                    layout.setOrientation(LinearLayout.VERTICAL);

                                    final List<HashMap<String, String>> listNames = new ArrayList<HashMap<String, String>>();

                                    // A null result leaves the list empty, and the dialog still
                                    // opens with only the cancel button.
                                    if (entities != null) {
                                        for (Entity entity : entities) {
                                            // Entries whose art parses above 2 are left out. The
                                            // rest are reduced to the name plus the three penalty
                                            // fields, using the same keys that the item click
                                            // reads back.
                                            Strafenkatalog strafe = (Strafenkatalog) entity;

                                            //Only take catalog entries with art <= 2
                                            if (Utilities.parseInt(strafe.getAttribute(Strafenkatalog.StrafenkatalogAttributes.art)) <= 2) {
                                                HashMap<String, String> dataHashMap = new HashMap<>();
                                                dataHashMap.put("name", strafe.getAttribute(Strafenkatalog.StrafenkatalogAttributes.grund));
                                                dataHashMap.put("isGeldstrafe", strafe.getAttribute(Strafenkatalog.StrafenkatalogAttributes.isGeldstrafe));
                                                dataHashMap.put("geldstrafe", strafe.getAttribute(Strafenkatalog.StrafenkatalogAttributes.geldstrafe));
                                                dataHashMap.put("strafe", strafe.getAttribute(Strafenkatalog.StrafenkatalogAttributes.strafe));

                                                listNames.add(dataHashMap);
                                            }
                                        }
                                    }

                                    layout.addView(listView);
                                    builder.setView(layout);

                                    final CustomAlertAdapter customAlertAdapter = new CustomAlertAdapter(DetailedStrafeActivity.this, listNames);
                                    listView.setAdapter(customAlertAdapter);

                                    //Set-up touch event for listeners
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Positions index straight into listNames because the
                                            // adapter was built from that same list.
                                            HashMap<String, String> selectedHashMap = (HashMap<String, String>) listNames.get(position);
                                            // The kind's name and all three penalty values are
                                            // copied from the catalog entry, overwriting earlier
                                            // edits to strafe or geldstrafe, and loadData then
                                            // shows them.
                                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.verstossart, selectedHashMap.get("name"));
                                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.isGeldstrafe, selectedHashMap.get("isGeldstrafe"));
                                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.geldstrafe, selectedHashMap.get("geldstrafe"));
                                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.strafe, selectedHashMap.get("strafe"));
                                            loadData();

                                            // mAlertDialog was assigned by builder.show before any
                                            // item could be clicked, so it refers to this chooser.
                                            mAlertDialog.dismiss();
                                        }
                                    });

                                    //Set-up Dialog
                                    builder.setTitle(getString(R.string.Waehlen));
                                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    //Show Dialog
                                    mAlertDialog = builder.show();
                                }

                                // The insert callbacks are not used by this fetch.
                                @Override
                                public void onInsert(Entity entity) {

                                }

                                @Override
                                public void onInsertArr(List<Entity> entities) {

                                }
                            }

                    );
                }
            });

            TableRow playerRow = (TableRow) findViewById(R.id.playerRow);
            //Call-back when the player for penalty has been changed
            playerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedStrafeActivity.this, R.style.MyAlertDialogStyle));

                    final ListView listView = new ListView(DetailedStrafeActivity.this);
                    LinearLayout layout = new LinearLayout(DetailedStrafeActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    layout.addView(listView);
                    builder.setView(layout);

                    // Row names come from the account's player-name list, and the clicked position
                    // is turned back into an id by the same AccountManager, so both lists are read
                    // by the same index.
                    final CustomAlertAdapter customAlertAdapter = new CustomAlertAdapter(DetailedStrafeActivity.this, AccountManager.sharedInstance().getPlayerNames());
                    listView.setAdapter(customAlertAdapter);

                    //Set-up touch event for listeners
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String playerID = AccountManager.sharedInstance().getPlayerIdFromPosition(position);

                            // An id that parses to 0 is ignored and the dialog stays open, so that
                            // row changes nothing.
                            if(Utilities.parseInt(playerID) == 0)
                                return;

                            // The header and player row show mCurrentPlayer, so it follows the new id.
                            mCurrentStrafe.setAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer, playerID);
                            mCurrentPlayer = AccountManager.sharedInstance().getVirtualPlayerObject(playerID);
                            loadData();
                            // The dialog is closed only after the new player has been stored and
                            // shown.
                            mAlertDialog.dismiss();
                        }
                    });

                    //Set-up Dialog
                    builder.setTitle(getString(R.string.Waehlen));
                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    //Show Dialog
                    mAlertDialog = builder.show();
                }
            });
        }

    }
}
