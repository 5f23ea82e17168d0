/*
 * Shows one match action, received as a string map in the intent, and lets a trainer change its
 * player, minute, type, note and a tapped spot on a field image before sending the map back as the
 * activity result. onCreate reads the intent extras, wires the delete button and the field touch
 * handler, and computes the screen-to-stored scale factor before loadData fills the views. Every
 * edit writes into the shared mCurrentAction map. Saving returns that map, and deleting removes
 * the action through DatabaseHelper and returns a reload flag. Choosing a player calls loadData
 * again so the header shows the new selection.
 */
package backyard.de.afcoach.DetailedMatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Non-trainers only see the action: they get no touch handler, no save menu, no row pickers, and
 * the note field is disabled.
 */
public class ActionActivity extends AppCompatActivity {
    /**
     * Holds the player or type picker dialog that is open; its item click listeners dismiss the
     * dialog through this field, which is assigned from builder.show().
     */
    private AlertDialog mAlertDialog;
    /**
     * The single location marker; addLocation removes the previous one before adding a new one, so
     * at most one is ever attached.
     */
    private View mLocationView;
    /**
     * Player id strings from the "spielerList" extra; when this is empty, the player picker falls
     * back to AccountManager's full list of player names.
     */
    private List<String> mSpielerList;
    /**
     * Shared by the note field's watcher; it copies typed text into mCurrentAction under the
     * watcher's field name.
     */
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * Set only by the presence of the "isNew" extra, whatever its value; it hides the delete
     * button and is echoed back on save.
     */
    private boolean mIsNew;
    /**
     * The action's fields as strings, edited in place and returned on save; loadData does nothing
     * while it is null.
     */
    private HashMap<String, String> mCurrentAction;

    /**
     * Stored units per screen pixel, set in onCreate; with a 1080 px wide display it is 448/1080 ≈
     * 0.415, so a tap at x = 540 px is stored as 224.
     */
    private double mTransformFactor = 1.0;

    // Fields used to detect a "click" on the field view.
    private boolean mIsOnClick;
    /**
     * Where the current gesture started, compared on each move against SCROLL_THRESHOLD pixels to
     * tell a tap from a drag.
     */
    private float mDownX;
    private float mDownY;
    private final float SCROLL_THRESHOLD = 5;

    public ActionActivity() {
        this.mAlertDialog = null;
        this.mLocationView = null;
        this.mSpielerList = new ArrayList<>();
        this.mIsNew = false;
        this.mCurrentAction = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        Toolbar tb = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = this.getIntent();
        // Unchecked cast of the serialized map; it stays null when the extra is absent.
        this.mCurrentAction = (HashMap<String, String>) intent.getSerializableExtra("currentAction");
        if (intent.hasExtra("isNew")) {
            this.mIsNew = true;
        }
        if (intent.hasExtra("spielerList")) {
            this.mSpielerList.addAll(intent.getStringArrayListExtra("spielerList"));
        }

        Button deleteButton = (Button) this.findViewById(R.id.buttonDetailedDeleteButton);
        // Deletion is offered only to trainers viewing an existing action; otherwise the button is
        // removed from the layout.
        if (AccountManager.sharedInstance().isTrainer() && !mIsNew) {
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the action by its "idMatchAction" value within the current team; the
                    // result arrives in the callback below.
                    DatabaseHelper.removeAction(mCurrentAction.get("idMatchAction"), AccountManager.sharedInstance().teamIdString(), ActionActivity.this, new DatabaseHelper.CallbackInterface() {

                        @Override
                        public void onDownloadFinished(Boolean ok, List<HashMap<String, String>> objectList) {
                            // A null result counts as failure, too: error code 700 is shown and
                            // the screen stays open.
                            if (!Boolean.TRUE.equals(ok)) {
                                ToastErrorCode.makeTextFromErrorCode(ActionActivity.this, "", 700);
                                return;
                            }
                            // On success the caller gets RESULT_OK with "reload" set, so it can
                            // refresh its list without the deleted action.
                            Intent intent = new Intent();
                            intent.putExtra("reload", true);
                            ActionActivity.this.setResult(RESULT_OK, intent);
                            ActionActivity.this.finish();
                        }
                    });
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {

            @Override
            public void onTextChanged(String text, String fieldName) {
                // Ignores text changes while there is no action map to write into.
                if (mCurrentAction != null) {
                    mCurrentAction.put(fieldName, text);
                }
            }
        };

        if (AccountManager.sharedInstance().isTrainer()) {
            RelativeLayout fieldLayout = (RelativeLayout) this.findViewById(R.id.layoutActionFieldView);
            fieldLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Masking strips the pointer index bits so multi-touch events reach the same
                    // cases.
                    switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
                        case MotionEvent.ACTION_DOWN: {
                            mDownX = event.getX();
                            mDownY = event.getY();
                            mIsOnClick = true;
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture is handled like a lift, so a cancel with little
                        // movement still places the location.
                        case MotionEvent.ACTION_UP: {
                            if (mIsOnClick) {
                                Log.v("touched x >>", event.getX()+"");
                                Log.v("touched y >>", event.getY()+"");

                                // Converts the lift point from screen pixels to stored units,
                                // rounding down, and writes both into the action before drawing
                                // the marker.
                                int locationX = (int) Math.floor(event.getX() * mTransformFactor);
                                int locationY = (int) Math.floor(event.getY() * mTransformFactor);
                                mCurrentAction.put("x", Integer.toString(locationX));
                                mCurrentAction.put("y", Integer.toString(locationY));

                                addLocation(locationX, locationY);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            // Moving more than 5 px on either axis turns the gesture into a drag;
                            // once cleared, the flag stays false until the next ACTION_DOWN.
                            if (mIsOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                                mIsOnClick = false;
                            }
                            break;
                        }

                    }
                    // Returning true consumes every event, which is needed to keep receiving the
                    // MOVE and UP events of the gesture.
                    return true;
                }
            });
        }

