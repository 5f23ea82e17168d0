/*
 * Shows one team's details so a trainer can create, edit or delete it; the team lives in a string
 * map, mCurrentTeam, that every screen action reads and writes. onCreate either takes the map from
 * the "currentTeam" extra or builds a blank one for a new team. loadData fills the views from the
 * map and, for trainers only, wires listeners that write edits back into it. A logo is picked
 * through the crop activity and kept as a local path. save sends the map to DatabaseHelper for
 * insert or update and only then uploads that logo file.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Team;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.WebApi.HttpUploader;

import com.loopj.android.image.SmartImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedTeamActivity2 extends AFActivity implements View.OnClickListener  {
    // team
    private HashMap<String, String> mCurrentTeam = null;
    /**
     * True when no "currentTeam" extra was given; save then inserts rather than updates, and the
     * returned id becomes "idTeam".
     */
    private boolean mNewTeam = false;
    /**
     * Set by the "startFromClub" extra; it blocks both the hardware back key and the Up button, so
     * saving is the only way forward.
     */
    private boolean mNoBack = false;

    @Override
    public void onBackPressed() {
        // Returning without calling super keeps the activity open, so the guided club setup cannot
        // be left half done.
        if(mNoBack) return;
        super.onBackPressed();
    }

    // title
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detailed_team);
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitle = getTitle();
        Button button = findViewById(R.id.headerViewButton);
        button.setOnClickListener(this);

        Button deleteButton = findViewById(R.id.buttonDetailedDeleteButton);
        TableRow hintRow = findViewById(R.id.hintRow);

        // get team
        final Intent intent = getIntent();
        // The extra decides between edit mode and create mode; every later step expects
        // mCurrentTeam to be non-null, which both branches ensure.
        if(intent.hasExtra("currentTeam")) {
            mCurrentTeam = (HashMap<String, String>)intent.getSerializableExtra("currentTeam");

            // Deleting is offered only to trainers; other users never get a listener, and the
            // button is hidden in the else branch.
            if (AccountManager.sharedInstance().isTrainer()) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressManager.sharedInstance().showProgress(DetailedTeamActivity2.this);
                        // remove
                        DatabaseHelper.removeTeam(mCurrentTeam.get("idTeam"), DetailedTeamActivity2.this, new DatabaseHelper.CallbackInterface() {
                            @Override
                            public void onDownloadFinished(Boolean result, List<HashMap<String, String>> dics) {
                                if(!result) {
                                    ProgressManager.sharedInstance().dismissProgress();
                                    return;
                                }
                                // reset current team
                                AccountManager.sharedInstance().setTeamDic(null);
                                // The progress indicator stays up for 1000 ms after the removal
                                // callback before it is dismissed and the activity finishes.
                                final java.util.Timer t = new java.util.Timer();
                                t.schedule(
                                    new java.util.TimerTask() {
                                            @Override
                                            public void run() {
                                                t.cancel();
                                                ProgressManager.sharedInstance().dismissProgress();
                                                DetailedTeamActivity2.this.finish();
                                            }
                                        },
                                        1000
                                );
                            }
                        });
                    }
                });
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }
        }
        else {
            // new Team
            mNewTeam = true;
            // A new team starts with shareLevel "1", an empty logo and an empty name, so
            // loadHeaderData shows the placeholder image and save rejects it until a name is
            // typed.
            mCurrentTeam = new HashMap<String, String>();
            mCurrentTeam.put("shareLevel", "1");
            mCurrentTeam.put("logo", "");
            mCurrentTeam.put("name", "");

            deleteButton.setVisibility(View.GONE);
        }

        if(intent.hasExtra("startFromClub")) {
            mNoBack = true;
            // The hint row is shown only in the club setup flow, the same case that turns on
            // mNoBack.
            hintRow.setVisibility(View.VISIBLE);
        }
        else {
            hintRow.setVisibility(View.GONE);
        }

        // Callback
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            public void onTextChanged(String text, String mark) {
                if(mCurrentTeam != null)
                    mCurrentTeam.put(mark, text);
            }
        };
   // Must run after mTextWatcherCallback is assigned, because loadData hands that field to the
   // name field's watcher; calling it earlier would pass null.
   loadData();
    }

    // callback
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only trainers get the save action, so non-trainers can view a team but never reach
        // save().
        if(AccountManager.sharedInstance().isTrainer()){
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_save, menu);
            return true;
        }
        else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home // Respond to the action bar's Up/Home button
                    :
                if(mNoBack) return false;
                finish();
                return true;
            case R.id.action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Local path of a freshly cropped logo; non-null means an upload is still due, and it is reset
     * to null after a successful upload.
     */
    private String mNewLogoFilePath = null;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.headerViewButton)
        {
            // Non-trainers can tap the header, but the crop flow starts only for trainers.
            if(AccountManager.sharedInstance().isTrainer()) {
                beginCrop();
            }
        }
    }

    private void beginCrop() {
        // Opens the crop activity with guidelines; its result comes back through onActivityResult
        // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void handleCrop(CropImage.ActivityResult result) {
        mImageCaptureUri = result.getUri();
        // Without a file path there is nothing to decode or upload, so the logo name and path stay
        // unchanged.
        if (mImageCaptureUri.getPath() == null)
            return;

        String idUser = AccountManager.sharedInstance().getUserIdString();
        String eName = mCurrentTeam.get("idTeam");
        // The server file name joins the team id, the user id and a random string, e.g. idTeam
        // "17" and user "5" give "teamlogo_17_5_" plus the random part; save later appends ".png".
        String newName = "teamlogo_" + eName + "_" + idUser + "_" + Utilities.randomString(10);
        mCurrentTeam.put("logo", newName);

        // new image
        mNewLogoFilePath = mImageCaptureUri.getPath();
        // set image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one quarter of the width and height, one sixteenth of the pixels, e.g. a
        // 2000x2000 crop becomes 500x500, which is enough for the header preview.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(mNewLogoFilePath, options);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(Resources.getSystem(), bitmap);
        SmartImageView headerImageView = (SmartImageView)findViewById(R.id.headerViewImage);
        // The header shows the local bitmap at once; the stored logo name only points at a server
        // file after save uploads it.
        headerImageView.setImageDrawable(bitmapDrawable);
    }

    private void loadData() {
        loadHeaderData();

        boolean trainer = AccountManager.sharedInstance().isTrainer();
        // name
        EditText editText = (EditText)findViewById(R.id.textViewDetailedSaisonName);
        // The watcher is added before setText, so the loaded name also passes through it, and
        // edits reach mCurrentTeam under the "name" mark.
        editText.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        editText.setText(mCurrentTeam.get("name"));
        editText.setEnabled(trainer);

        Switch switchItem = findViewById(R.id.onlineTeilnahmenFurSpielerVersteckenSwitch);
        // A stored "1" checks the switch; any other parsed value leaves it off.
        switchItem.setChecked(Utilities.parseInt(mCurrentTeam.get("hideOnlineTeilnahmen")) == 1);

        // share level
        TextView shareLevelTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsShareLevel) ;
        // The stored level is parsed and turned into display text by Utilities, e.g. a new team
        // shows the text for level 1.
        shareLevelTextView.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTeam.get("shareLevel")), this));

        // trainer ?
        if(trainer) {
            // The listener is attached after setChecked, so loading the initial state writes
            // nothing; toggling stores "1" or "0".
            switchItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        mCurrentTeam.put("hideOnlineTeilnahmen", "1");
                    }
                    else {
                        mCurrentTeam.put("hideOnlineTeilnahmen", "0");
                    }
                }
            });

            // onclick for freigabe
            TableRow tableRow = (TableRow) findViewById(R.id.shareRow) ;
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current level preselects the picker; the chosen position is stored as a
                    // string and the label is rebuilt from the map, the same way as on load.
                    int currentPos = Utilities.parseInt(mCurrentTeam.get("shareLevel"));
                    PickerHelper.showShareLevelPicker(DetailedTeamActivity2.this, currentPos, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int newPos) {
                            mCurrentTeam.put("shareLevel", Integer.toString(newPos));
                            TextView shareLevelTextView = (TextView) findViewById(R.id.textViewDetailedTrainingsShareLevel) ;
                            shareLevelTextView.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTeam.get("shareLevel")), DetailedTeamActivity2.this));
                        }
                    });
                }
            });
        }
        else {
            // not a trainer
            switchItem.setEnabled(false);
        }
    }

    private void loadHeaderData() {
        TextView headerTextView = (TextView)findViewById(R.id.headerViewTextView);
        TextView headerviewText = (TextView)findViewById(R.id.headerViewDetailedText);
        SmartImageView headerImageView = (SmartImageView)findViewById(R.id.headerViewImage);
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.headerView);

        String urlString = mCurrentTeam.get("logo");

        // An empty or missing logo name falls back to the bundled placeholder; otherwise the name
        // is turned into a full URL by HttpClient and loaded by SmartImageView.
        if (urlString != null && !urlString.isEmpty()) {
            HttpClient client = HttpClient.sharedInstance(this);
            String fullUrl = client.logoUrlForSaisonImage(mCurrentTeam.get("logo"));
            headerImageView.setImageUrl(fullUrl);
        } else {
            headerImageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
        }

        headerTextView.setText(mCurrentTeam.get("name"));
        // The secondary header line is always blanked; only the team name is shown.
        headerviewText.setText("");

    }

    private Uri mImageCaptureUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the season screen started at the end of a setup-flow save; whatever it
        // returns, this screen passes 2 on and closes, so the chain of setup screens unwinds.
        if(requestCode == 2) {
            setResult(2);
            finish();
            return;
        }

        if (mCurrentTeam == null)
            return;

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Cancelled or failed crops are ignored, keeping the previous logo and path.
            if (resultCode == RESULT_OK) {
                handleCrop(result);
            }
        }

    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Asks the content resolver for the file path column of the URI and returns the first
        // row's value; a null cursor yields null.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if(cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void save() {
        if(mCurrentTeam == null)
            return;

        // check name
        if (mCurrentTeam.get("name") == null ||  mCurrentTeam.get("name").length() < 4) {
            // error
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Fehler))
                    .setMessage(getText(R.string.bitte_gib_einen_namen_ein))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return;
        }

        // The progress indicator is shown before the database call; the insert branch dismisses it
        // first, the update branch after the upload.
        ProgressManager.sharedInstance().showProgress(this);
        // new team
        if(mNewTeam) {
            // insert team
            DatabaseHelper.insertTeam(mCurrentTeam, DetailedTeamActivity2.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> dics) {
                    ProgressManager.sharedInstance().dismissProgress();
                    // A false result leaves the screen open with the entered data, so the user can
                    // try saving again.
                    if(result) {
                        // image ?
                        if(mNewLogoFilePath != null && !mCurrentTeam.get("logo").isEmpty()) {
                            // upload in the background; the team is stored, so the steps below
                            // go on, and a failed upload shows the error
                            new HttpUploader() {
                                @Override
                                protected void onPostExecute(String finalImage) {
                                    if(finalImage == null)
                                        ToastErrorCode.makeTextFromErrorCode(DetailedTeamActivity2.this, "", 700);
                                    else
                                        mNewLogoFilePath = null;
                                }
                            }.execute(mNewLogoFilePath, mCurrentTeam.get("logo")+".png");
                        }
                        // set new id
                        HashMap<String, String> retDic = dics.get(0);
                        mCurrentTeam.put("idTeam", retDic.get("id"));

                        if(mNoBack) {
                            // update dic
                            AccountManager.sharedInstance().setTeamDic(mCurrentTeam);
                            AccountManager.sharedInstance().mTeamList.add(mCurrentTeam);

                            // Saison
                            Intent intent = new Intent(DetailedTeamActivity2.this, DetailedSeasonActivity.class);
                            intent.putExtra("startFromClub", true);
                            // Request code 2 links to the check in onActivityResult that closes
                            // this screen once the season screen returns.
                            startActivityForResult(intent, 2);

                        }
                        else {
                            // add to list
                            AccountManager.sharedInstance().mTeamList.add(mCurrentTeam);

                            // finish
                            finish();
                        }
                    }
                }
            });
        }
        else {
            // update team
            DatabaseHelper.updateTeam(mCurrentTeam, DetailedTeamActivity2.this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean result, List<HashMap<String, String>> dics) {
                    if(!result) {
                        ProgressManager.sharedInstance().dismissProgress();
                        return;
                    }
                    if(result) {
                        // The shared team object gets the edited map so other screens see the
                        // changes without reloading, but only when the edited team is that team.
                        Team teamObject = AccountManager.sharedInstance().mTeamObject;
                        if (teamObject != null && teamObject.getEntityIDInt() == Utilities.parseInt(mCurrentTeam.get("idTeam")))
                            teamObject.setEntity(mCurrentTeam);

                        // image ?
                        if(mNewLogoFilePath != null && !mCurrentTeam.get("logo").isEmpty()) {
                            // upload in the background; a failed upload shows the error and keeps
                            // the screen open, so saving again retries it
                            new HttpUploader() {
                                @Override
                                protected void onPostExecute(String finalImage) {
                                    ProgressManager.sharedInstance().dismissProgress();
                                    if(finalImage == null) {
                                        ToastErrorCode.makeTextFromErrorCode(DetailedTeamActivity2.this, "", 700);
                                        return;
                                    }
                                    mNewLogoFilePath = null;
                                    finish();
                                }
                            }.execute(mNewLogoFilePath, mCurrentTeam.get("logo")+".png");
                            return;
                        }
                        ProgressManager.sharedInstance().dismissProgress();
                        finish();
                    }
                }
            });
        }
    }

}
