/*
 * Shows one training exercise as a form, either an existing one passed in the launching intent or
 * a fresh empty one, and writes it back through the Exercise entity. onCreate builds the view
 * holder and installs the text callback. setListener then decides from the trainer role, the
 * public-picker flag and the locked attribute which controls are live, and only after that does
 * loadData fill them. Text fields and pickers write straight into the shared mCurrentExercise,
 * while a cropped image is kept as a local file path until saving. save validates, then inserts a
 * locked private copy, inserts a new exercise or updates an existing one, and uploads a pending
 * image only after the record is stored; the upload callback ends the save.
 */
package backyard.de.afcoach;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Exercise;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.WebApi.HttpUploader;
import backyard.de.afcoach.Social.NewsFeedImageViewerActivity;

import com.loopj.android.image.SmartImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Detail and edit screen for a single exercise; every edit goes into mCurrentExercise in memory
 * and reaches the server only through save.
 */
public class DetailedExterciseActivity extends AFActivity {

	/**
	 * Looks up each widget of activity_detailed_extercise once, so it must be built after
	 * setContentView; setListener and loadData read its fields.
	 */
	private class ExerciseViewHolder {

		EditText editNachname;
		EditText editSpieler;
		EditText editBalls;
		EditText editDurchfuhrung;
		EditText editOrganisation;
		EditText editCoaching;
		EditText editTeil;
		EditText editZiel;
		EditText editNotiz;

		TextView CategoryRowText;
		TextView torwartRowText;
		TextView intensRowText;
		TextView dauerRowText;
		TextView pauseRowText;
		TextView wiederholungenRowText;
		TextView OwnerRowText;

		TableRow CategoryRow;
		TableRow torwartRow;
		TableRow intensRow;
		TableRow dauerRow;
		TableRow pauseRow;
		TableRow wiederholungenRow;
		TableRow OwnerRow;

		/**
		 * Shows is_public, and when editing is allowed it also sets that attribute to "1" or "0".
		 */
		Switch PublicRowSwitch;

		SmartImageView imageView;
		Button deleteButton;



    public ExerciseViewHolder() {
      editNachname = (EditText)findViewById(R.id.editNachname);
      editSpieler = (EditText)findViewById(R.id.editSpieler);
      editBalls = (EditText)findViewById(R.id.editBalls);
      editDurchfuhrung = (EditText)findViewById(R.id.editDurchfuhrung);
      editOrganisation = (EditText)findViewById(R.id.editOrganisation);
      editCoaching = (EditText)findViewById(R.id.editCoaching);
      editTeil = (EditText)findViewById(R.id.editTeil);
      editZiel = (EditText)findViewById(R.id.editZiel);
      editNotiz = (EditText)findViewById(R.id.editNotiz);

      deleteButton = (Button)findViewById(R.id.buttonDetailedDeleteButton);


      CategoryRow = (TableRow)findViewById(R.id.CategoryRow);
      OwnerRowText = (TextView)findViewById(R.id.OwnerRowText);

      torwartRow = (TableRow)findViewById(R.id.torwartRow);
      intensRow = (TableRow)findViewById(R.id.intensRow);
      dauerRow = (TableRow)findViewById(R.id.dauerRow);
      pauseRow = (TableRow)findViewById(R.id.pauseRow);
      wiederholungenRow = (TableRow)findViewById(R.id.wiederholungenRow);
      OwnerRow= (TableRow)findViewById(R.id.OwnerRow);

			PublicRowSwitch = (Switch)findViewById(R.id.PublicRowSwitch);


			
			CategoryRowText = (TextView)findViewById(R.id.CategoryRowText);
      torwartRowText = (TextView)findViewById(R.id.torwartRowText);
      intensRowText = (TextView)findViewById(R.id.intensRowText);
      dauerRowText = (TextView)findViewById(R.id.dauerRowText);
      pauseRowText = (TextView)findViewById(R.id.pauseRowText);
      wiederholungenRowText = (TextView)findViewById(R.id.wiederholungenRowText);

      imageView = (SmartImageView)findViewById(R.id.thumbnail);

		}
	}

