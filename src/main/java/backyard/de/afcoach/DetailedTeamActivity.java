/*
 * Shows and edits one team as a list screen, with a header for the logo and name and rows for
 * share level, name and, for trainers editing an existing team, a delete button. The team is held
 * as a string map that comes from the "currentTeam" intent extra or is built with defaults for a
 * new team. The share-level dialog, the name field and the crop result all write into that one
 * map. Tapping the header starts the image cropper, whose result comes back through
 * onActivityResult and sets a generated logo name plus a local file path. save() then inserts or
 * updates the team through DatabaseHelper and uploads any new logo before closing the screen.
 */
package backyard.de.afcoach;

import android.app.Activity;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.WebApi.HttpUploader;

import com.loopj.android.image.SmartImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailedTeamActivity  extends AFActivity implements View.OnClickListener {
    /**
     * Request codes for image picking; onActivityResult matches only CropImage's own request code,
     * not these values.
     */
    public static final int PICK_FROM_CAMERA    = 3;
    public static final int PICK_FROM_FILE      = 4;


    private CharSequence mTitle;
    /**
     * Local path of a cropped logo that has not been uploaded yet. handleCrop sets it, and save()
     * resets it to null after an upload returns, so the same file is not sent twice.
     */
    private String mNewLogoFilePath = null;
    /**
     * True when no "currentTeam" extra was passed. It makes save() insert rather than update, and
     * it keeps the delete row out of the adapter's count.
     */
    private boolean mNewTeam = false;
    private Uri mImageCaptureUri;

    private ListView            mListView;

    /**
     * The team being edited, keyed by fields such as "idTeam", "name", "logo" and "shareLevel";
     * every row view and callback on this screen reads or writes this same map.
     */
    private HashMap<String, String> mCurrentTeam = null;
    private ListAdapter mAdapter;
    /**
     * Backing list for the adapter; loadData puts the single team map into it, and the adapter
     * checks it for emptiness before binding row data.
     */
    private List<HashMap<String,String>> mAdapterList = new ArrayList<HashMap<String,String>>();

    /**
     * Set when the screen is started with "startFromClub"; the back key is then ignored, while the
     * toolbar up button still finishes the screen.
     */
    private boolean mNoBack = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        if (mNoBack) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_standard_listview);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitle = getTitle();
        Intent myIntent = getIntent();
        // A missing extra means a new team: shareLevel defaults to "1", the value the dialog's
        // Team button writes. Logo and name start as empty strings, so the later isEmpty checks
        // and the name field get text rather than null.
        if (myIntent.hasExtra("currentTeam")) {
            mCurrentTeam = (HashMap<String,String>)myIntent.getSerializableExtra("currentTeam");
        } else {
            mNewTeam = true;
            mCurrentTeam = new HashMap<String, String>();
            mCurrentTeam.put("shareLevel", "1");
            mCurrentTeam.put("logo", "");
            mCurrentTeam.put("name", "");
        }
        if (myIntent.hasExtra("startFromClub")) {
            mNoBack = true;
        }

        ((Button)findViewById(R.id.headerViewButton)).setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.listView);
        mAdapter = new ListAdapter(DetailedTeamActivity.this, mAdapterList);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(null);
        mListView.setItemsCanFocus(true);
        // Any row tap opens the share-level chooser, but only for trainers. The positive button
        // stores "1" and the negative button stores "0", and notifyDataSetChanged redraws row 1
        // with the new label.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int row, long l) {


                if (!AccountManager.sharedInstance().isTrainer())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedTeamActivity.this, R.style.MyAlertDialogStyle));
                builder.setTitle(R.string.Waehlen);
                builder.setMessage(R.string.ShareLevel).setCancelable(true)
                        .setPositiveButton(R.string.Team, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mCurrentTeam.put("shareLevel", "1");
                                mAdapter.notifyDataSetChanged();
                                dialogInterface.cancel();
                            }
                        })
                        .setNegativeButton(R.string.Trainer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mCurrentTeam.put("shareLevel", "0");
                                mAdapter.notifyDataSetChanged();
                                dialogInterface.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Must run after mAdapter is created, because loadData notifies it.
        loadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only trainers get the save menu; for everyone else the default menu handling is used.
        if (AccountManager.sharedInstance().isTrainer()) {
            MenuInflater menuInflater = new MenuInflater(this.getApplication());
            menuInflater.inflate(R.menu.menu_save, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.action_save:
                save();
                return true;

            // The toolbar up arrow closes the screen directly, even when mNoBack blocks the back
            // key.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerViewButton:
                if (AccountManager.sharedInstance().isTrainer())
                    beginCrop();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the cropper with guidelines shown; its result arrives in onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void beginCrop() {
        CropImage
                .activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Records a cropped image for the next save. The logo key becomes "teamlogo_" + idTeam + "_" +
     * user id + "_" + 10 random characters; for a new team, string concatenation turns the missing
     * idTeam into the text "null". The file is decoded at inSampleSize 4, so a 2000x2000 crop
     * loads as 500x500 for the header preview. Nothing is sent to the server until save().
     */
    private void handleCrop(CropImage.ActivityResult result) {
        mImageCaptureUri = result.getUri();
        // A result URI without a path leaves the team's logo and pending file unchanged.
        if (mImageCaptureUri.getPath() == null)
            return;
        String userIdString = AccountManager.sharedInstance().getUserIdString();
        final String logNAme = "teamlogo_" + mCurrentTeam.get("idTeam") +"_" + userIdString + "_" + Utilities.randomString(10);
        mCurrentTeam.put("logo", logNAme);
        mNewLogoFilePath = mImageCaptureUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(mNewLogoFilePath, options);
        BitmapDrawable ob = new BitmapDrawable(Resources.getSystem(), bitmap);
        SmartImageView logo = (SmartImageView) findViewById(R.id.headerViewImage);
        logo.setImageDrawable(ob);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Without a team map there is nothing for a crop result to update.
        if (mCurrentTeam == null) {
            return;
        }
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // A cancelled or failed crop leaves the current logo in place.
                if (resultCode == RESULT_OK) {
                    handleCrop(result);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the header first, then makes the team map the list's single entry so the adapter
     * binds data to its rows.
     */
    private void loadData() {
        loadHeaderData();
        mAdapterList.clear();
        mAdapterList.add(mCurrentTeam);
        mAdapter.notifyDataSetChanged();
    }

    private void loadHeaderData() {
        // Header View
        TextView title = (TextView) findViewById(R.id.headerViewTextView);
        TextView detailedText = (TextView) findViewById(R.id.headerViewDetailedText);
        SmartImageView image = (SmartImageView) findViewById(R.id.headerViewImage);
        RelativeLayout headerView = (RelativeLayout)findViewById(R.id.headerView);
        // A non-empty logo name is turned into a download URL by HttpClient; a new team, whose
        // logo starts as "", gets the placeholder drawable instead.
        if (mCurrentTeam.get("logo") != null && !mCurrentTeam.get("logo").isEmpty()) {
            image.setImageUrl(HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentTeam.get("logo")));
        } else {
            image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
        }

        title.setText(mCurrentTeam.get("name"));
        detailedText.setText("");
    }


    /**
     * Resolves a media content URI to a file path by reading the DATA column of the first row of
     * the query; it returns null when the query yields no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Renders a fixed set of rows rather than one row per list item: 0 section, 1 share level, 2
     * section, 3 name field, 4 section, 5 delete button. The rows read mCurrentTeam directly, and
     * the items list only decides whether data is bound.
     */
    public class ListAdapter extends BaseAdapter {
        private Activity activity;
        private List<HashMap<String,String>> items;
        private LayoutInflater inflater;

        public ListAdapter(Activity activity, List<HashMap<String,String>> items) {
            this.activity = activity;
            this.items = items;
        }

        /**
         * Six rows for a trainer editing an existing team, which adds the delete button at
         * position 5; otherwise five rows, so a team still being created has no delete row.
         */
        public int getCount() {
            if ((AccountManager.sharedInstance().isTrainer()) && !mNewTeam)
                return 6;
            return 5;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each position inflates its own layout on every call, and
            // the name row attaches a fresh text listener to its new field each time.
            View mViewItem = null;
            if (inflater == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            switch (position) {
                case 0:
                    mViewItem = inflater.inflate(R.layout.list_item_section, null);
                    break;

                case 1:
                    mViewItem = inflater.inflate(R.layout.list_item_data, null);
                    break;

                case 2:
                    mViewItem = inflater.inflate(R.layout.list_item_section, null);
                    break;

                case 3:
                    mViewItem = inflater.inflate(R.layout.list_item_edittext, null);
                    break;

                case 4:
                    mViewItem = inflater.inflate(R.layout.list_item_section, null);
                    break;

                case 5:
                    mViewItem = inflater.inflate(R.layout.list_item_delete_button, null);
                    break;

                default:
                    mViewItem = inflater.inflate(R.layout.list_item_data, null);
                    break;
            }

            // Before loadData fills the list, rows are returned with only their layout's default
            // content.
            if (items.size() == 0)
                return mViewItem;

            switch (position) {
                case 0: {
                    TextView textView = (TextView) mViewItem.findViewById(R.id.textLabel);
                }
                break;
                case 1: {
                    TextView textView = (TextView) mViewItem.findViewById(R.id.textLabel);
                    TextView detailedTextView = (TextView) mViewItem.findViewById(R.id.detailedText);
                    ImageView image = (ImageView)mViewItem.findViewById(R.id.disclosureindicator);
                    textView.setText(R.string.ShareLevel);
                    // The stored shareLevel string is parsed to an int and mapped to a display
                    // label; "1" and "0" are the values the row dialog writes.
                    detailedTextView.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mCurrentTeam.get("shareLevel")), activity));
                    if (!AccountManager.sharedInstance().isTrainer()) {
                        image.setVisibility(View.GONE);
                    }
                    else
                        image.setVisibility(View.GONE);
                }
                break;
                case 2: {
                    TextView textView = (TextView) mViewItem.findViewById(R.id.section_label);
                }
                break;
                case 3: {
                    TextView textView = (TextView) mViewItem.findViewById(R.id.textLabel);
                    final EditText editText = (EditText) mViewItem.findViewById(R.id.edittext);
                    textView.setText(R.string.Name);

                    // The text is set before the watcher below is attached, so loading the current
                    // name does not fire it. The cursor is then moved to the end of the text.
                    editText.setText(mCurrentTeam.get("name"));
                    editText.setSelection(editText.getText().length());
                    editText.setId(position);

                    // Non-trainers see the name but cannot edit it.
                    if (!AccountManager.sharedInstance().isTrainer()) {
                        editText.setEnabled(false);
                    }
                    // Every edit writes the field's text back into mCurrentTeam, so save() sends
                    // whatever the field holds. afterTextChanged stores the text even when it is
                    // empty. onTextChanged stores only non-empty text and shows a toast when the
                    // field becomes empty.
                    editText.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            Log.d("DetailedTeam", "afterTextChanged: " + editText.getText().toString());
                            mCurrentTeam.put("name", editText.getText().toString());
                            Log.d("DetailedTeam", "_____afterTextChanged: " + mCurrentTeam.get("name"));
                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            Log.d("DetailedTeam", "onTextChanged");
                            if(editText.getText().toString().length()>0){
                                mCurrentTeam.put("name", editText.getText().toString());
                            }else{
                                Toast.makeText(getApplicationContext(),"Please enter some value", Toast.LENGTH_SHORT).show();}
                        }
                    });

                }
                break;
                // This row exists only when getCount returns 6. When the remove call reports
                // success, the cached team in AccountManager is cleared and the screen closes; a
                // failed call shows a message and keeps the screen open.
                case 5: {
                    Button deleteButton = (Button) mViewItem.findViewById(R.id.deleteButton);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DatabaseHelper.removeTeam(mCurrentTeam.get("idTeam"), DetailedTeamActivity.this, new DatabaseHelper.CallbackInterface() {
                                @Override
                                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {
                                    if (!success) {
                                        Toast.makeText(getApplicationContext(), R.string.error_700, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    AccountManager.sharedInstance().setTeamDic(null);
                                    finish();
                                }
                            });
                        }
                    });
                }
                break;
                default:
                    break;
            }
            return mViewItem;
        }


    }

    /**
     * Shows progress, then inserts a new team or updates an existing one through DatabaseHelper.
     * Finishing happens only inside the success branches; a failed call dismisses the progress and
     * shows a message.
     */
    private void save() {
        if (mCurrentTeam == null) {
            return;
        }
        ProgressManager.sharedInstance().showProgress(DetailedTeamActivity.this);
        if (mNewTeam) {
            DatabaseHelper.insertTeam(mCurrentTeam, this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {
                    if (success) {
                        // An upload needs both a cropped file and a non-empty logo name. The file
                        // is sent as logo + ".png" in the background, and the screen closes when
                        // the upload ends. A failed upload shows the error; the screen still
                        // closes, since saving again would insert the team a second time.
                        if (mNewLogoFilePath != null && !mCurrentTeam.get("logo").isEmpty()) {
                            new HttpUploader() {
                                @Override
                                protected void onPostExecute(String youFilePath) {
                                    if (youFilePath == null)
                                        Toast.makeText(getApplicationContext(), R.string.error_700, Toast.LENGTH_SHORT).show();
                                    else
                                        mNewLogoFilePath = null;
                                    ProgressManager.sharedInstance().dismissProgress();
                                    finish();
                                }
                            }.execute(mNewLogoFilePath, mCurrentTeam.get("logo") + ".png");
                            return;
                        }
                        ProgressManager.sharedInstance().dismissProgress();

                        finish();
                    } else {
                        ProgressManager.sharedInstance().dismissProgress();
                        Toast.makeText(getApplicationContext(), R.string.error_700, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            DatabaseHelper.updateTeam(mCurrentTeam, this, new DatabaseHelper.CallbackInterface() {
                @Override
                public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {
                    if (success) {
                        // After an update, the shared team object in AccountManager is given this
                        // map, so it holds the edited name, logo and share level.
                        AccountManager.sharedInstance().mTeamObject.setEntity(mCurrentTeam);

                        // Same upload rule as for an inserted team: a pending cropped file is sent
                        // under the logo name plus ".png". A failed upload keeps the screen open,
                        // so saving again retries it.
                        if (mNewLogoFilePath != null && !mCurrentTeam.get("logo").isEmpty()) {
                            new HttpUploader() {
                                @Override
                                protected void onPostExecute(String youFilePath) {
                                    ProgressManager.sharedInstance().dismissProgress();
                                    if (youFilePath == null) {
                                        Toast.makeText(getApplicationContext(), R.string.error_700, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    mNewLogoFilePath = null;
                                    finish();
                                }
                            }.execute(mNewLogoFilePath, mCurrentTeam.get("logo") + ".png");
                            return;
                        }

                        ProgressManager.sharedInstance().dismissProgress();

                        finish();
                    } else {
                        ProgressManager.sharedInstance().dismissProgress();
                        Toast.makeText(getApplicationContext(), R.string.error_700, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }
}
