/*
 * Shows one user's profile, fetched by the id passed in the intent, and lets the signed-in user
 * edit it only when that id is their own. loadData fetches the user asynchronously into
 * mCurrentUser, and showData then fills the header, the text fields and the position, foot and
 * date rows. Every later change, whether typed, picked from a list dialog or chosen in a date
 * picker, is written straight into mCurrentUser's attributes. A header button starts an image crop
 * whose result becomes an on-screen preview and a new photo name, with the file kept in
 * mImageCaptureUri. The Save menu item calls save, which sends the user and, if a cropped picture
 * is pending, uploads it before closing the screen.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.WebApi.HttpUploader;
import backyard.de.afcoach.AFActivity;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so the header photo button can use the activity itself as its
 * listener; onClick is the only handler routed through it, all others are anonymous classes.
 */
public class OnlineProfileActivity extends AFActivity implements View.OnClickListener {

    private Uri mImageCaptureUri = null; // cropped picture, uploaded on save
    /**
     * Profile id from the intent's idUsers extra; each ownership check parses it and compares it
     * with the signed-in user's id, so every edit path depends on this value.
     */
    private String mIdUsers = null;
    /**
     * Null until the fetch in loadData returns; all edits write into this object's attributes, and
     * save sends it as it stands.
     */
    private VirtualPlayer mCurrentUser = null;
    /**
     * One callback shared by all text fields; each GenericTextWatcher passes its own attribute
     * key, so a change in any field lands on the matching attribute.
     */
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * Holds the picker dialog shown last, so a list item click, which gets no dialog parameter,
     * can still dismiss it.
     */
    private AlertDialog mAlertDialog = null;
    private Menu mMenu;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Button button = (Button) findViewById(R.id.headerViewButton);
        mTitle = getTitle();