  // ******************************* Variables
  private Exercise mCurrentExercise = null;
  private ExerciseViewHolder mViewHolder;
  private Uri mImageCaptureUri;   // URI of the cropped image

	/**
	 * True when the intent carried no currentExercise, which makes save insert instead of update.
	 * onImageUploaded clears it after a failed upload, because the record exists by then.
	 */
	Boolean mNewExercise = false;

	/**
	 * Local path of the last cropped image, set in handleCrop. A non-null value marks an image
	 * that save must name and upload; it is cleared only after a successful upload.
	 */
	private String mNewLogoFilePath = null;
	/**
	 * Second source of a pending image, checked together with mNewLogoFilePath and passed to
	 * HttpUploader.
	 */
	private Bitmap mNewLogoBitmap = null;
	/**
	 * Set when the intent has a publicPicker extra, whatever its value. It disables editing and
	 * turns save into inserting a copy for the current club.
	 */
	private Boolean mIsPublicPicker = false;

	private static final int PICK_NUMBER = 456;

	/**
	 * Holds the dialog shown last, so that the dialog button handlers can dismiss it.
	 */
	private AlertDialog myalertDialog = null;
	
	//******************************* onCreate
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detailed_extercise);
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar); // Attaching the layout to the toolbar object
    setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    // Must follow setContentView, because the holder's constructor looks up views in this layout.
    mViewHolder = new ExerciseViewHolder();

    Intent myIntent =  getIntent();
		if (myIntent.hasExtra("currentExercise"))
			mCurrentExercise = (Exercise) myIntent.getSerializableExtra("currentExercise");
		else {

			mNewExercise = true;
			// A new exercise starts empty and gets its attributes from the text watchers and
			// pickers.
			mCurrentExercise = new Exercise(null);

		}

		if (myIntent.hasExtra("publicPicker"))
			mIsPublicPicker = true;


		// Must be assigned before setListener, which hands this callback to every
		// GenericTextWatcher. Each watcher passes its key, such as "name" or "notiz", with the new
		// text, and the callback stores it through setAttributeByKey.
		mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {

			@Override
			public void onTextChanged(String text, String key) {
				if (mCurrentExercise != null)
					mCurrentExercise.setAttributeByKey(key, text);
			}
		};

    // setListener runs before loadData, so the setText calls in loadData already reach the
    // attached watchers and the switch listener.
    setListener();
    loadData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {      // Inflate the menu; this adds items to the action bar if it is present.

		// Only trainers get the save action; everyone else gets no menu items, and true is still
		// returned.
		if (AccountManager.sharedInstance().isTrainer())
    	(new MenuInflater(getApplication())).inflate(R.menu.menu_save, menu); // Inflate the layout to make use of it in the menu

    return true;
  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// Up navigation closes the screen without saving, so edits held in mCurrentExercise are
		// dropped.
		if (itemId == android.R.id.home) {
			(this).finish();
			return true;
		}

		if (itemId == R.id.action_save) {
			save();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data){
		if (mCurrentExercise == null) return;

		// Only the crop request is handled. A cancelled crop leaves the current image and any
		// pending path unchanged.
		switch (requestCode) {
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				if (resultCode == RESULT_OK) {
					handleCrop(result);
				}
			}
		}
	}


	/**
	 * Opens the crop screen with guidelines; its result comes back through onActivityResult under
	 * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void beginCrop() {
		CropImage.activity()
				.setGuidelines(CropImageView.Guidelines.ON)
				.start(this);
	}

	private void handleCrop(CropImage.ActivityResult result) {

		mImageCaptureUri = result.getUri();

		// Without a file path there is nothing to upload, so the previously pending image stays as
		// it was.
		if (mImageCaptureUri.getPath() == null) return;

		mNewLogoFilePath = mImageCaptureUri.getPath();

		// inSampleSize 2 decodes the file at half its width and height, a quarter of the pixels,
		// for the preview only. The upload later uses the file at mNewLogoFilePath, not this
		// bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(mNewLogoFilePath,options);
		BitmapDrawable bmp = new BitmapDrawable(Resources.getSystem(), bitmap);

		mViewHolder.imageView.setImageDrawable(bmp);


	}

  private void setListener() {
		
		// locked is read as a number: 0 allows editing, and 1 is the value save stores on a copy
		// made in public-picker mode.
		int locked = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.locked));
		
		// Editing needs all three conditions: a trainer, no public-picker mode, and locked == 0.
		// For example, a trainer who opens a copy with locked "1" gets read-only fields but still
		// sees the delete button.
		final boolean editMode = AccountManager.sharedInstance().isTrainer() && !mIsPublicPicker && locked == 0;
		
		// The delete button is shown for existing exercises that can be edited, and also for a
		// locked exercise (locked == 1) when a trainer views it outside the public picker. It is
		// hidden for new exercises and in every other case.
		if ((editMode && !mNewExercise) || (locked == 1 && AccountManager.sharedInstance().isTrainer() && !mIsPublicPicker)) {

			mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mCurrentExercise.remove(new Entity.SuccessEntityInterface() {
						@Override
						public void onSuccess(boolean result) {
							finish();
						}
					});
				}});

		} else {
			mViewHolder.deleteButton.setVisibility(View.GONE);
		}

		// The owner row is shown only in public-picker mode. The owner's name is looked up
		// asynchronously by idHolder and filled in from the first result row; a null or empty
		// result leaves the row text unchanged.
		if (mIsPublicPicker) {

			DatabaseHelper.loadNameFromUser(mCurrentExercise.getAttribute3(Exercise.ExerciseAttributes.idHolder), this, new DatabaseHelper.CallbackInterface() {
				@Override
				public void onDownloadFinished(Boolean bSuccess, List<HashMap<String, String>> resultList) {

					if (resultList != null && resultList.size() > 0) {

						HashMap<String, String> oneUser = resultList.get(0);
						String visitorsName = oneUser.get("name");

						mViewHolder.OwnerRowText.setText(getString(R.string.Owner) + ": " + visitorsName);
					}
				}
			});

		} else {
			mViewHolder.OwnerRow.setVisibility(View.GONE);
		}
		
    // Each text field gets a watcher whose key names the attribute it writes. When editing is not
    // allowed the field is disabled, not hidden, so loadData can still show its value.
    mViewHolder.editBalls.addTextChangedListener(new GenericTextWatcher("balls", mTextWatcherCallback));
		mViewHolder.editBalls.setEnabled(editMode);
		
    mViewHolder.editCoaching.addTextChangedListener(new GenericTextWatcher("coaching", mTextWatcherCallback));
		mViewHolder.editCoaching.setEnabled(editMode);

		mViewHolder.editNachname.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
		mViewHolder.editNachname.setEnabled(editMode);

    mViewHolder.editDurchfuhrung.addTextChangedListener(new GenericTextWatcher("durchfuehrung", mTextWatcherCallback));
		mViewHolder.editDurchfuhrung.setEnabled(editMode);

		mViewHolder.editNotiz.addTextChangedListener(new GenericTextWatcher("notiz", mTextWatcherCallback));
		mViewHolder.editNotiz.setEnabled(editMode);

		mViewHolder.editSpieler.addTextChangedListener(new GenericTextWatcher("spieler", mTextWatcherCallback));
		mViewHolder.editSpieler.setEnabled(editMode);

		mViewHolder.editTeil.addTextChangedListener(new GenericTextWatcher("trainingsteil", mTextWatcherCallback));
		mViewHolder.editTeil.setEnabled(editMode);

		mViewHolder.editZiel.addTextChangedListener(new GenericTextWatcher("trainingsziel", mTextWatcherCallback));
		mViewHolder.editZiel.setEnabled(editMode);

		mViewHolder.editOrganisation.addTextChangedListener(new GenericTextWatcher("organisation", mTextWatcherCallback));
		mViewHolder.editOrganisation.setEnabled(editMode);



		// The switch is only disabled here; its change listener is attached further down, and only
		// in edit mode.
		mViewHolder.PublicRowSwitch.setEnabled(editMode);
		
		final boolean finalEnabled = editMode;

    // A tap on the image has three outcomes. With no stored image and editing allowed, it starts
    // cropping. With editing allowed and an image stored, it asks whether to pick a new image or
    // view the current one. Without editing, it opens the viewer.
    mViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

		  public void onClick(View view) {
			  
			  // Only drawimage_url is checked, so after a crop that is not yet saved, a tap skips
			  // the dialog and starts a new crop.
			  if (mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url).isEmpty() && finalEnabled) {
				  beginCrop();
				  
			  } else {

				  if (finalEnabled) {

					  AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedExterciseActivity.this, R.style.MyAlertDialogStyle));
					  builder.setMessage(R.string.Auswahl)
							  .setPositiveButton(R.string.Neu, new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) {
									  myalertDialog.dismiss();

									  beginCrop();
								  }
							  })
							  .setNegativeButton(R.string.Show, new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) {
									  myalertDialog.dismiss();

									  Intent myIntent = new Intent(DetailedExterciseActivity.this, NewsFeedImageViewerActivity.class);
									  // The viewer receives the full URL that HttpClient builds
									  // from the stored image name.
									  myIntent.putExtra("imageUrl", HttpClient.sharedInstance(DetailedExterciseActivity.this).logoUrlForSaisonImage(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url)));
									  startActivity(myIntent);

								  }
							  });
					  myalertDialog = builder.show();

				  } else {

					  Intent myIntent = new Intent(DetailedExterciseActivity.this, NewsFeedImageViewerActivity.class);
					  myIntent.putExtra("imageUrl", HttpClient.sharedInstance(DetailedExterciseActivity.this).logoUrlForSaisonImage(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url)));
					  startActivity(myIntent);
				  }
			  }
		  }
		});

		
		// Picker rows and the public switch react only in edit mode; otherwise the rows just show
		// the values set by loadData.
		if (editMode) {
			
			mViewHolder.PublicRowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.is_public, isChecked ? "1" : "0");
				}
			});

			mViewHolder.CategoryRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Shows each category index from 0 to 8 by its label from Utilities, the same
					// text loadData puts in CategoryRowText.
					NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
						@Override
						public String format(int value) {
							return Utilities.sharedInstance().getExerciseString(value, DetailedExterciseActivity.this);
						}
					};

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.category));

					PickerHelper.showPicker(DetailedExterciseActivity.this, currentNumber, 0, 8, formatter, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							// The picked index is stored as text, and the row text is rebuilt from
							// the stored value.
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.category, Integer.toString(number));
							mViewHolder.CategoryRowText.setText(Utilities.sharedInstance().getExerciseString(Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.category)), DetailedExterciseActivity.this));
						}
					});

				}
			});



			mViewHolder.intensRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
						@Override
						public String format(int value) {
							// The picker works in steps of ten percent: values 1 to 10 are shown
							// as 10 % to 100 %.
							return Integer.toString(value * 10) + " %";
						}
					};

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.intensitaet));
					// An unset or zero intensity opens the picker at 50 %. For example, a stored
					// "75" opens at 7 because of integer division, and picking 3 stores "30" and
					// shows "30 %".
					if (currentNumber == 0) currentNumber = 50;


					PickerHelper.showPicker(DetailedExterciseActivity.this, currentNumber/10, 1, 10, formatter, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.intensitaet, Integer.toString(number * 10));
							mViewHolder.intensRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.intensitaet) + " %");
						}
					});

				}
			});


			mViewHolder.torwartRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.torwart));

					// torwart is a plain count from 0 to 99, stored as text and shown without a
					// unit.
					PickerHelper.showNumberPickerWithNumber(DetailedExterciseActivity.this, currentNumber, 0, 99, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.torwart, Integer.toString(number));
							mViewHolder.torwartRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.torwart));
						}
					});

				}
			});


			// wiederholungen uses the same 0 to 99 picker and is also shown without a unit.
			mViewHolder.wiederholungenRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.wiederholungen));

					PickerHelper.showNumberPickerWithNumber(DetailedExterciseActivity.this, currentNumber, 0, 99, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.wiederholungen, Integer.toString(number));
							mViewHolder.wiederholungenRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.wiederholungen));
						}
					});

				}
			});


			// dauer uses the same 0 to 99 picker and is shown with " min" appended, matching
			// loadData.
			mViewHolder.dauerRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.dauer));

					PickerHelper.showNumberPickerWithNumber(DetailedExterciseActivity.this, currentNumber, 0, 99, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.dauer, Integer.toString(number));
							mViewHolder.dauerRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.dauer) + " min");
						}
					});

				}
			});


			// pause works like dauer: 0 to 99, stored as text and shown with " min".
			mViewHolder.pauseRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int currentNumber = Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.pause));

					PickerHelper.showNumberPickerWithNumber(DetailedExterciseActivity.this, currentNumber, 0, 99, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.pause, Integer.toString(number));
							mViewHolder.pauseRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.pause) + " min");
						}
					});

				}
			});

			
		}

  }

	/**
	 * Set in onCreate before setListener reads it, and shared by every text watcher.
	 */
	GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

  /**
   * Copies each stored attribute into its view. Numeric rows show the raw stored text with their
   * unit, except the category, which is turned into its label. The image loads from the URL that
   * HttpClient builds from drawimage_url.
   */
  private void loadData() {

		mViewHolder.editNachname.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.name));
		mViewHolder.editSpieler.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.spieler));
    mViewHolder.editBalls.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.balls));
    mViewHolder.editDurchfuhrung.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.durchfuehrung));
    mViewHolder.editOrganisation.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.organisation));
    mViewHolder.editCoaching.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.coaching));
		mViewHolder.editTeil.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.trainingsteil));
		mViewHolder.editZiel.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.trainingsziel));
		mViewHolder.editNotiz.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.notiz));

		mViewHolder.CategoryRowText.setText(Utilities.sharedInstance().getExerciseString(Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.category)), this));

		mViewHolder.intensRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.intensitaet) + " %");
		mViewHolder.torwartRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.torwart));
		mViewHolder.wiederholungenRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.wiederholungen));
		mViewHolder.dauerRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.dauer) + " min");
		mViewHolder.pauseRowText.setText(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.pause) + " min");

		String logoUrl = HttpClient.sharedInstance(this).logoUrlForSaisonImage(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url));
		mViewHolder.imageView.setImageUrl(logoUrl);

		// Only an is_public value that parses to 1 checks the switch. In edit mode the listener is
		// already attached, so this setChecked can write is_public back as "1".
		mViewHolder.PublicRowSwitch.setChecked(Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.is_public)) == 1);

  }

  /**
   * Runs two checks in order, each of which can stop the save with a dialog, then takes one of
   * three store paths. The progress indicator shown on each path is dismissed by whichever
   * callback ends the save.
   */
  private void save() {

		if (mCurrentExercise == null) return;

		// An empty name blocks every save path, including the public-picker copy.
		if (mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.name).isEmpty()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
			builder.setMessage(R.string.BitteNamenEingeben)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						myalertDialog.dismiss();

					}
				});
			myalertDialog = builder.show();
			return;
		}

		// A public exercise must carry an image, so saving is refused while drawimage_url is empty
		// and is_public is 1. A newly cropped image counts, though drawimage_url is only set
		// further down.
		if (mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url).isEmpty() && mNewLogoFilePath == null && mNewLogoBitmap == null && Utilities.parseInt(mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.is_public)) == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
			builder.setMessage(R.string.ExerciseError)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									myalertDialog.dismiss();

								}
							});
			myalertDialog = builder.show();
			return;
		}

		// In public-picker mode the exercise is inserted as a new copy for the current club: its
		// identity, club, holder and update time are stripped so the insert does not reuse them,
		// and the copy is stored private and locked. Nothing else is saved then.
		if (mIsPublicPicker) {
			ProgressManager.sharedInstance().showProgress(this);
			mCurrentExercise.remove("idExtercises");
			mCurrentExercise.remove("Club_idClub");
			mCurrentExercise.remove("idHolder");
			mCurrentExercise.remove("update_time");

			mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.is_public, "0");
			mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.locked, "1");

			// Only onInsert acts, and it closes the screen once the copy is stored, without
			// looking at insertEntity.
			mCurrentExercise.insertEntity(Integer.toString(AccountManager.sharedInstance().clubId()), new Entity.PublicEntityInterface() {
				@Override
				public void onGet(List<Entity> memberArray) {

				}

				@Override
				public void onInsert(Entity insertEntity) {

					ProgressManager.sharedInstance().dismissProgress();
					finish();
				}

				@Override
				public void onInsertArr(List<Entity> insertEntity) {

				}
			});
			return;
		}

		// A pending image gets a fresh name before storing, so the record already points at it
		// when the upload starts. For example, entity id 12 and club 3 give "exercise_12_3_" plus
		// ten random characters, and the upload adds ".png".
		if (mNewLogoFilePath != null || mNewLogoBitmap != null) {
			// ******************** Image from crop
			String newLogoUrl = "exercise_" + mCurrentExercise.getEntityID() + "_" + Integer.toString(AccountManager.sharedInstance().clubId()) + "_" + Utilities.randomString(10);
			mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.drawimage_url, newLogoUrl);
		}

		if (mNewExercise) {

			// New exercises are always stored unlocked, so they stay editable when opened later.
			mCurrentExercise.setAttribute(Exercise.ExerciseAttributes.locked, "0");

			ProgressManager.sharedInstance().showProgress(this);
			
			// The insert goes under the current club's id, passed as text.
			mCurrentExercise.insertEntity(Integer.toString(AccountManager.sharedInstance().clubId()), new Entity.PublicEntityInterface() {
				@Override
				public void onGet(List<Entity> memberArray) {

				}

				@Override
				public void onInsert(Entity insertEntity) {

					// A null insertEntity skips the upload, and the screen still closes.
					if (insertEntity != null) {

						// The upload runs only after the record was stored, in the background, and
						// onImageUploaded ends the save.
						if (startImageUpload())
							return;

					}
					ProgressManager.sharedInstance().dismissProgress();
					finish();
				}

				@Override
				public void onInsertArr(List<Entity> insertEntity) {

				}
			});
			
		} else {
		
			ProgressManager.sharedInstance().showProgress(this);
			
			// An existing exercise is updated with all the attributes held in mCurrentExercise.
			mCurrentExercise.save(new Entity.SuccessEntityInterface() {
				@Override
				public void onSuccess(boolean result) {

					// On a failed save no image is uploaded and the screen stays open with an
					// error toast.
					if (result) {

						if (startImageUpload())
							return;

					}
					ProgressManager.sharedInstance().dismissProgress();
					if (result) {
						finish();
					} else {
						ToastErrorCode.makeTextFromErrorCode(DetailedExterciseActivity.this, "", 700);
					}
				}
			});
		}
  }

	/**
	 * Starts the upload of a newly cropped or drawn image under the name in drawimage_url plus
	 * ".png", if there is one; onImageUploaded then ends the save. Returns whether it started.
	 */
	private boolean startImageUpload() {
		// The result of HttpUploader.start decides who dismisses the progress indicator: true
		// hands that to onImageUploaded, and false leaves it to the caller.
		return HttpUploader.start(mNewLogoFilePath, mNewLogoBitmap, mCurrentExercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url) + ".png", new HttpUploader.Callback() {
			@Override
			public void onUploaded(String uploadedName) {
				onImageUploaded(uploadedName);
			}
		});
	}

	/**
	 * Ends a save after its image upload. A failed upload shows the error and keeps the screen
	 * open; the stored exercise is then no longer new, so saving again updates it and retries the
	 * upload.
	 */
	private void onImageUploaded(String uploadedName) {
		ProgressManager.sharedInstance().dismissProgress();
		if (uploadedName == null) {
			mNewExercise = false;
			ToastErrorCode.makeTextFromErrorCode(this, "", 700);
			return;
		}
		// Clears the pending image so it is not uploaded again.
		mNewLogoFilePath = null;
		mNewLogoBitmap = null;
		finish();
	}

}
