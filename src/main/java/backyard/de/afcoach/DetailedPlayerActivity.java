/*
 * Shows one virtual player of the signed-in account's current team and lets a trainer edit it. If
 * the application holds a "currentPlayer" activity param, the player is edited; otherwise a new
 * one is created. Each input field has a GenericTextWatcher that writes its text into
 * mCurrentPlayer under a fixed attribute key, and loadData copies those same keys back into the
 * views. Pickers, a contact import and an image crop also change mCurrentPlayer. The trainer flag
 * from AccountManager decides which controls are enabled, hidden or wired. save() either inserts
 * or updates the player through entity callbacks and then updates the team's in-memory
 * mPlayerList. When a new photo exists, save() also uploads it through HttpUploader, and only
 * onPhotoUploaded finishes the screen.
 */
package backyard.de.afcoach;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Account.OnlineProfileActivity;
import backyard.de.Entities.Club;
import backyard.de.Entities.Entity;
import backyard.de.Entities.Team;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.DatePickerHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.WebApi.HttpUploader;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailedPlayerActivity extends AFActivity implements OnClickListener {

    /**
     * Request code for the contact pick started by the contacts button. onActivityResult tells it
     * apart from CropImage's own request code.
     */
    private static final int PICK_NUMBER = 456;
    /**
     * Shared by every GenericTextWatcher created in setListener, so it must be assigned before
     * setListener runs.
     */
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
    /**
     * Path of the cropped image file, set by handleCrop. Either this or mNewLogoBitmap being
     * non-null makes save() give the player a new foto name and upload the image. onPhotoUploaded
     * clears both after a successful upload.
     */
    private String mNewLogoFilePath = null;
    /**
     * Photo taken from a picked contact. loadData shows it in preference to the server image.
     */
    private Bitmap mNewLogoBitmap = null;
    private CharSequence mTitle;
    /**
     * URI of the last crop result. Its path becomes mNewLogoFilePath.
     */
    private Uri mImageCaptureUri;
    /**
     * Taken from AccountManager in onCreate. While it is null, onActivityResult ignores all
     * results and save() does nothing.
     */
    private Team mCurrentTeam = null;
    /**
     * The player whose attribute map backs every field. The text-watcher callback, the pickers,
     * the contact import and save() all read or write it.
     */
    private VirtualPlayer mCurrentPlayer = null;
    /**
     * True only when no "currentPlayer" param was passed. It chooses insert over update in save()
     * and hides the delete button. onPhotoUploaded resets it after a failed upload.
     */
    Boolean mNewPlayer = false;
    /**
     * Holds the member-picker dialog so that an item tap can dismiss it. It is assigned from the
     * builder's show(), before any item can be tapped.
     */
    AlertDialog mAlertDialog = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_player);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button profileImageButton = (Button) findViewById(R.id.headerViewButton);
        profileImageButton.setOnClickListener(this);

        mTitle = getTitle();
        // The team is read once here and used by save(), delete and onActivityResult for the rest
        // of the screen's life.
        mCurrentTeam = AccountManager.sharedInstance().mTeamObject;
        AFApplication globalApp = (AFApplication) this.getApplicationContext();
        // An existing player is edited as a copy of its attributes, so changes made before a
        // cancelled edit do not reach the shared object unless save() succeeds.
        if (globalApp.hasActivityParam("currentPlayer")) {
            mCurrentPlayer = new VirtualPlayer((DatabaseHelper.getNewPlayer()));
            mCurrentPlayer.setEntity(((VirtualPlayer) globalApp.getActivityParam("currentPlayer")).getmEntityMap());
        } else {
            // A new player starts from the attribute map DatabaseHelper.getNewPlayer returns. It
            // has no param to copy from.
            mNewPlayer = true;
            mCurrentPlayer = new VirtualPlayer((DatabaseHelper.getNewPlayer()));
        }
        // Writes the current text of an edited field into the player under the key its watcher was
        // built with. For example, typing in editVorname stores the text under "vorname".
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String _Text, String _Key) {
                if (mCurrentPlayer != null)
                    mCurrentPlayer.setAttributeByKey(_Key, _Text);
            }
        };
        // setListener must run after mTextWatcherCallback is assigned and before loadData. The
        // watchers then exist when loadData fills the fields with setText.
        setListener();
        loadData();
    }

    /**
     * Queries all contacts, then for each contact queries its email rows. It adds the display name
     * once for every email row whose DATA column is not null. A contact with two addresses
     * therefore appears twice, a contact without email not at all, and no contacts gives an empty
     * list.
     */
    public ArrayList<String> getNameEmailDetails() {
        ArrayList<String> emlRecs = new ArrayList<String>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {

            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {

                    String name = emailCur.getString(
                            emailCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    if (emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) != null) {

                        emlRecs.add(name);
                    }
                }
                // Each inner cursor is closed before moving to the next contact, so only one email
                // cursor is open at a time.
                emailCur.close();
            }
        }
        cur.close();

        return emlRecs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only trainers get the save action. Returning true still shows the (then empty) menu for
        // others.
        if (AccountManager.sharedInstance().isTrainer()) {
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Up closes the screen without calling save().
            case android.R.id.home:
                finish();
                return true;
        }

        switch (item.getItemId()) {
            // Save is the only action handled here; any other item goes to the superclass.
            case R.id.action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a team, contact and crop results are dropped.
        if (mCurrentTeam == null)
            return;
        if (requestCode == PICK_NUMBER) {
            if (resultCode == RESULT_OK) {
                Uri uri = intent.getData();
                Bitmap bitmap = null;
                try {
                    // Only the first row of the picked contact URI is used, and its _ID selects
                    // all later queries.
                    Cursor cursor = managedQuery(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        ContentResolver cr = getContentResolver();
                        String contactId, name, email, phoneNumber;

                        int phoneContactID = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        contactId = cursor.getString(phoneContactID);

                        // Reads the contact's structured-name rows. Each row overwrites vorname
                        // and nachname, so the last row read wins. Its middle name is fetched but
                        // not used.
                        Cursor nameCur = cr.query(
                                ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},

                                ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'" +
                                        " AND " +
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                        while (nameCur.moveToNext()) {
                            name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.vorname, name);
                            String famName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.nachname, famName);
                        }
                        nameCur.close();
                        // Every email of the contact overwrites the email attribute in turn, so
                        // only the last address read is kept.
                        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

                        while (emails.moveToNext()) {
                            email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.email, email);
                        }
                        emails.close();

                        // Get phone from the picked contact
                        Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DATA}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?" + " AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactId}, null);
                        while (numbers.moveToNext()) {
                            phoneNumber = numbers.getString(numbers.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.telefon_1, phoneNumber);
                        }
                        numbers.close();
                        try {
                            // The contact id string is turned into a Long to build the contact URI
                            // that the photo stream is opened from.
                            final Long _contactID = new Long (contactId);
                            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _contactID));
                            // A contact photo is decoded and shown at once in the header image. It
                            // is not scaled like a cropped image.
                            if (inputStream != null) {
                                bitmap = BitmapFactory.decodeStream(inputStream);

                                SmartImageView imgContactDetail = (SmartImageView) findViewById(R.id.headerViewImage);
                                imgContactDetail.setImageBitmap(bitmap);
                            }
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Keeping the photo in mNewLogoBitmap makes save() assign a new foto name
                        // and upload it.
                        if (bitmap != null)
                            mNewLogoBitmap = bitmap;
                    }
                } catch (Throwable e) {
                }
                // Refreshes every field from mCurrentPlayer so the imported values become visible.
                // Because mNewLogoBitmap is now set, the contact photo stays in the header.
                loadData();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is parsed for every crop return, but it is only applied on
            // RESULT_OK. A cancelled crop leaves the current image and paths unchanged.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == RESULT_OK) {
                handleCrop(result);
            }
        }
    }

    private void beginCrop() {
        // Opens the cropper with guidelines. Its result comes back to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void handleCrop(CropImage.ActivityResult result) {
        mImageCaptureUri = result.getUri();
        // A result URI without a path is ignored, so the earlier mNewLogoFilePath stays.
        if (mImageCaptureUri.getPath() == null)
            return;
        // mNewLogoBitmap is not cleared here, so a contact photo and a cropped file can both be
        // set. startPhotoUpload passes both to HttpUploader.
        mNewLogoFilePath = mImageCaptureUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The preview is decoded at a quarter of each side. For example, a 2000x1600 crop is shown
        // as 500x400. The file at mNewLogoFilePath keeps full size for the upload.
        options.inSampleSize = 4;
        final Bitmap bitmap = BitmapFactory.decodeFile(mNewLogoFilePath, options);
        BitmapDrawable b = new BitmapDrawable(Resources.getSystem(), bitmap);

        SmartImageView v = (SmartImageView) findViewById(R.id.headerViewImage);
        // handleCrop sets the header image itself. loadData runs only at creation and after a
        // contact pick, and it does not look at mNewLogoFilePath.
        v.setImageDrawable(b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerViewButton:
                // Non-trainers can tap the header button, but nothing happens.
                if (AccountManager.sharedInstance().isTrainer())
                    beginCrop();
                break;
        }
    }

    private void openClubMemberPicker2() {
        // The progress shown here is dismissed as soon as the member list arrives.
        ProgressManager.sharedInstance().showProgress(this);
        // Only onGet of the callback is used. Each returned entity becomes one dialog row whose
        // label is "vorname name" and whose "Users_idUsers" value is the entity's idUsers.
        Club.getClubMembers(new Entity.PublicEntityInterface() {
            @Override
            public void onGet(List<Entity> resutl) {
                ProgressManager.sharedInstance().dismissProgress();

                AlertDialog.Builder _Builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedPlayerActivity.this, R.style.MyAlertDialogStyle));
                final ListView listView = new ListView(DetailedPlayerActivity.this);
                final LinearLayout layout = new LinearLayout(DetailedPlayerActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                List<HashMap<String, String>> dataList = new ArrayList<>();
                // Rows keep the order of the returned list, so a list position maps straight to
                // the same entity.
                for (Entity rec : resutl) {

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("name", rec.getAttributeByKey("vorname") + " " + rec.getAttributeByKey("name"));
                    hashMap.put("Users_idUsers", rec.getAttributeByKey("idUsers"));
                    dataList.add(hashMap);



                }
                layout.addView(listView);
                _Builder.setView(layout);
                listView.setAdapter(new CustomAlertAdapter(DetailedPlayerActivity.this, dataList));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        // position indexes dataList because the adapter was built from that same
                        // list.
                        HashMap<String, String> map = dataList.get(position);

                        // The chosen user id only changes mCurrentPlayer. It reaches the server
                        // with the next save().
                        mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.Users_idUsers, map.get("Users_idUsers"));
                        ProgressManager.sharedInstance().dismissProgress();
                        // mAlertDialog is the dialog built in this callback, so the tap closes its
                        // own dialog.
                        mAlertDialog.dismiss();
                    }
                });
                _Builder.setTitle(getString(R.string.Waehlen));

                _Builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                mAlertDialog = _Builder.show();



            }

            @Override
            public void onInsert(Entity _Entity) {
            }

            @Override
            public void onInsertArr(List<Entity> resutl) {
            }
        });
    }

    private void openClubMemberPicker() {

        ProgressManager.sharedInstance().showProgress(this);
        DatabaseHelper.getUsers(this, new DatabaseHelper.CallbackInterface() {

            @Override
            public void onDownloadFinished(Boolean success, final List<HashMap<String, String>> result) {
                // On failure or a null result the progress is dismissed here. Otherwise it stays
                // up until an item or Abbrechen is tapped.
                if (!success || result == null) {
                    ProgressManager.sharedInstance().dismissProgress();
                }

                AlertDialog.Builder _Builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedPlayerActivity.this, R.style.MyAlertDialogStyle));
                final ListView listView = new ListView(DetailedPlayerActivity.this);
                final LinearLayout layout = new LinearLayout(DetailedPlayerActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);


                layout.addView(listView);
                _Builder.setView(layout);
                listView.setAdapter(new CustomAlertAdapter(DetailedPlayerActivity.this, result));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        // The dialog is closed before the row is read. The list still holds the
                        // rows, so result.get(position) is unaffected.
                        mAlertDialog.dismiss();

                        HashMap<String, String> map = result.get(position);

                        mCurrentPlayer.setAttribute(VirtualPlayer.VirtualPlayerAttributes.Users_idUsers, map.get("idUsers"));
                        ProgressManager.sharedInstance().dismissProgress();
                    }
                });
                _Builder.setTitle(getString(R.string.Waehlen));

                _Builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ProgressManager.sharedInstance().dismissProgress();
                    }
                });
                mAlertDialog = _Builder.show();


            }

        });

    }

    private void setListener() {

        // The role is read once. Every listener below uses this value rather than asking
        // AccountManager again.
        final boolean trainer = AccountManager.sharedInstance().isTrainer();

        final Button deleteButton = (Button) findViewById(R.id.buttonDetailedDeleteButton);
        // Deletion is offered only to trainers editing an existing player. In every other case the
        // button is hidden.
        if (trainer && !mNewPlayer) {
            deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // After the server removal succeeds, the first team entry with the same entity
                    // id is dropped. The break is required, because removing inside a for-each and
                    // then continuing would throw ConcurrentModificationException.
                    mCurrentPlayer.remove(new Entity.SuccessEntityInterface() {
                                              @Override
                                              public void onSuccess(boolean success) {
                                                  if (success) {
                                                      for (VirtualPlayer player : mCurrentTeam.mPlayerList)
                                                          if (player.getEntityIDInt() == mCurrentPlayer.getEntityIDInt()) {
                                                              mCurrentTeam.mPlayerList.remove(player);
                                                              break;
                                                          }
                                                  }
                                                  // The screen closes whether or not the removal
                                                  // succeeded.
                                                  finish();
                                              }
                                          }
                    );
                }

            });
        } else deleteButton.setVisibility(View.GONE);

        TableRow onlineRow = (TableRow) findViewById(R.id.onlineRow);
        onlineRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null or empty Users_idUsers means the player has no linked online profile.
                // Trainers are then offered the club member picker, and non-trainers get no
                // reaction.
                if (mCurrentPlayer.getAttributeByKey("Users_idUsers") == null || mCurrentPlayer.getAttributeByKey("Users_idUsers").isEmpty()) {
                    if (trainer) {
                        new AlertDialog.Builder(new ContextThemeWrapper(DetailedPlayerActivity.this, R.style.MyAlertDialogStyle))
                                .setTitle(getText(R.string.Hinweis))
                                .setMessage(getText(R.string.dieser_spieler_ist_noch_nicht_mit_einem_online_profil_verbunden))
                                .setNegativeButton(getText(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton("Connenct", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openClubMemberPicker2();
                                    }
                                })
                                .show();
                    }

                } else {
                    // A linked player opens the online profile screen, which is given the user id
                    // as the "idUsers" extra.
                    Intent intent = new Intent(DetailedPlayerActivity.this, OnlineProfileActivity.class);
                    intent.putExtra("idUsers", mCurrentPlayer.getAttributeByKey("Users_idUsers"));
                    startActivity(intent);
                }
            }
        });

        final Button addButton = (Button) findViewById(R.id.buttonContacts);
        if (trainer) {
            addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The picked contact comes back to onActivityResult with PICK_NUMBER.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_NUMBER);
                }

            });
        } else addButton.setVisibility(View.GONE);

        // Each field's watcher key must match the key loadData reads for that field. For example,
        // editNummer is bound to "standard_nummer" in both places. The fields are editable only
        // for trainers.
        EditText editNachname = (EditText) findViewById(R.id.editNachname);
        editNachname.addTextChangedListener(new GenericTextWatcher("nachname", mTextWatcherCallback));
        editNachname.setEnabled(trainer);
        EditText editVorname = (EditText) findViewById(R.id.editVorname);
        editVorname.addTextChangedListener(new GenericTextWatcher("vorname", mTextWatcherCallback));
        editVorname.setEnabled(trainer);
        EditText editSpitzname = (EditText) findViewById(R.id.editSpitzname);
        editSpitzname.addTextChangedListener(new GenericTextWatcher("spitzname", mTextWatcherCallback));
        editSpitzname.setEnabled(trainer);
        EditText editNummer = (EditText) findViewById(R.id.editNummer);
        editNummer.addTextChangedListener(new GenericTextWatcher("standard_nummer", mTextWatcherCallback));
        editNummer.setEnabled(trainer);
        EditText editStrasse = (EditText) findViewById(R.id.editStrasse);
        editStrasse.addTextChangedListener(new GenericTextWatcher("strasse", mTextWatcherCallback));
        editStrasse.setEnabled(trainer);
        EditText editHausnummer = (EditText) findViewById(R.id.editHausnummer);
        editHausnummer.addTextChangedListener(new GenericTextWatcher("hausnummer", mTextWatcherCallback));
        editHausnummer.setEnabled(trainer);
        EditText editPlz = (EditText) findViewById(R.id.editPlz);
        editPlz.addTextChangedListener(new GenericTextWatcher("plz", mTextWatcherCallback));
        editPlz.setEnabled(trainer);
        EditText editOrt = (EditText) findViewById(R.id.editOrt);
        editOrt.addTextChangedListener(new GenericTextWatcher("ort", mTextWatcherCallback));
        editOrt.setEnabled(trainer);
        EditText editTelefon1 = (EditText) findViewById(R.id.editTelefon1);
        editTelefon1.addTextChangedListener(new GenericTextWatcher("telefon_1", mTextWatcherCallback));
        editTelefon1.setEnabled(trainer);
        EditText editTelefon2 = (EditText) findViewById(R.id.editTelefon2);
        editTelefon2.addTextChangedListener(new GenericTextWatcher("telefon_2", mTextWatcherCallback));
        editTelefon2.setEnabled(trainer);
        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        editEmail.addTextChangedListener(new GenericTextWatcher("email", mTextWatcherCallback));
        editEmail.setEnabled(trainer);
        EditText editEmail2 = (EditText) findViewById(R.id.editEmail2);
        editEmail2.addTextChangedListener(new GenericTextWatcher("email2", mTextWatcherCallback));
        editEmail2.setEnabled(trainer);

        EditText editPassnummer = (EditText) findViewById(R.id.editPassnummer);
        editPassnummer.addTextChangedListener(new GenericTextWatcher("passnummer", mTextWatcherCallback));
        editPassnummer.setEnabled(trainer);
        EditText editBeruf = (EditText) findViewById(R.id.editBeruf);
        editBeruf.addTextChangedListener(new GenericTextWatcher("beruf", mTextWatcherCallback));
        editBeruf.setEnabled(trainer);
        final EditText editStarken = (EditText) findViewById(R.id.editStarken);
        final EditText editSchwachen = (EditText) findViewById(R.id.editSchwachen);
        final EditText editZiele = (EditText) findViewById(R.id.editZiele);

        final TableRow editStarkenLayout = (TableRow) findViewById(R.id.editStarkenLayout);
        final TableRow editSchwachenLayout = (TableRow) findViewById(R.id.editSchwachenLayout);
        final TableRow editZieleLayout = (TableRow) findViewById(R.id.editZieleLayout);


        // For trainers these three fields are bound like the others. For everyone else their rows
        // are hidden and get no watcher, and loadData fills them only for trainers.
        if (trainer) {
            editStarken.addTextChangedListener(new GenericTextWatcher("staerken", mTextWatcherCallback));
            editStarken.setEnabled(trainer);

            editSchwachen.addTextChangedListener(new GenericTextWatcher("schwaechen", mTextWatcherCallback));
            editSchwachen.setEnabled(trainer);
            editZiele.addTextChangedListener(new GenericTextWatcher("trainingsziel", mTextWatcherCallback));
            editZiele.setEnabled(trainer);
        } else {
            editStarkenLayout.setVisibility(View.GONE);
            editSchwachenLayout.setVisibility(View.GONE);

            editZieleLayout.setVisibility(View.GONE);
        }
        EditText editNotiz = (EditText) findViewById(R.id.editNotiz);
        editNotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
        editNotiz.setEnabled(trainer);

        // The position, fuss and date rows get click handlers only for trainers. For others they
        // stay display-only.
        if (trainer) {
            TableRow positionLayout = (TableRow) findViewById(R.id.PositionRow);
            positionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    NumberPicker.Formatter _Formatter = new NumberPicker.Formatter() {
                        public String format(int _Value) {

                            // Picker entry 17 is labelled with the string for position 50, and
                            // entries 1 to 16 with their own value.
                            if (_Value == 17) {
                                return Utilities.sharedInstance().getPositionString(50, DetailedPlayerActivity.this);
                            } else {
                                return Utilities.sharedInstance().getPositionString(_Value, DetailedPlayerActivity.this);
                            }

                        }
                    };
                    // An unparsable or empty position gives 0, which is raised to 1 so it lies in
                    // the picker range 1..17. A stored 50 starts on its entry, the last one (17).
                    int pos = Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position"));
                    if (pos == 0)
                        pos = pos + 1;
                    else if (pos == 50)
                        pos = 17;

                    // The picker spans 1 to 17 and starts on the stored position as adjusted
                    // above.
                    PickerHelper.showPicker(DetailedPlayerActivity.this, pos, 1, 17, _Formatter, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int _Value) {

                            // Entry 17 is stored as "50" and every other entry as its own number.
                            // For example, picking 17 stores "50", and the field then shows
                            // getPositionString(50). Picking 3 stores "3".
                            if (_Value == 17) {
                                mCurrentPlayer.setAttributeByKey("standard_position", "50");
                            } else {
                                mCurrentPlayer.setAttributeByKey("standard_position", Integer.toString(_Value));
                            }
                            TextView positionField = (TextView) findViewById(R.id.standard_postion);
                            positionField.setText(Utilities.sharedInstance().getPositionString(Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position")), DetailedPlayerActivity.this));
                        }
                    });
                }
            });

            TableRow fussLayout = (TableRow) findViewById(R.id.fussRow);
            fussLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    NumberPicker.Formatter _Formatter = new NumberPicker.Formatter() {
                        public String format(int _Value) {
                            return Utilities.sharedInstance().getFussString(_Value, DetailedPlayerActivity.this);
                        }
                    };
                    // An empty or zero value starts the picker at 1, the lowest of its range 1 to
                    // 5.
                    int pos = Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position_2"));
                    if (pos == 0)
                        pos = pos + 1;

                    PickerHelper.showPicker(DetailedPlayerActivity.this, pos, 1, 5, _Formatter, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int _Value) {
                            // The chosen value is stored as text and at once formatted back into
                            // the fuss field.
                            mCurrentPlayer.setAttributeByKey("standard_position_2", Integer.toString(_Value));
                            TextView positionField = (TextView) findViewById(R.id.fuss);
                            positionField.setText(Utilities.sharedInstance().getFussString(Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position_2")), DetailedPlayerActivity.this));
                        }
                    });
                }
            });

            TableRow geburtstagLayout = (TableRow) findViewById(R.id.geburtstagRow);
            geburtstagLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    long timestamp = System.currentTimeMillis();
                    long birthday = 0;
                    // A stored value above 100 is taken as seconds and multiplied by 1000 for the
                    // picker. For example, "200" starts it at 200000 ms. A value of 100 or less
                    // starts it at the current time.
                    if (Utilities.parseLong(mCurrentPlayer.getAttributeByKey("geburtstag")) > 100) {
                        birthday = Utilities.parseLong(mCurrentPlayer.getAttributeByKey("geburtstag")) * 1000;
                        timestamp = birthday;
                    }

                    // The birthday can be chosen only between epoch 0 and now.
                    DatePickerHelper.showDatePickerWithDataAndRange(getSupportFragmentManager(), timestamp, 0, System.currentTimeMillis(), new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long _Timestamp) {
                            // Whatever timestamp the helper reports is stored unchanged as text,
                            // and the field is refreshed from that same value.
                            mCurrentPlayer.setAttributeByKey("geburtstag", Long.toString(_Timestamp));

                            TextView birthdayField = (TextView) findViewById(R.id.geburtstag);
                            birthdayField.setText(Utilities.sharedInstance().getDateStringShort(_Timestamp));
                        }

                        @Override
                        public void onFinishedTime(int _Hour, int _Minute) {

                        }
                    });
                }
            });


            TableRow gesperrt_bisLayout = (TableRow) findViewById(R.id.gesperrt_bisRow);
            gesperrt_bisLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    long timestamp = System.currentTimeMillis();
                    long birthday = 0;
                    // Uses the same start rule as the birthday, but showDatePickerWithData sets no
                    // range limit.
                    if (Utilities.parseLong(mCurrentPlayer.getAttributeByKey("gesperrt")) > 100) {
                        birthday = Utilities.parseLong(mCurrentPlayer.getAttributeByKey("gesperrt")) * 1000;
                        timestamp = birthday;
                    }

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), timestamp, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long _Timestamp) {
                            mCurrentPlayer.setAttributeByKey("gesperrt", Long.toString(_Timestamp));

                            TextView birthdayField = (TextView) findViewById(R.id.gesperrt_bis);
                            birthdayField.setText(Utilities.sharedInstance().getDateStringShort(_Timestamp));
                        }

                        @Override
                        public void onFinishedTime(int _Hour, int _Minute) {

                        }
                    });
                }
            });


            TableRow verletzt_bisLayout = (TableRow) findViewById(R.id.verletzt_bisRow);
            verletzt_bisLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    long timestamp = System.currentTimeMillis();
                    long birthday = 0;
                    // Same scheme as "gesperrt", applied to the "verletzt" attribute and its
                    // field.
                    if (Utilities.parseLong(mCurrentPlayer.getAttributeByKey("verletzt")) > 100) {
                        birthday = Utilities.parseLong(mCurrentPlayer.getAttributeByKey("verletzt")) * 1000;
                        timestamp = birthday;
                    }

                    DatePickerHelper.showDatePickerWithData(getSupportFragmentManager(), timestamp, new DatePickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedDate(long _Timestamp) {
                            mCurrentPlayer.setAttributeByKey("verletzt", Long.toString(_Timestamp));

                            TextView birthdayField = (TextView) findViewById(R.id.verletzt_bis);
                            birthdayField.setText(Utilities.sharedInstance().getDateStringShort(_Timestamp));
                        }

                        @Override
                        public void onFinishedTime(int _Hour, int _Minute) {

                        }
                    });
                }
            });


        }
    }

    private void loadData() {
        TextView headerTextView = (TextView) findViewById(R.id.headerViewTextView);
        TextView headerDetailedText = (TextView) findViewById(R.id.headerViewDetailedText);
        SmartImageView profileImageView = (SmartImageView) findViewById(R.id.headerViewImage);

        boolean trainer = AccountManager.sharedInstance().isTrainer();

        // Image priority: a contact photo first, then the server image named by "foto", then the
        // placeholder.
        if (mNewLogoBitmap != null) {
            profileImageView.setImageBitmap(mNewLogoBitmap);
        } else if (mCurrentPlayer.getAttributeByKey("foto") != null && !mCurrentPlayer.getAttributeByKey("foto").isEmpty()) {

            // HttpClient turns the stored foto name into the image URL.
            String logoUrl = HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentPlayer.getAttributeByKey("foto"));

            // Clears the whole image cache and shows the placeholder in the view until
            // SmartImageView loads the current image.
            WebImageCache imageCache = new WebImageCache(this);
            imageCache.clear();
            profileImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder2));

            profileImageView.setImageUrl(logoUrl);


        } else {

            profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));
        }

        // The header shows nachname as the main line and vorname below it.
        headerTextView.setText((mCurrentPlayer.getAttributeByKey("nachname")));
        headerDetailedText.setText((mCurrentPlayer.getAttributeByKey("vorname")));

        EditText editNachname = (EditText) findViewById(R.id.editNachname);
        editNachname.setText(mCurrentPlayer.getAttributeByKey("nachname"));

        EditText editVorname = (EditText) findViewById(R.id.editVorname);
        editVorname.setText(mCurrentPlayer.getAttributeByKey("vorname"));

        EditText editSpitzname = (EditText) findViewById(R.id.editSpitzname);
        editSpitzname.setText(mCurrentPlayer.getAttributeByKey("spitzname"));

        EditText editNummer = (EditText) findViewById(R.id.editNummer);
        editNummer.setText(mCurrentPlayer.getAttributeByKey("standard_nummer"));

        EditText editStrasse = (EditText) findViewById(R.id.editStrasse);
        editStrasse.setText(mCurrentPlayer.getAttributeByKey("strasse"));

        EditText editHausnummer = (EditText) findViewById(R.id.editHausnummer);
        editHausnummer.setText(mCurrentPlayer.getAttributeByKey("hausnummer"));

        EditText editPlz = (EditText) findViewById(R.id.editPlz);
        editPlz.setText(mCurrentPlayer.getAttributeByKey("plz"));

        EditText editOrt = (EditText) findViewById(R.id.editOrt);
        editOrt.setText(mCurrentPlayer.getAttributeByKey("ort"));

        EditText editTelefon1 = (EditText) findViewById(R.id.editTelefon1);
        editTelefon1.setText(mCurrentPlayer.getAttributeByKey("telefon_1"));

        EditText editTelefon2 = (EditText) findViewById(R.id.editTelefon2);
        editTelefon2.setText(mCurrentPlayer.getAttributeByKey("telefon_2"));

        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        editEmail.setText(mCurrentPlayer.getAttributeByKey("email"));

        EditText editEmail2 = (EditText) findViewById(R.id.editEmail2);
        editEmail2.setText(mCurrentPlayer.getAttributeByKey("email2"));
        EditText editPassnummer = (EditText) findViewById(R.id.editPassnummer);
        editPassnummer.setText(mCurrentPlayer.getAttributeByKey("passnummer"));
        EditText editBeruf = (EditText) findViewById(R.id.editBeruf);
        editBeruf.setText(mCurrentPlayer.getAttributeByKey("beruf"));

        // These fields are filled only for trainers, matching the rows that setListener hides for
        // everyone else.
        if (trainer) {
            EditText editStarken = (EditText) findViewById(R.id.editStarken);
            editStarken.setText(mCurrentPlayer.getAttributeByKey("staerken"));
            EditText editSchwachen = (EditText) findViewById(R.id.editSchwachen);
            editSchwachen.setText(mCurrentPlayer.getAttributeByKey("schwaechen"));

            EditText editZiele = (EditText) findViewById(R.id.editZiele);
            editZiele.setText(mCurrentPlayer.getAttributeByKey("trainingsziel"));

        }
        EditText editNotiz = (EditText) findViewById(R.id.editNotiz);
        editNotiz.setText(mCurrentPlayer.getAttributeByKey("notiz"));

        // The stored value is shown directly, so "50" shows the same label as picker entry 17.
        TextView positionField = (TextView) findViewById(R.id.standard_postion);
        positionField.setText(Utilities.sharedInstance().getPositionString(Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position")), this));
        TextView fussField = (TextView) findViewById(R.id.fuss);
        fussField.setText(Utilities.sharedInstance().getFussString(Utilities.parseInt(mCurrentPlayer.getAttributeByKey("standard_position_2")), this));

        TextView geburtstag_field = (TextView) findViewById(R.id.geburtstag);
        // A birthday of 100 or less is shown as "-". Anything larger is formatted as a date.
        double geburtstag = Utilities.parseDouble(mCurrentPlayer.getAttributeByKey("geburtstag"));
        if (geburtstag > 100) {
            geburtstag_field.setText(Utilities.sharedInstance().getDateStringShort((double) geburtstag));
        } else {
            geburtstag_field.setText("-");
        }
        TextView gesperrt_field = (TextView) findViewById(R.id.gesperrt_bis);
        // The date shows only while it lies after the current time in seconds. For example, a past
        // "gesperrt" date is shown as "-".
        long _l = Utilities.parseLong(mCurrentPlayer.getAttributeByKey("gesperrt"));
        long _t = System.currentTimeMillis() / 1000;
        if (_l > _t) {
            gesperrt_field.setText(Utilities.sharedInstance().getDateStringShort((double) _l));
        } else {
            gesperrt_field.setText("-");
        }
        TextView verletzt_field = (TextView) findViewById(R.id.verletzt_bis);
        _l = Utilities.parseLong(mCurrentPlayer.getAttributeByKey("verletzt"));
        _t = System.currentTimeMillis() / 1000;
        if (_l > _t) {
            verletzt_field.setText(Utilities.sharedInstance().getDateStringShort((double) _l));
        } else {
            verletzt_field.setText("-");
        }
    }

    private void save() {
        // Without a player or a team there is nothing to save.
        if (mCurrentPlayer == null || mCurrentTeam == null)
            return;

        // Change logo


        if (mNewLogoFilePath != null || mNewLogoBitmap != null) {
            // A new photo gets a fresh name on every save that carries one: "virtualfoto_", the
            // idVirtualPlayer, "_", the club id, "_" and 10 random characters. startPhotoUpload
            // appends ".png" to it.
            String photoName = "virtualfoto_" + mCurrentPlayer.getAttributeByKey("idVirtualPlayer") + "_" + Integer.toString(AccountManager.sharedInstance().clubId())
                    + "_" + Utilities.randomString(10);
            mCurrentPlayer.setAttributeByKey("foto", photoName);
        }

        if (mNewPlayer) {
            // A new player needs both nachname and vorname. The foto name set above stays even
            // when this check returns.
            if (mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.nachname).isEmpty() || mCurrentPlayer.getAttribute(VirtualPlayer.VirtualPlayerAttributes.vorname).isEmpty()) {
                Toast.makeText(this, getString(R.string.bitte_gib_einen_namen_ein), Toast.LENGTH_SHORT).show();
                return;
            }
            // The player is inserted under the team's entity id. Only onInsert matters; onGet and
            // onInsertArr do nothing.
            mCurrentPlayer.insertEntity(mCurrentTeam.getEntityID(), new Entity.PublicEntityInterface() {

                @Override
                public void onInsert(Entity _Entity) {

                    if (_Entity != null) {

                        // The new player is added to the team's in-memory list once the insert
                        // returns an entity; a null entity leaves the screen open.
                        mCurrentTeam.mPlayerList.add(mCurrentPlayer);

                        // Uploading the file to the server in the background; onPhotoUploaded
                        // ends the save
                        if (startPhotoUpload())
                            return;
                        // With no photo to upload, a successful insert closes the screen at once.
                        finish();
                    }
                }

                @Override
                public void onGet(List<Entity> resutl) {

                }

                @Override
                public void onInsertArr(List<Entity> resutl) {

                }
            });
        } else {
            // The progress covers only the update call and is dismissed in its callback whatever
            // the result.
            ProgressManager.sharedInstance().showProgress(this);
            mCurrentPlayer.save(new Entity.SuccessEntityInterface() {
                @Override
                public void onSuccess(boolean success) {
                    ProgressManager.sharedInstance().dismissProgress();
                    // On failure the screen stays open and no message is shown.
                    if (success) {
                        // The in-memory team entry with the same id receives the saved attribute
                        // map, so other screens see the changes without reloading. An entry that
                        // is mCurrentPlayer itself already holds them (setEntity with its own map
                        // would clear it).
                        for (VirtualPlayer player : mCurrentTeam.mPlayerList) {
                            if (player.getEntityIDInt() == mCurrentPlayer.getEntityIDInt()) {
                                if (player != mCurrentPlayer)
                                    player.setEntity(mCurrentPlayer.getmEntityMap());
                                break;
                            }
                        }

                        // Uploading the file to the server in the background; a failed upload
                        // keeps the screen open
                        if (startPhotoUpload())
                            return;

                        // Reached only when no photo upload was started.
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Starts the upload of a new photo under the name in "foto" plus ".png", if there is one;
     * onPhotoUploaded then ends the save. Returns whether it started.
     */
    private boolean startPhotoUpload() {
        // Both possible image sources and the target name are handed to HttpUploader. Its return
        // value tells the caller whether the save must wait for onPhotoUploaded.
        return HttpUploader.start(mNewLogoFilePath, mNewLogoBitmap, mCurrentPlayer.getAttributeByKey("foto") + ".png", new HttpUploader.Callback() {
            @Override
            public void onUploaded(String uploadedName) {
                onPhotoUploaded(uploadedName);
            }
        });
    }

    /**
     * Ends a save after its photo upload. A failed upload shows the error and keeps the screen
     * open; the stored player is then no longer new, so saving again updates him and retries the
     * upload.
     */
    private void onPhotoUploaded(String uploadedName) {
        if (uploadedName == null) {
            mNewPlayer = false;
            Toast.makeText(this, R.string.error_700, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both sources are cleared on success, so no later save would rename or re-upload this
        // photo.
        mNewLogoFilePath = null;
        mNewLogoBitmap = null;
        finish();
    }

    public void onButtonHeaderClicked(View v) {

    }
}
