/*
 * Composes a newsfeed post that is either text-only or a photo with a title, then sends it with
 * the chosen share level. Form state lives in mTableData under "title", "text", "image" (a local
 * file path) and "shareLevel". The text watchers, the share-level picker and the crop result write
 * into it, and loadData redraws the form from it. The save menu item validates these values, maps
 * the share level to a server flag, and calls NewsfeedObj.sendNewsFeed behind a progress
 * indicator. The screen closes two seconds after the insert callback.
 */
package backyard.de.afcoach.Social;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.NewsfeedObj;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsfeedPhotoActivity extends AppCompatActivity {

    /**
     * One callback serves both text fields; GenericTextWatcher supplies the field name, so each
     * edit lands under "title" or "text".
     */
    private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

    /**
     * All four keys are seeded in onCreate before any read, so later get calls on them return
     * strings, never null.
     */
    private HashMap<String, String> mTableData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_newsfeed_photo);

        Toolbar tool_bar = this.findViewById(R.id.tool_bar);
        setSupportActionBar(tool_bar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTableData.put("title", "");
        mTableData.put("text", "");
        mTableData.put("image", "");

        // Fans start at level 2 and cannot change it, because setListener wires the share row only
        // for non-fans.
        if (AccountManager.sharedInstance().isFan()) {
            mTableData.put("shareLevel", "2");
        } else {
            mTableData.put("shareLevel", "1");
        }

        AFApplication app = (AFApplication) this.getApplicationContext();
        // A path stored in the application's activity params under "image" preselects a photo;
        // otherwise the form opens in text mode.
        if (app.hasActivityParam("image"))
        {
            mTableData.put("image", (String) app.getActivityParam("image"));
        }

        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String value, String field) {
                if (mTableData != null) {
                    mTableData.put(field, value);
                }
            }
        };

        // The callback above has to exist before loadData, which hands it to each
        // GenericTextWatcher.
        setListener();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = new MenuInflater(getApplication());

        menuInflater.inflate(R.menu.menu_save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_save:
                save();
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void save()
    {
        String text = mTableData.get("text");
        String title = mTableData.get("title");
        String image = mTableData.get("image");
        // Maps the picker level to the server flag: level 2 becomes "1" and any other level, e.g.
        // 1, becomes "0".
        String shareLevel = (Utilities.parseInt(mTableData.get("shareLevel")) == 2 ? "1" : "0");

        // Without a photo only text is required; with a photo the title is required and the text
        // is dropped. Both cases show the same message.
        if (image.isEmpty()) {
            if (text.isEmpty()) {
                Toast.makeText(this, getString(R.string.TextandTitleRequire), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (title.isEmpty()) {
                Toast.makeText(this, getString(R.string.TextandTitleRequire), Toast.LENGTH_LONG).show();
                return;
            }

            // with image we do not send a text
            text = "";
        }

        ProgressManager.sharedInstance().showProgress(this);

        // Only onInsert reacts; the progress indicator shown above is dismissed nowhere else in
        // this screen.
        NewsfeedObj newsfeedObj = new NewsfeedObj(null);
        newsfeedObj.sendNewsFeed(title, text, image, shareLevel, new Entity.PublicEntityInterface() {
            @Override
            public void onGet(List<Entity> results) {

            }
            @Override
            public void onInsert(Entity entity) {
                // The Timer fires once after 2000 ms on its own background thread; cancelling
                // inside run stops the Timer after that single run. It then dismisses the progress
                // indicator and closes the screen.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        ProgressManager.sharedInstance().dismissProgress();
                        NewsfeedPhotoActivity.this.finish();
                    }
                }, 2000);
            }

            @Override
            public void onInsertArr(List<Entity> results) {
            }

        });
    }

    private void setListener() {
        // For fans the share row gets no click listener, so their level keeps its initial value of
        // 2.
        if (!AccountManager.sharedInstance().isFan()) {
            TableRow shareRow = this.findViewById(R.id.shareRow);
            shareRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int currentShareLevel = Utilities.parseInt(mTableData.get("shareLevel"));

                    // The picker opens at the current level; the chosen number is stored as a
                    // string and the label is rewritten from it.
                    PickerHelper.showShareLevelPicker3(NewsfeedPhotoActivity.this, currentShareLevel, new PickerHelper.CallbackInterface() {
                        @Override
                        public void onFinishedNumber(int number) {
                            mTableData.put("shareLevel", Integer.toString(number));

                            TextView textViewShareLevel = (TextView)NewsfeedPhotoActivity.this.findViewById(R.id.textViewShareLevel);
                            textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mTableData.get("shareLevel")), NewsfeedPhotoActivity.this));
                        }
                    });
                }
            });
        }

        TableRow imageRow = this.findViewById(R.id.fotoRow);
        imageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginCrop();
            }
        });
    }

    /**
     * Runs from onCreate and again after every successful crop. Each run attaches another watcher
     * to each field, and every watcher writes the same value into mTableData.
     */
    private void loadData() {
        EditText editTitle = this.findViewById(R.id.editTextSendNewsfeedTitle);
        editTitle.addTextChangedListener(new GenericTextWatcher("title", mTextWatcherCallback));
        // Setting the text after attaching the watcher makes it fire and write the unchanged value
        // back into mTableData.
        editTitle.setText(mTableData.get("title"));

        EditText editText = this.findViewById(R.id.editTextSendNewsfeedText);
        editText.addTextChangedListener(new GenericTextWatcher("text", mTextWatcherCallback));
        editText.setText(mTableData.get("text"));

        TextView textViewShareLevel = (TextView)this.findViewById(R.id.textViewShareLevel);
        textViewShareLevel.setText(Utilities.sharedInstance().getShareLevelString(Utilities.parseInt(mTableData.get("shareLevel")), this));

        View headerView = this.findViewById(R.id.headerView);
        TableRow textRow = (TableRow) this.findViewById(R.id.textRow);

        // Text mode hides the photo header and shows the text row, with the title optional. Photo
        // mode does the reverse and requires the title, matching the checks in save().
        if (mTableData.get("image").isEmpty())
        {
            headerView.setVisibility(View.GONE);
            textRow.setVisibility(View.VISIBLE);

            editTitle.setHint(R.string.TitleOptional);
        } else {
            headerView.setVisibility(View.VISIBLE);
            textRow.setVisibility(View.GONE);

            editTitle.setHint(R.string.Title);

            // load the photo
            BitmapFactory.Options bmOptions;
            bmOptions = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height for the preview, e.g. 4000x3000 gives
            // 1000x750. The full-size path in mTableData is what save() sends.
            bmOptions.inSampleSize = 4;
            Bitmap bitmapPickedImage = BitmapFactory.decodeFile(mTableData.get("image"), bmOptions);
            BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmapPickedImage);

            ImageView imageView = (ImageView) findViewById(R.id.imageViewPhoto);
            imageView.setImageDrawable(drawable);
        }
    }

    /**************************************************************************
     *
     * CROPPER
     *
     **************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the cropper's request code is handled; a cancelled crop or any other result leaves
        // the current image as it is.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                handleCrop(result);
            }
        }
    }

    private void beginCrop() {
        // Starts the cropper with guidelines shown; its result comes back through
        // onActivityResult.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void handleCrop(CropImage.ActivityResult result) {
        Uri uri = result.getUri();
        // A result URI without a path is ignored and keeps the previous image.
        if (uri.getPath() == null) return;

        String imageUri = uri.getPath();

        mTableData.put("image", imageUri);
        loadData();
    }
}
