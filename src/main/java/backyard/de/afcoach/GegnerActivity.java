/*
 * Shows one opponent of a season for viewing or editing, and lets trainers save or delete it.
 * onCreate reads the season and, if present, the opponent from AFApplication's activity params;
 * without an opponent a blank Gegner is created and the screen runs in new mode. Text fields write
 * into the Gegner through one shared text-watcher callback, and the number rows write through
 * pickers, so the entity is edited in place. Saving inserts or updates it on the server, then
 * mirrors the change into the season list cached on AccountManager's team object before closing;
 * deleting removes it from that list.
 */
package backyard.de.afcoach;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Gegner;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;

import java.util.List;

public class GegnerActivity extends AFActivity {

	private GegnerViewHolder mViewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gegner);

		setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected and simply closes the
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Built only after setContentView, because its constructor looks views up in this
		// activity's layout.
		mViewHolder = new GegnerViewHolder();

		AFApplication application = (AFApplication) getApplicationContext();
		// save() and the delete callback need the season in both cases.
		mCurrentSeason = (Season) application.getActivityParam("currentSeason");
		// Whether currentGegner is present decides the mode: GegnerFragment clears all params
		// before opening this screen and adds it only when a row is tapped.
		if (application.hasActivityParam("currentGegner")) {
			mCurrentGegner = (Gegner) application.getActivityParam("currentGegner");
		} else {
			mNewGegner = true;
			// Blank entity that the fields fill in; mNewGegner makes save() insert it instead of
			// updating.
			mCurrentGegner = new Gegner(null);
		}

		// Created before setListener, which hands this callback to every GenericTextWatcher;
		// created later, the watchers would hold null. Each watcher is bound to one column key, so
		// an edit goes to setAttributeByKey(columnName, text).
		mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback()
		{

			@Override
			public void onTextChanged(String text, String columnName) {
				if(mCurrentGegner != null) {
		            mCurrentGegner.setAttributeByKey(columnName, text);
				}
			}
		};

		// Listeners are attached before loadData fills the fields, so the texts set there also
		// reach the watchers.
		setListener();

		loadData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only trainers get the save action; setListener disables the fields for everyone else, so
		// their view is read-only.
		if(AccountManager.sharedInstance().isTrainer()) {
			MenuInflater inflater = new MenuInflater(getApplication());
			inflater.inflate(R.menu.menu_save, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_save:
			save();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private Season mCurrentSeason = null;
	private Gegner mCurrentGegner = null;
	/**
	 * True when no opponent was passed in; it makes save() insert rather than update and keeps the
	 * delete button hidden.
	 */
	Boolean mNewGegner = false;

	private void setListener() {

		// This one flag drives the enabled state of every field and whether the picker rows get
		// click handlers.
		Boolean trainer = AccountManager.sharedInstance().isTrainer();

		if(trainer && !mNewGegner) {
			mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The screen closes in both outcomes, but the cached list is changed only when
					// the removal reports success.
					mCurrentGegner.remove(new Entity.SuccessEntityInterface() {
						@Override
						public void onSuccess(boolean success) {
							if (success) {
								// Finds the current season in the cached team object by integer
								// ID, then the opponent, so screens drawn from this cache no
								// longer list it.
								for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
									if(season.getEntityIDInt() == mCurrentSeason.getEntityIDInt()) {
										for (Gegner gegner : season.mGegnerList) {
											if(gegner.getEntityIDInt() == mCurrentGegner.getEntityIDInt()) {
												season.mGegnerList.remove(gegner);
												// Leaving the loop straight after remove keeps the
												// for-each iterator from advancing over the changed
												// list, which would throw
												// ConcurrentModificationException.
												break;
											}
										}
										break;
									}
								}
							}
							finish();
						}
					});
				}
			});
		} else {
			// Hidden for non-trainers and for a new opponent, which has not been inserted yet.
			mViewHolder.deleteButton.setVisibility(View.GONE);
		}

		// Each watcher carries the column key its field writes; these keys must match the ones
		// loadData reads, e.g. editNachname writes and reads "name".
		mViewHolder.editEmail.addTextChangedListener(new GenericTextWatcher("email", mTextWatcherCallback));
		mViewHolder.editEmail.setEnabled(trainer);
		mViewHolder.editHausnummer.addTextChangedListener(new GenericTextWatcher("hausnummer", mTextWatcherCallback));
		mViewHolder.editHausnummer.setEnabled(trainer);
		mViewHolder.editNachname.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
		mViewHolder.editNachname.setEnabled(trainer);
		mViewHolder.editOrt.addTextChangedListener(new GenericTextWatcher("ort", mTextWatcherCallback));
		mViewHolder.editOrt.setEnabled(trainer);
		mViewHolder.editPlz.addTextChangedListener(new GenericTextWatcher("plz", mTextWatcherCallback));
		mViewHolder.editPlz.setEnabled(trainer);
		mViewHolder.editStrasse.addTextChangedListener(new GenericTextWatcher("strasse", mTextWatcherCallback));
		mViewHolder.editStrasse.setEnabled(trainer);
		mViewHolder.editTelefon1.addTextChangedListener(new GenericTextWatcher("telefon_1", mTextWatcherCallback));
		mViewHolder.editTelefon1.setEnabled(trainer);

		mViewHolder.detailedMatchtextViewAbwehr.addTextChangedListener(new GenericTextWatcher("verhalten_abwehr", mTextWatcherCallback));
		mViewHolder.detailedMatchtextViewAbwehr.setEnabled(trainer);
		mViewHolder.detailedMatchtextViewMittelfeld.addTextChangedListener(new GenericTextWatcher("verhalten_mittelfeld", mTextWatcherCallback));
		mViewHolder.detailedMatchtextViewMittelfeld.setEnabled(trainer);
		mViewHolder.detailedMatchtextViewStandards.addTextChangedListener(new GenericTextWatcher("verhalten_standards", mTextWatcherCallback));
		mViewHolder.detailedMatchtextViewStandards.setEnabled(trainer);
		mViewHolder.detailedMatchtextViewSturm.addTextChangedListener(new GenericTextWatcher("verhalten_sturm", mTextWatcherCallback));
		mViewHolder.detailedMatchtextViewSturm.setEnabled(trainer);

		// Without a trainer the rows get no click handler, so the three counters cannot be
		// changed.
		if(trainer) {
			mViewHolder.AnzahlRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The picker opens at the stored value, and games are limited to 0..40.
					// Example: stored "12", the user picks 15, the attribute becomes "15", and the
					// label is then refreshed from the attribute rather than from the picker.
					int currentNumber = Utilities.parseInt(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.anzahl_spiele));
					PickerHelper.showNumberPickerWithNumber(GegnerActivity.this, currentNumber, 0, 40, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentGegner.setAttribute(Gegner.GegnerAttributes.anzahl_spiele, Integer.toString(number));
							mViewHolder.AnzahlRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.anzahl_spiele));
						}
					});
				}
			});
			mViewHolder.PunkteRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int currentNumber = Utilities.parseInt(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.punkte));
					// Points follow the same flow with a range of 0..100.
					PickerHelper.showNumberPickerWithNumber(GegnerActivity.this, currentNumber, 0, 100, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {
							mCurrentGegner.setAttribute(Gegner.GegnerAttributes.punkte, Integer.toString(number));
							mViewHolder.PunkteRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.punkte));
						}
					});
				}
			});
			mViewHolder.TordifferenzRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int currentNumber = Utilities.parseInt(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.tordifferenz));
					// Goal difference uses its own picker, started at the stored value; the result
					// is stored as its decimal string, e.g. -3 becomes "-3".
					PickerHelper.showTorDifferenzPicker(GegnerActivity.this, currentNumber, new PickerHelper.CallbackInterface() {
						@Override
						public void onFinishedNumber(int number) {

							mCurrentGegner.setAttribute(Gegner.GegnerAttributes.tordifferenz, Integer.toString(number));
							mViewHolder.TordifferenzRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.tordifferenz));
						}
					});
				}
			});
		}
	}

	/**
	 * Shared by every GenericTextWatcher created in setListener; onCreate assigns it before they
	 * are built.
	 */
	GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

	/**
	 * Copies the entity into the views; text fields are read by string key and counter labels by
	 * GegnerAttributes, matching the way setListener writes each one.
	 */
	private void loadData() {
		mViewHolder.editEmail.setText(mCurrentGegner.getAttributeByKey("email"));
		mViewHolder.editHausnummer.setText(mCurrentGegner.getAttributeByKey("hausnummer"));
		mViewHolder.editTelefon1.setText(mCurrentGegner.getAttributeByKey("telefon_1"));
		mViewHolder.editStrasse.setText(mCurrentGegner.getAttributeByKey("strasse"));
		mViewHolder.editPlz.setText(mCurrentGegner.getAttributeByKey("plz"));
		mViewHolder.editNachname.setText(mCurrentGegner.getAttributeByKey("name"));
		mViewHolder.editOrt.setText(mCurrentGegner.getAttributeByKey("ort"));

		mViewHolder.detailedMatchtextViewAbwehr.setText(mCurrentGegner.getAttributeByKey("verhalten_abwehr"));
		mViewHolder.detailedMatchtextViewMittelfeld.setText(mCurrentGegner.getAttributeByKey("verhalten_mittelfeld"));
		mViewHolder.detailedMatchtextViewStandards.setText(mCurrentGegner.getAttributeByKey("verhalten_standards"));
		mViewHolder.detailedMatchtextViewSturm.setText(mCurrentGegner.getAttributeByKey("verhalten_sturm"));
		mViewHolder.AnzahlRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.anzahl_spiele));
		mViewHolder.TordifferenzRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.tordifferenz));
		mViewHolder.PunkteRowText.setText(mCurrentGegner.getAttribute(Gegner.GegnerAttributes.punkte));
	}

	/**
	 * Does nothing unless both the opponent and the season are set. Both branches show progress,
	 * wait for the server callback, update the cached season list, dismiss progress and close the
	 * screen.
	 */
	private void save() {
		if (mCurrentGegner != null && mCurrentSeason != null) {
			if (mNewGegner) {
				ProgressManager.sharedInstance().showProgress(this);
				// A new opponent is inserted under the current season's ID.
				mCurrentGegner.insertEntity(mCurrentSeason.getEntityID(), new Entity.PublicEntityInterface() {
					@Override
					public void onInsert(Entity entity) {
						for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
							if (season.getEntityIDInt() == mCurrentSeason.getEntityIDInt()) {
								// The returned entity is added, not mCurrentGegner, so the cached
								// list holds the object that carries the server-assigned ID. A
								// failed insert returns null, which is not cached.
								if (entity != null)
									season.mGegnerList.add((Gegner) entity);
								break;
							}
						}
						ProgressManager.sharedInstance().dismissProgress();
						finish();
					}

					// Left empty; a single insert is handled in onInsert only.
					@Override
					public void onGet(List<Entity> entityList) {
					}

					@Override
					public void onInsertArr(List<Entity> entityList) {
					}
				});
			} else {
				ProgressManager.sharedInstance().showProgress(this);
				// An existing opponent is saved, then its attribute map is handed to the matching
				// cached entry so list screens show the edits.
				mCurrentGegner.save(new Entity.SuccessEntityInterface() {
					@Override
					public void onSuccess(boolean success) {

						for (Season season : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
							if (season.getEntityIDInt() == Utilities.parseInt(mCurrentSeason.getEntityID())) {
								for (Gegner gegner : season.mGegnerList) {
									if (gegner.getEntityIDInt() == mCurrentGegner.getEntityIDInt()) {
										gegner.setEntity(mCurrentGegner.getmEntityMap());
										break;
									}
								}
								break;
							}
						}
						ProgressManager.sharedInstance().dismissProgress();
						finish();
					}
				});
			}
		}
	}

	/**
	 * Looks up every view once and keeps the references for setListener and loadData.
	 */
	private class GegnerViewHolder{
		GegnerViewHolder() {
			deleteButton = (Button)findViewById(R.id.buttonDetailedDeleteButton);

			editNachname = (EditText)findViewById(R.id.editNachname);
			editStrasse = (EditText)findViewById(R.id.editStrasse);
			editHausnummer = (EditText)findViewById(R.id.editHausnummer);
			editPlz = (EditText)findViewById(R.id.editPlz);
			editOrt = (EditText)findViewById(R.id.editOrt);
			editTelefon1 = (EditText)findViewById(R.id.editTelefon1);
			editEmail = (EditText)findViewById(R.id.editEmail);

			detailedMatchtextViewAbwehr = (EditText)findViewById(R.id.detailedMatchtextViewAbwehr);
			detailedMatchtextViewMittelfeld = (EditText)findViewById(R.id.detailedMatchtextViewMittelfeld);
			detailedMatchtextViewStandards = (EditText)findViewById(R.id.detailedMatchtextViewStandards);
			detailedMatchtextViewSturm = (EditText)findViewById(R.id.detailedMatchtextViewSturm);
			AnzahlRowText = (TextView)findViewById(R.id.AnzahlRowText);
			PunkteRowText = (TextView)findViewById(R.id.PunkteRowText);
			TordifferenzRowText = (TextView)findViewById(R.id.TordifferenzRowText);

			AnzahlRow = (TableRow)findViewById(R.id.AnzahlRow);
			PunkteRow = (TableRow)findViewById(R.id.PunkteRow);
			TordifferenzRow = (TableRow)findViewById(R.id.TordifferenzRow);

		}

		EditText editNachname;
		EditText editStrasse;
		EditText editHausnummer;
		EditText editPlz;
		EditText editOrt;
		EditText editTelefon1;
		EditText editEmail;

		TextView PunkteRowText;
		TextView TordifferenzRowText;
		TextView AnzahlRowText;

		EditText detailedMatchtextViewAbwehr;
		EditText detailedMatchtextViewMittelfeld;
		EditText detailedMatchtextViewSturm;
		EditText detailedMatchtextViewStandards;

		TableRow PunkteRow;
		TableRow TordifferenzRow;
		TableRow AnzahlRow;

		Button deleteButton;
	}
}
