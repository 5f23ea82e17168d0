/*
 * Edits a club's name, password and address, either for an existing club passed in as the
 * currentClub extra or for a new one. The stored password is decrypted for display, and each
 * field's text watcher writes edits back into the shared mCurrentClub map. save validates the name
 * and password, encrypts the password, and then inserts a new club or saves the existing one.
 * After an insert, the team screen opens, and any result from it closes this screen with the
 * club-select result code.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Club;
import backyard.de.Entities.Entity;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.DetailedTeamActivity2;
import backyard.de.afcoach.R;

import java.util.HashMap;
import java.util.List;

public class ClubSettingsActivity extends AppCompatActivity {

	/**
	 * The single map that fills the fields, receives every edit through the watchers and is
	 * wrapped in a Club on save; its keys are the field names used in loadData.
	 */
	private HashMap<String, String> mCurrentClub = null;
	/**
	 * True only when no currentClub extra arrived, and this flag is what chooses insert over save.
	 */
	boolean mNewClub = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_club_settings);

		// Toolbar (TitleBar)
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// By Intent
		
		Intent intent = getIntent();
		
		if(intent.hasExtra("currentClub")){
			mCurrentClub = (HashMap<String, String>) intent.getSerializableExtra("currentClub");
			
			AESCrypt AES = new AESCrypt();
	        
	        String sDecryptPassword = "";
	        
	        try {
	        	// If decryption throws, the exception is swallowed and the password keeps its
	        	// initial value before being written back into the map.
	        	sDecryptPassword= AES.decrypt(String.valueOf(mCurrentClub.get("password")).trim());
	        
	        } catch (Throwable e) {
	        } 
	        
	        mCurrentClub.put("password", sDecryptPassword);
		}
		else{
			mCurrentClub = new HashMap<String, String>();
			mNewClub = true;
		}
		
		 // Must be created before loadData, which hands it to each field's watcher; the watcher
		 // stores text under that field's key, so typing in the name field updates the name entry.
		 mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
				
				@Override
				public void onTextChanged(String text, String viewKey) {
					if(mCurrentClub != null){
						mCurrentClub.put(viewKey, text);
					}
					
				}
			};	
		
			loadData();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		
		// The save menu appears only for the holder of an existing club or when creating a new
		// club; an existing club with no idHolder gets no save action.
		if(mCurrentClub.get("idHolder") != null){
			
		if(Utilities.parseInt(mCurrentClub.get("idHolder")) == AccountManager.sharedInstance().getUserId()){
			MenuInflater inflater = new MenuInflater(getApplication());
			inflater.inflate(R.menu.menu_save, menu);
			return true;
		}
		}else{
			if(mNewClub){
				MenuInflater inflater = new MenuInflater(getApplication());
				inflater.inflate(R.menu.menu_save, menu);
			}
		}
		
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Whatever the team screen returns, this screen reports the club-select code and closes,
		// and because that code is non-zero, AddClubSelectActivity closes as well.
		setResult(AddClubSelectActivity.REQUEST_CLUB_SELECT);
	finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		

		case android.R.id.home:

	        finish();
			return true;
			

		case R.id.action_save:
			
			return save();
           
			default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Checks that the name has at least 4 characters and the trimmed password has at least 4,
	 * showing an error dialog and returning false otherwise. For example, a name of abc stops here
	 * and nothing is sent. Passing both checks, the password is encrypted and the club is stored.
	 */
	public boolean save(){

		
		// prüfe ob Name eingetragen wurde
		
		if(mCurrentClub.get("name") == null || mCurrentClub.get("name").length() < 4){
			
			new AlertDialog.Builder( new ContextThemeWrapper(ClubSettingsActivity.this, R.style.MyAlertDialogStyle))
			.setTitle(getText(R.string.Fehler)).setMessage(getText(R.string.vereins_name_muss_mindestens_4_zeichen_haben))
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        }
		    }).show();
			
			return false;
		}
		
		if(mCurrentClub.get("password") == null || mCurrentClub.get("password").trim().length() < 4){
			
			new AlertDialog.Builder( new ContextThemeWrapper(ClubSettingsActivity.this, R.style.MyAlertDialogStyle))
			.setTitle(getText(R.string.Fehler)).setMessage(getText(R.string.passwort_muss_mindestens_4_zeichen_haben))
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        }
		    }).show();
			
			return false;
		}
		
		
		 AESCrypt AES = new AESCrypt();
	        
	        String sDecryptPassword ="";
	        
	        try {
	        	// The map keeps the plain password; only the Club object receives the encrypted
	        	// form through setAttribute.
	        	sDecryptPassword = AES.encrypt2(String.valueOf(mCurrentClub.get("password")).trim());
	        } catch (Throwable e) {
	            return true;
	        } 
			
		
		if(mNewClub){
			
			Club club = new Club(mCurrentClub);
			club.setAttribute(Club.ClubAttributes.password, sDecryptPassword);
			
			
			club.insertEntity(new Entity.PublicEntityInterface() {

				@Override
				public void onInsert(Entity entity) {
					// A non-null entity means the insert succeeded, so its id becomes the
					// account's club id before the team screen starts with startFromClub set to
					// true.
					if (entity != null) {

						AccountManager.sharedInstance().setClubId(entity.getEntityID());

    		Intent intent = new Intent(ClubSettingsActivity.this, DetailedTeamActivity2.class);
    		intent.putExtra("startFromClub", true);
    		startActivityForResult(intent, AddClubSelectActivity.REQUEST_CLUB_SELECT);
					} else {
						// When the insert fails, an error dialog is shown, and its OK button
						// closes this screen.
						AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(ClubSettingsActivity.this, R.style.MyAlertDialogStyle));

						alert.setTitle(getText(R.string.Fehler));
						alert.setMessage("").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ClubSettingsActivity.this.finish();
							}
						});

						AlertDialog alertDialog = alert.create();
						alertDialog.show();

					}
				}

				@Override
				public void onGet(List<Entity> entities) {
					
				}

				@Override
				public void onInsertArr(List<Entity> entities) {
					
				}
			});
			
			
		}
		else{
		
		// An existing club is saved and the screen closes immediately, without waiting for any
		// callback.
		Club club = new Club(mCurrentClub);
		club.setAttribute(Club.ClubAttributes.password, sDecryptPassword);
		club.save();
		
		finish();
		return true;
	}
		return false;
	}
	
	
	GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
	
	
	/**
	 * Fills the six fields from mCurrentClub after attaching their watchers, so setText also
	 * writes each value back into the map. Fields are editable for the club's holder or for a new
	 * club; an existing club without idHolder is read-only.
	 */
	private void loadData(){
		
		boolean bEditable = true;
		
		if(mCurrentClub.get("idHolder") != null){
		if(Utilities.parseInt(mCurrentClub.get("idHolder")) == AccountManager.sharedInstance().getUserId()){
			bEditable = true;
		}else
		bEditable = false;
		}
		
		else if(!mNewClub){
			bEditable = false;
		}
		
		
		EditText v = (EditText) findViewById(R.id.editName);
		v.addTextChangedListener(new GenericTextWatcher("name",mTextWatcherCallback));
		v.setText(mCurrentClub.get("name") != null ? (String) mCurrentClub.get("name") : "");
		v.setEnabled(bEditable);
		
		v = (EditText) findViewById(R.id.editPasswort);
		v.addTextChangedListener(new GenericTextWatcher("password",mTextWatcherCallback));
		v.setText(mCurrentClub.get("password") != null ? (String) mCurrentClub.get("password") : "");
		v.setEnabled(bEditable);
		
		v = (EditText) findViewById(R.id.editStrasse);
		v.addTextChangedListener(new GenericTextWatcher("strasse",mTextWatcherCallback));
		v.setText(mCurrentClub.get("strasse") != null ? (String) mCurrentClub.get("strasse") : "");
		v.setEnabled(bEditable);
		
		v = (EditText) findViewById(R.id.editHausnummer);
		v.addTextChangedListener(new GenericTextWatcher("hausnummer",mTextWatcherCallback));
		v.setText(mCurrentClub.get("hausnummer") != null ? (String) mCurrentClub.get("hausnummer") : "");
		v.setEnabled(bEditable);
		
		v = (EditText) findViewById(R.id.editPlz);
		v.addTextChangedListener(new GenericTextWatcher("plz",mTextWatcherCallback));
		v.setText(mCurrentClub.get("plz") != null ? (String) mCurrentClub.get("plz") : "");
		v.setEnabled(bEditable);
		
		v = (EditText) findViewById(R.id.editOrt);
		v.addTextChangedListener(new GenericTextWatcher("ort",mTextWatcherCallback));
		v.setText(mCurrentClub.get("ort") != null ? (String) mCurrentClub.get("ort") : "");
		v.setEnabled(bEditable);
		
		
	}
}