        // The scale is based on the whole display width, so stored coordinates map onto a field
        // that spans that width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        this.mScWidth = outMetrics.widthPixels;

        // Stored locations use a field that is 448 units wide.
        mTransformFactor = 448.0/mScWidth;

        // Runs last, after mTransformFactor is set, because loadData may draw a stored location
        // using it.
        this.loadData();
    }

    /**
     * Draws a 60 dp square with 30 dp corner radius, which makes a circle, in black at alpha 120
     * of 255. The margins put its top-left corner, not its centre, at the point. Example: stored x
     * = 224 with factor 0.415 gives floor(224 / 0.415) = 539 px.
     */
    private void addLocation(int locationX, int locationY) {
        RelativeLayout fieldLayout = (RelativeLayout) this.findViewById(R.id.layoutActionFieldView);
        if (mLocationView != null) {
            fieldLayout.removeView(mLocationView);
            mLocationView = null;
        }
        mLocationView = new View(this);
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setCornerRadius(Utilities.sharedInstance().dpToPx(30));
        shape.setColor(Color.BLACK);
        shape.setAlpha(120);
        mLocationView.setBackground(shape);
        int width = Utilities.sharedInstance().dpToPx(60);
        int height = Utilities.sharedInstance().dpToPx(60);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Keeps the division below defined if the factor was ever zero.
        if (mTransformFactor == 0) {
            mTransformFactor = 1.0;
        }
        layoutParams.leftMargin = (int) Math.floor(locationX / mTransformFactor);
        layoutParams.topMargin = (int) Math.floor(locationY / mTransformFactor);
        fieldLayout.addView(mLocationView, layoutParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only trainers get the save item; returning false shows no options menu.
        if (AccountManager.sharedInstance().isTrainer()) {
            MenuInflater inflater = new MenuInflater(this.getApplication());
            inflater.inflate(R.menu.menu_save, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                this.finish();
                return true;
            }

            case R.id.action_save: {
                Intent intent = new Intent();
                intent.putExtra("currentAction", this.mCurrentAction);
                // A new action whose infoart is 1 or 7 also sends "newTor" back to the caller.
                if ((Utilities.parseInt(mCurrentAction.get("infoart")) == 1 || Utilities.parseInt(mCurrentAction.get("infoart")) == 7) && this.mIsNew) {
                    intent.putExtra("newTor", true);
                }
                if (this.mIsNew) {
                    intent.putExtra("isNew", true);
                }
                ActionActivity.this.setResult(RESULT_OK, intent);
                ActionActivity.this.finish();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Display width in pixels, set in onCreate and used only to derive mTransformFactor.
     */
    private float mScWidth;

    @SuppressWarnings("deprecation")
    private void loadData() {
        if (mCurrentAction == null) {
            return;
        }

        TextView tv = (TextView) this.findViewById(R.id.headerViewTextView);
        TextView detailTV = (TextView) this.findViewById(R.id.headerViewDetailedText);
        SmartImageView iv = (SmartImageView) this.findViewById(R.id.headerViewImage);

        // An opponent action shows the opponent label and the placeholder header image.
        if (Utilities.parseInt(mCurrentAction.get("isGegner")) == 1) {
            iv.setImageDrawable(this.getResources().getDrawable(R.drawable.placeholder1));
            tv.setText(this.getString(R.string.Gegner));
            detailTV.setText("");
            TextView playerTV = (TextView) this.findViewById(R.id.spielerTextView);
            playerTV.setText(this.getString(R.string.Gegner));
        } else {
            HashMap<String, String> spieler = null;
            // Looks up the player by stored id; if there is no id or no match, the header and
            // player row keep whatever they showed before.
            if (mCurrentAction.get("VirtualPlayer_idVirtualPlayer") != null) {
                spieler = AccountManager.sharedInstance().getPlayer(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer")));
            }
            if (spieler != null) {
                // A non-empty "foto" value is loaded by URL; otherwise the placeholder image is
                // used.
                if (spieler.get("foto") != null && !spieler.get("foto").isEmpty()) {
                    iv.setImageUrl(HttpClient.sharedInstance(this).logoUrlForSaisonImage(spieler.get("foto")));
                } else {
                    iv.setImageDrawable(this.getResources().getDrawable(R.drawable.placeholder1));
                }
                tv.setText(spieler.get("nachname"));
                detailTV.setText(spieler.get("vorname"));
                TextView playerTV = (TextView) this.findViewById(R.id.spielerTextView);
                playerTV.setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(mCurrentAction.get("VirtualPlayer_idVirtualPlayer"))));
            }
        }

        boolean trainer = AccountManager.sharedInstance().isTrainer();

        // Only positive x and y values are drawn, so 0 on either axis counts as no stored
        // location.
        if (Utilities.parseInt(mCurrentAction.get("x")) > 0 && Utilities.parseInt(mCurrentAction.get("y")) > 0) {
            addLocation(Utilities.parseInt(mCurrentAction.get("x")), Utilities.parseInt(mCurrentAction.get("y")));
        }

        EditText editBeschreibung = (EditText) this.findViewById(R.id.editNotiz);
        // The watcher is attached before setText, so filling the field also writes the same text
        // back into "beschreibung".
        editBeschreibung.addTextChangedListener(new GenericTextWatcher("beschreibung", mTextWatcherCallback));
        editBeschreibung.setText(mCurrentAction.get("beschreibung"));
        if (!trainer) {
            editBeschreibung.setEnabled(false);
        } else {
            editBeschreibung.setEnabled(true);
        }

        TextView spielzeit = (TextView) this.findViewById(R.id.spielminute);
        spielzeit.setText(mCurrentAction.get("spielminute"));

        TextView actionArt = (TextView) this.findViewById(R.id.actionArt);
        actionArt.setText(Utilities.sharedInstance().getInfoartString(Utilities.parseInt(mCurrentAction.get("infoart")), this));

        // Each call of loadData attaches these row listeners again; they replace the previous
        // listeners on the same rows.
        if (trainer) {
            TableRow nummerRow = (TableRow) this.findViewById(R.id.nummerRow);
            nummerRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The minute picker starts at the stored minute and allows 0 to 120; the
                    // choice is written to the map and the label is refreshed.
                    PickerHelper.showNumberPickerWithNumber(ActionActivity.this, Utilities.parseInt(mCurrentAction.get("spielminute")), 0, 120, new PickerHelper.CallbackInterface() {

                        @Override
                        public void onFinishedNumber(int number) {
                            mCurrentAction.put("spielminute", Integer.toString(number));

                            TextView spielzeit = (TextView) ActionActivity.this.findViewById(R.id.spielminute);
                            spielzeit.setText(mCurrentAction.get("spielminute"));
                        }
                    });
                }
            });


            TableRow playerRow = (TableRow) this.findViewById(R.id.spielerRow);
            playerRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ActionActivity.this, R.style.MyAlertDialogStyle));
                    final ListView listview = new ListView(ActionActivity.this);
                    LinearLayout ll = new LinearLayout(ActionActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    // Row 0 is always the opponent entry. Players follow in mSpielerList order,
                    // and ids with no known name are skipped, so a row index can differ from the
                    // id list index.
                    final List<HashMap<String, String>> playerList = new ArrayList<>();

                    HashMap<String, String> gegner = new HashMap<>();
                    gegner.put("name", ActionActivity.this.getString(R.string.Gegner));
                    playerList.add(gegner);

                    if (ActionActivity.this.mSpielerList.size() > 0) {
                        for (String idString:ActionActivity.this.mSpielerList) {
                            HashMap<String, String> spieler = new HashMap<>();
                            String spielerName = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(idString));
                            if (spielerName != null) {
                                spieler.put("name", spielerName);
                                spieler.put("idVirtualPlayer", idString);
                                playerList.add(spieler);
                            }
                        }
                    } else {
                        playerList.addAll(AccountManager.sharedInstance().getPlayerNames());
                    }

                    ll.addView(listview);
                    builder.setView(ll);
                    final CustomAlertAdapter mArrayAdapter = new CustomAlertAdapter(ActionActivity.this, playerList);
                    listview.setAdapter(mArrayAdapter);

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0,
                                                View arg1, int position, long arg3) {
                            // Choosing the opponent only sets isGegner and leaves the stored
                            // player id unchanged. Any other row stores that row's
                            // "idVirtualPlayer".
                            if (position == 0) {
                                mCurrentAction.put("isGegner", "1");
                            } else {
                                HashMap<String, String> spieler = playerList.get(position);
                                mCurrentAction.put("isGegner", "0");
                                mCurrentAction.put("VirtualPlayer_idVirtualPlayer", spieler.get("idVirtualPlayer"));
                            }
                            mAlertDialog.dismiss();
                            // Reloading refreshes the header and player row to match the new
                            // choice.
                            ActionActivity.this.loadData();
                        }
                    });

                    builder.setTitle(ActionActivity.this.getString(R.string.Waehlen));
                    builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    mAlertDialog = builder.show();
                }
            });

            TableRow artRow = (TableRow) this.findViewById(R.id.typeRow);
            artRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ActionActivity.this, R.style.MyAlertDialogStyle));
                    final ListView listview = new ListView(ActionActivity.this);
                    LinearLayout ll = new LinearLayout(ActionActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    List<HashMap<String, String>> typeList = new ArrayList<>();

                    // Lists types 1 to 13, so list position p maps to infoart p + 1; tapping the
                    // third row stores 3.
                    for (int i=1;i<14;i++) {
                        HashMap<String, String> type = new HashMap<>();
                        type.put("name", Utilities.sharedInstance().getInfoartString(i, ActionActivity.this));
                        typeList.add(type);
                    }

                    ll.addView(listview);
                    builder.setView(ll);
                    final CustomAlertAdapter mArrayAdapter = new CustomAlertAdapter(ActionActivity.this, typeList);
                    listview.setAdapter(mArrayAdapter);

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            mCurrentAction.put("infoart", Integer.toString(position+1));

                            TextView actionart = (TextView) ActionActivity.this.findViewById(R.id.actionArt);
                            actionart.setText(Utilities.sharedInstance().getInfoartString(Utilities.parseInt(mCurrentAction.get("infoart")), ActionActivity.this));

                            mAlertDialog.dismiss();
                        }
                    });

                    builder.setTitle(ActionActivity.this.getString(R.string.Waehlen));
                    builder.setNegativeButton(R.string.Abbrechen,  new DialogInterface.OnClickListener() {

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