        mIdUsers = (String) getIntent().getSerializableExtra("idUsers");
        // The photo button only works on one's own profile; for anyone else it is set to GONE and
        // takes no space in the layout.
        if (AccountManager.sharedInstance().getUserId() == Utilities.parseInt(mIdUsers)) {
            button.setOnClickListener(this);
        } else {
            button.setVisibility(View.GONE);
        }

        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String value, String key) {
                // Edits are ignored while no user is loaded, since there is no object yet to write
                // them into.
                if (mCurrentUser != null) {
                    mCurrentUser.setAttribute(key, value);
                }
            }
        };

        // The fetch is asynchronous, so the views are filled later in showData, not before
        // onCreate returns.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The Save action is inflated when no id was passed or the id is the signed-in user's; for
        // another user's profile true is still returned, so an empty menu is shown.
        if ((mIdUsers != null) && (AccountManager.sharedInstance().getUserId() != Utilities.parseInt(mIdUsers))) {
            return true;
        }
        else {
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_save, menu);
            mMenu = menu;
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        if (item.getItemId() == R.id.action_save)
        {
            save();
            return true;
        }

        // Every other item, including the Up arrow enabled in onCreate, closes the screen without
        // saving; nothing typed so far is sent.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are passed on to the superclass unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled or failed crop, or one that arrives before the user has loaded, leaves
            // the current picture and the pending upload unchanged.
            if (resultCode == RESULT_OK && mCurrentUser != null) {
                handleCrop(result);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void beginCrop() {

        // Opens the cropper's own screen with guidelines; its result comes back to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void handleCrop(CropImage.ActivityResult result) {

        // Kept until save uploads it; the file at this path is what is sent, not the scaled-down
        // bitmap decoded below.
        mImageCaptureUri = result.getUri();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 2000x1600 crop becomes a 500x400
        // preview holding a sixteenth of the pixels.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(mImageCaptureUri.getPath(), options);

        BitmapDrawable converted = new BitmapDrawable(Resources.getSystem(), bitmap);

        // A fresh name for each crop: for id 42 it is Foto_UserID_42_ followed by the result of
        // Utilities.randomString(10), and save uploads the file under this name with .png
        // appended.
        String foto_id = "Foto_UserID_"+mIdUsers+"_"+ Utilities.randomString(10);
        mCurrentUser.setAttributeByKey("foto", foto_id);
        SmartImageView mImage = (SmartImageView) findViewById(R.id.headerViewImage);
        // Only the on-screen picture changes here; nothing leaves the device until save runs.
        mImage.setImageDrawable(converted);
    }

    @Override
    public void onClick(View v) {

        // The ownership check is repeated here, although the button only gets this listener in
        // onCreate for one's own profile.
        if (v.getId() == R.id.headerViewButton) {
            boolean loggedIn = false;
            if (AccountManager.sharedInstance().getUserId() == Utilities.parseInt(mIdUsers)) {
                loggedIn = true;
            }
            if (loggedIn) {
                beginCrop();
            }
        }
    }

    private void loadData() {
        // Only onGet is used; the two insert callbacks are left empty because this screen only
        // reads.
        VirtualPlayer.getUser(mIdUsers, new Entity.PublicEntityInterface() {
            @Override
            public void onGet(List<Entity> arr) {
                // A null list leaves mCurrentUser null, so the screen stays unfilled and save
                // returns at once; otherwise only the first entry is used.
                if (arr != null) {
                    mCurrentUser = (VirtualPlayer) arr.get(0);
                    showData();
                }
            }

            @Override
            public void onInsertArr(List<Entity> arr) {}

            @Override
            public void onInsert(Entity object) {}
        });
    }

    private void showData() {
        if (mCurrentUser == null) return;

        TextView mTextView = (TextView) findViewById(R.id.headerViewTextView);
        TextView mDetailedText = (TextView) findViewById(R.id.headerViewDetailedText);
        SmartImageView mImageView = (SmartImageView) findViewById(R.id.headerViewImage);
        // A missing or empty photo name shows the bundled placeholder; otherwise the image is
        // loaded from the URL that HttpClient builds from that name.
        if ((mCurrentUser.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto) != null) && (!mCurrentUser.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto).isEmpty())) {
            mImageView.setImageUrl(HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentUser.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto)));
        }
        else {
            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
        }
        mTextView.setText(mCurrentUser.getAttribute("name"));
        mDetailedText.setText(mCurrentUser.getAttribute("vorname"));

        // Decides both whether the text fields are editable and whether the picker rows further
        // down get click handlers.
        boolean loggedIn = false;
        if (AccountManager.sharedInstance().getUserId() == Utilities.parseInt(mIdUsers)) {
            loggedIn = true;
        }

        EditText editName = (EditText) findViewById(R.id.editNachname);
        // Each watcher is attached before setText, so filling the field already passes through the
        // watcher, and what it can report then is the loaded value. Disabled fields still show
        // their text but cannot be changed.
        editName.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        editName.setText(mCurrentUser.getAttribute("name"));
        editName.setEnabled(loggedIn);

        EditText editVorname = (EditText) findViewById(R.id.editVorname);
        editVorname.addTextChangedListener(new GenericTextWatcher("vorname", mTextWatcherCallback));
        editVorname.setText(mCurrentUser.getAttribute("vorname"));
        editVorname.setEnabled(loggedIn);

        EditText editSpitzname = (EditText) findViewById(R.id.editSpitzname);
        editSpitzname.addTextChangedListener(new GenericTextWatcher("spitzname", mTextWatcherCallback));
        editSpitzname.setText(mCurrentUser.getAttribute("spitzname"));
        editSpitzname.setEnabled(loggedIn);

        EditText editRuecknummer = (EditText) findViewById(R.id.editNummer);
        editRuecknummer.addTextChangedListener(new GenericTextWatcher("standard_nummer", mTextWatcherCallback));
        editRuecknummer.setText(mCurrentUser.getAttribute("standard_nummer"));
        editRuecknummer.setEnabled(loggedIn);

        EditText editStrasse = (EditText) findViewById(R.id.editStrasse);
        editStrasse.addTextChangedListener(new GenericTextWatcher("strasse", mTextWatcherCallback));
        editStrasse.setText(mCurrentUser.getAttribute("strasse"));
        editStrasse.setEnabled(loggedIn);

        EditText editHausnummer = (EditText) findViewById(R.id.editHausnummer);
        editHausnummer.addTextChangedListener(new GenericTextWatcher("hausnummer", mTextWatcherCallback));
        editHausnummer.setText(mCurrentUser.getAttribute("hausnummer"));
        editHausnummer.setEnabled(loggedIn);

        EditText editPlz = (EditText) findViewById(R.id.editPlz);
        editPlz.addTextChangedListener(new GenericTextWatcher("plz", mTextWatcherCallback));
        editPlz.setText(mCurrentUser.getAttribute("plz"));
        editPlz.setEnabled(loggedIn);

        EditText editOrt = (EditText) findViewById(R.id.editOrt);
        editOrt.addTextChangedListener(new GenericTextWatcher("ort", mTextWatcherCallback));
        editOrt.setText(mCurrentUser.getAttribute("ort"));
        editOrt.setEnabled(loggedIn);

        EditText editTelefon1 = (EditText) findViewById(R.id.editTelefon1);
        editTelefon1.addTextChangedListener(new GenericTextWatcher("telefon_1", mTextWatcherCallback));
        editTelefon1.setText(mCurrentUser.getAttribute("telefon_1"));
        editTelefon1.setEnabled(loggedIn);

        EditText editTelefon2 = (EditText) findViewById(R.id.editTelefon2);
        editTelefon2.addTextChangedListener(new GenericTextWatcher("telefon_2", mTextWatcherCallback));
        editTelefon2.setText(mCurrentUser.getAttribute("telefon_2"));
        editTelefon2.setEnabled(loggedIn);

        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        editEmail.addTextChangedListener(new GenericTextWatcher("email", mTextWatcherCallback));
        editEmail.setText(mCurrentUser.getAttribute("email"));
        editEmail.setEnabled(loggedIn);

        EditText editEmail2 = (EditText) findViewById(R.id.editEmail2);
        editEmail2.addTextChangedListener(new GenericTextWatcher("email2", mTextWatcherCallback));
        editEmail2.setText(mCurrentUser.getAttribute("email2"));
        editEmail2.setEnabled(loggedIn);

        EditText editPassnummer = (EditText) findViewById(R.id.editPassnummer);
        editPassnummer.addTextChangedListener(new GenericTextWatcher("passnummer", mTextWatcherCallback));
        editPassnummer.setText(mCurrentUser.getAttribute("passnummer"));
        editPassnummer.setEnabled(loggedIn);

        EditText editBeruf = (EditText) findViewById(R.id.editBeruf);
        editBeruf.addTextChangedListener(new GenericTextWatcher("beruf", mTextWatcherCallback));
        editBeruf.setText(mCurrentUser.getAttribute("beruf"));
        editBeruf.setEnabled(loggedIn);

        EditText editStärken = (EditText) findViewById(R.id.editStarken);
        editStärken.addTextChangedListener(new GenericTextWatcher("staerken", mTextWatcherCallback));
        editStärken.setText(mCurrentUser.getAttribute("staerken"));
        editStärken.setEnabled(loggedIn);

        EditText editSchwächen = (EditText) findViewById(R.id.editSchwachen);
        editSchwächen.addTextChangedListener(new GenericTextWatcher("schwaechen", mTextWatcherCallback));
        editSchwächen.setText(mCurrentUser.getAttribute("schwaechen"));
        editSchwächen.setEnabled(loggedIn);

        EditText editTrainingsziele = (EditText) findViewById(R.id.editZiele);
        editTrainingsziele.addTextChangedListener(new GenericTextWatcher("trainingsziel", mTextWatcherCallback));
        editTrainingsziele.setText(mCurrentUser.getAttribute("trainingsziel"));
        editTrainingsziele.setEnabled(loggedIn);

        EditText editNotiz = (EditText) findViewById(R.id.editNotiz);
        editNotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        editNotiz.setText(mCurrentUser.getAttribute("notiz"));
        editNotiz.setEnabled(loggedIn);

        final TextView standardpostion = (TextView) findViewById(R.id.standard_postion);
        // The stored position and foot codes are parsed to int and turned into display text by
        // Utilities, the same calls the pickers below use after a choice.
        standardpostion.setText(Utilities.sharedInstance().getPositionString(Utilities.parseInt(mCurrentUser.getAttribute("standard_position")), this));

        final TextView fuss = (TextView) findViewById(R.id.fuss);
        fuss.setText(Utilities.sharedInstance().getFussString(Utilities.parseInt(mCurrentUser.getAttribute("standard_position_2")), this));

        TextView geb = (TextView) findViewById(R.id.geburtstag);
        // The three date attributes hold seconds as numeric strings; values of 100 or less count
        // as unset and show a dash, larger ones are formatted. Each must hold numeric text,
        // because Double.parseDouble throws on null or non-numbers.
        if (Double.parseDouble(mCurrentUser.getAttribute("geburtstag")) > 100) {
            geb.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentUser.getAttribute("geburtstag"))));
        }
        else {
            geb.setText("-");
        }

        TextView ges = (TextView) findViewById(R.id.gesperrt_bis);
        if (Double.parseDouble(mCurrentUser.getAttribute("gesperrt")) > 100) {
            ges.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentUser.getAttribute("gesperrt"))));
        }
        else {
            ges.setText("-");
        }

        TextView ver = (TextView) findViewById(R.id.verletzt_bis);
        if (Double.parseDouble(mCurrentUser.getAttribute("verletzt")) > 100) {
            ver.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(mCurrentUser.getAttribute("verletzt"))));
        }
        else {
            ver.setText("-");
        }

        // Picker rows respond only on one's own profile; on anyone else's they get no listener and
        // stay inert.
        if (loggedIn) {
            TableRow position = (TableRow) findViewById(R.id.PositionRow);
            position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder mm_builder = new AlertDialog.Builder(new ContextThemeWrapper(OnlineProfileActivity.this, R.style.MyAlertDialogStyle));
                    ListView modeList = new ListView(OnlineProfileActivity.this);
                    LinearLayout layout = new LinearLayout(OnlineProfileActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

                    // Codes 1 to 16 fill list indices 0 to 15, and one extra entry for code 50 is
                    // appended at index 16, which the click handler below relies on.
                    for (int i = 1; i < 17; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", Utilities.sharedInstance().getPositionString(i, OnlineProfileActivity.this));
                        fillMaps.add(map);
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", Utilities.sharedInstance().getPositionString(50, OnlineProfileActivity.this));
                    fillMaps.add(map);

                    layout.addView(modeList);
                    mm_builder.setView(layout);

                    CustomAlertAdapter mSimpleAdapter = new CustomAlertAdapter(OnlineProfileActivity.this, fillMaps);
                    modeList.setAdapter(mSimpleAdapter);

                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // the last entry stands for position 50
                            if (position == 16) {
                                mCurrentUser.setAttribute("standard_position", "50");
                            }
                            else {
                                // Index i stores code i + 1, so index 0 stores 1 and index 15
                                // stores 16.
                                mCurrentUser.setAttribute("standard_position", Integer.toString(position + 1));
                            }

                            // The label is rebuilt from the stored attribute, so it shows exactly
                            // the code that save will send.
                            TextView st = (TextView) findViewById(R.id.standard_postion);
                            st.setText(Utilities.sharedInstance().getPositionString(Utilities.parseInt(mCurrentUser.getAttribute("standard_position")), OnlineProfileActivity.this));

                            // Dismissed through the field, which was set when this dialog was
                            // shown.
                            mAlertDialog.dismiss();
                        }
                    });

                    mm_builder.setTitle(getString(R.string.Waehlen));
                    mm_builder.setNegativeButton(R.string.Abbrechen,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    // show() builds and displays the dialog at once; keeping its result is what
                    // lets the item click close it.
                    mAlertDialog = mm_builder.show();
                }
            });

            TableRow fussrow = (TableRow) findViewById(R.id.fussRow);
            fussrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder mm_builder = new AlertDialog.Builder(new ContextThemeWrapper(OnlineProfileActivity.this, R.style.MyAlertDialogStyle));
                    ListView modeList = new ListView(OnlineProfileActivity.this);
                    LinearLayout layout = new LinearLayout(OnlineProfileActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

                    // Five entries for codes 1 to 5; the click below stores index i as i + 1, so
                    // index 4 stores 5, with no extra code as in the position list.
                    for (int i = 1; i < 6; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", Utilities.sharedInstance().getFussString(i, OnlineProfileActivity.this));
                        fillMaps.add(map);
                    }

                    layout.addView(modeList);
                    mm_builder.setView(layout);

                    CustomAlertAdapter mSimpleAdapter = new CustomAlertAdapter(OnlineProfileActivity.this, fillMaps);
                    modeList.setAdapter(mSimpleAdapter);

                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            mCurrentUser.setAttribute("standard_position_2", Integer.toString(position + 1));

                            TextView st = (TextView) findViewById(R.id.fuss);
                            st.setText(Utilities.sharedInstance().getFussString(Utilities.parseInt(mCurrentUser.getAttribute("standard_position_2")), OnlineProfileActivity.this));

                            mAlertDialog.dismiss();
                        }
                    });

                    mm_builder.setTitle(getString(R.string.Waehlen));
                    mm_builder.setNegativeButton(R.string.Abbrechen,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    mAlertDialog = mm_builder.show();
                }
            });

            TableRow gebRow = (TableRow) findViewById(R.id.geburtstagRow);
            gebRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker opens at the stored birthday, converted from seconds to
                    // milliseconds, or at now when it is unset: a stored 1000000000 becomes
                    // 1000000000000.
                    long startsave = System.currentTimeMillis();
                    if (Long.parseLong(mCurrentUser.getAttribute("geburtstag")) > 100) {
                        startsave = Long.parseLong(mCurrentUser.getAttribute("geburtstag")) *1000;
                    }
                    // The bounds passed are 0 and the current time in milliseconds; the two other
                    // date rows open the picker without bounds.
                    DatePickerHelper.showDatePickerWithDataAndRange(getSupportFragmentManager(), startsave, 0, System.currentTimeMillis(), new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedTime(int mHour, int mMinute) {

                        }

                        @Override
                        public void onFinishedDate(long timeInSeconds) {

                            // The picked date is stored in seconds, the unit that showData's check
                            // and the start value above both expect.
                            mCurrentUser.setAttribute("geburtstag", Long.toString(timeInSeconds));

                            TextView standardpostion = (TextView) findViewById(R.id.geburtstag);
                            standardpostion.setText(Utilities.sharedInstance().getDateStringShort(timeInSeconds));
                        }
                    });
                }
            });

            TableRow gesRow = (TableRow) findViewById(R.id.gesperrt_bisRow);
            gesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long startsave = System.currentTimeMillis();
                    // Same seconds-to-milliseconds start as the birthday row, but the picker is
                    // opened without range bounds.
                    if (Long.parseLong(mCurrentUser.getAttribute("gesperrt")) > 100) {
                        startsave = Long.parseLong(mCurrentUser.getAttribute("gesperrt"))*1000;
                    }
                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), startsave, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedTime(int mHour, int mMinute) {

                        }

                        @Override
                        public void onFinishedDate(long timeInSeconds) {

                            // Stored in seconds like the birthday, and the label is updated at
                            // once rather than waiting for a reload.
                            mCurrentUser.setAttribute("gesperrt", Long.toString(timeInSeconds));

                            TextView standardpostion = (TextView) findViewById(R.id.gesperrt_bis);
                            standardpostion.setText(Utilities.sharedInstance().getDateStringShort(timeInSeconds));
                        }
                    });
                }
            });

            TableRow verRow = (TableRow) findViewById(R.id.verletzt_bisRow);
            verRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long startsave = System.currentTimeMillis();
                    // Same start value rule as the two rows above: stored seconds times 1000, or
                    // now when unset.
                    if (Long.parseLong(mCurrentUser.getAttribute("verletzt")) > 100) {
                        startsave = Long.parseLong(mCurrentUser.getAttribute("verletzt")) * 1000;
                    }
                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), startsave, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedTime(int mHour, int mMinute) {

                        }

                        @Override
                        public void onFinishedDate(long timeInSeconds) {

                            // Stored in seconds, then shown in the short date form used by
                            // showData.
                            mCurrentUser.setAttribute("verletzt", Long.toString(timeInSeconds));

                            TextView standardpostion = (TextView) findViewById(R.id.verletzt_bis);
                            standardpostion.setText(Utilities.sharedInstance().getDateStringShort(timeInSeconds));
                        }
                    });
                }
            });
        }
    }

    private void save() {
        // Nothing is loaded yet, so there is nothing to send and the screen stays open.
        if (mCurrentUser == null) {
            return;
        }

        // Only one's own profile is sent; for anyone else save returns and the screen stays open.
        if (AccountManager.sharedInstance().getUserId() != Utilities.parseInt(mIdUsers)) {
            return;
        }

        // Sends the edited attributes, including any new photo name set by handleCrop; no result
        // of this call is checked before the upload and closing below.
        mCurrentUser.saveUsers();

        // An upload needs both a pending crop and a non-empty photo name; the local file path and
        // that name plus .png are handed to the uploader.
        if ((mImageCaptureUri != null) && (!mCurrentUser.getAttribute("foto").isEmpty())) {
            // The upload runs in the background, and the screen closes once it has completed.
            new HttpUploader() {
                @Override
                protected void onPostExecute(String save_logo) {
                    // A failed upload shows the error and leaves the URI in place, so saving
                    // again retries it.
                    if (save_logo == null) {
                        ToastErrorCode.makeTextFromErrorCode(OnlineProfileActivity.this, "", 700);
                        return;
                    }
                    mImageCaptureUri = null;
                    finish();
                }
            }.execute(mImageCaptureUri.getPath(), mCurrentUser.getAttribute("foto") + ".png");
            // Returning here keeps the screen open until onPostExecute decides; without it the
            // activity would close before the upload reports success or failure.
            return;
        }
        // Without a pending picture the screen closes right after saveUsers is called.
        finish();
    }

}
