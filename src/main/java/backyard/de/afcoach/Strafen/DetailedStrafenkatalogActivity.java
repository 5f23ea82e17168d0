/*
 * Shows one penalty catalogue entry taken from the intent, and lets users who are trainers or hold
 * penalty rights change its kind, reason, and money amount or penalty text, save it from the menu,
 * or delete it. Text edits reach the entry through three GenericTextWatcher objects that share one
 * callback, each carrying the attribute key it writes under. loadData binds every view from the
 * entry and runs again whenever the switch or the kind picker changes an attribute, so the
 * watchers and listeners have to tolerate being attached repeatedly. Save and delete act on that
 * same in-memory entry.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Strafenkatalog;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailedStrafenkatalogActivity extends AppCompatActivity {

	/**
	 * Entry being shown; the watchers, listeners and menu actions all read from or write into this
	 * one object.
	 */
	private Strafenkatalog mCurrentStrafenkatalog = null;
	
	/**
	 * Kept in a field so the picker's item click listener can dismiss the very dialog that
	 * contains the list.
	 */
	private AlertDialog mAlertDialog = null;
	private GenericTextWatcher mGeldstrafeTextWatcher;
	private GenericTextWatcher mStrafeTextWatcher;
	private GenericTextWatcher mGrundTextWatcher;
	/**
	 * Shared by all three watchers; the key each watcher was built with decides which attribute
	 * setAttributeByKey updates.
	 */
	private GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_strafenkatalog);

        //setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        
        // Both the add path and the row click in StrafenkatalogActivity put a Strafenkatalog under
        // this same extra name.
        mCurrentStrafenkatalog = (Strafenkatalog) getIntent().getSerializableExtra("currentStrafenkatalog");
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
			
			@Override
			public void onTextChanged(String currentText, String key) {
				if (mCurrentStrafenkatalog != null)
					mCurrentStrafenkatalog.setAttributeByKey(key, currentText);
			}
		};
        // The keys are attribute names: typing "20" into the money field while it carries this
        // watcher calls setAttributeByKey("geldstrafe", "20").
        mGeldstrafeTextWatcher = new GenericTextWatcher("geldstrafe", mTextWatcherCallback);
        mStrafeTextWatcher = new GenericTextWatcher("strafe", mTextWatcherCallback);
        mGrundTextWatcher = new GenericTextWatcher("grund", mTextWatcherCallback);
        
        // The watchers must exist before this call, because loadData attaches them to the fields.
        loadData();
        
        Button deleteButton = (Button) findViewById(R.id.buttonDetailedDeleteButton);
        // Same permission test as the editable flag in loadData and the menu check, so the delete
        // button, editing and saving are offered to the same users.
        if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    final ProgressDialog dialogProgress;
                    
                    dialogProgress = ProgressDialog.show(DetailedStrafenkatalogActivity.this, "", "Loading...", true);
                    
                    // remove takes no callback here, so the screen closes on a fixed 2000 ms timer
                    // rather than on a result.
                    mCurrentStrafenkatalog.remove();
                    
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        
                        @Override
                        public void run() {
                            dialogProgress.dismiss();
                            finish();
                            // Cancelling after the single run ends the timer's background thread.
                            t.cancel();
                        }
                    }, 2000);
                    
                }
            });
        }
        else {
            deleteButton.setVisibility(View.GONE);
        }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
    		// Only editors get the save menu; returning true still shows an options menu, which is
    		// empty for everyone else.
    		MenuInflater mi = new MenuInflater(getApplication());
            mi.inflate(R.menu.menu_detailed_strafenkatalog, menu);
    	}
    	
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
	    	// Up closes without calling save, so edits held only in mCurrentStrafenkatalog are not
	    	// saved by this path.
	    	finish();
	    	return true;

		case R.id.action_save:
	    	// save has no callback here, so the toast appears straight after the call and does not
	    	// wait for a result.
	    	mCurrentStrafenkatalog.save();

			Toast.makeText(DetailedStrafenkatalogActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
	    	return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Rebinds all fields from mCurrentStrafenkatalog and re-attaches the watchers and listeners;
	 * it is called again after each switch toggle or kind choice.
	 */
	private void loadData()
	{
		final boolean editable = (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) ? true : false;	

		TextView artTextView = (TextView)findViewById(R.id.artRowTextView);
		EditText geldstrafeEditText = (EditText)findViewById(R.id.editStrafe);
		geldstrafeEditText.setEnabled(editable);
		EditText reasonEditText = (EditText)findViewById(R.id.textViewReason);
		// The same "grund" watcher is detached before it is added, so it is on the field once.
		reasonEditText.removeTextChangedListener(mGrundTextWatcher);
		reasonEditText.addTextChangedListener(mGrundTextWatcher);
		reasonEditText.setEnabled(editable);
		Switch geldstrafeSwitch = (Switch) findViewById(R.id.switchGeldstrafe);
		geldstrafeSwitch.setEnabled(editable);
		
		// art is stored as text; it is parsed to an int and turned into a label by
		// getStrafenString, using the same 0 to 2 indices the picker below offers.
		artTextView.setText(Utilities.sharedInstance().getStrafenString(Utilities.parseInt(mCurrentStrafenkatalog.getAttribute(Strafenkatalog.StrafenkatalogAttributes.art)), DetailedStrafenkatalogActivity.this));
		// The grund watcher is already attached, so this setText sends the loaded reason back
		// through setAttributeByKey with an unchanged value.
		reasonEditText.setText(mCurrentStrafenkatalog.getAttribute(Strafenkatalog.StrafenkatalogAttributes.grund));
		// isGeldstrafe "1" selects money mode: with geldstrafe "10", the field shows 10 with a
		// numeric keyboard and the switch is on. Any other value shows the strafe text with a text
		// keyboard.
		if (Utilities.parseInt(mCurrentStrafenkatalog.getAttribute(Strafenkatalog.StrafenkatalogAttributes.isGeldstrafe)) == 1){
			// detach the other watcher first so the new text is not stored under the wrong key;
			// each watcher is on the field once, so it is detached before it is added again
			geldstrafeEditText.removeTextChangedListener(mStrafeTextWatcher);
			geldstrafeEditText.removeTextChangedListener(mGeldstrafeTextWatcher);
			geldstrafeEditText.setText(mCurrentStrafenkatalog.getAttribute(Strafenkatalog.StrafenkatalogAttributes.geldstrafe));
			geldstrafeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			geldstrafeEditText.addTextChangedListener(mGeldstrafeTextWatcher);
	        // setChecked calls the change listener only if the state actually changes. On the
	        // first call no listener is attached yet, and on reloads the switch already matches
	        // isGeldstrafe, so this does not loop back into loadData.
	        geldstrafeSwitch.setChecked(true);
		}
		else {
			geldstrafeEditText.removeTextChangedListener(mGeldstrafeTextWatcher);
			geldstrafeEditText.removeTextChangedListener(mStrafeTextWatcher);
			geldstrafeEditText.setText(mCurrentStrafenkatalog.getAttribute(Strafenkatalog.StrafenkatalogAttributes.strafe));
			geldstrafeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			geldstrafeEditText.addTextChangedListener(mStrafeTextWatcher);
	        geldstrafeSwitch.setChecked(false);
		}
		
        // Each call replaces the previous switch and row listeners instead of adding more;
        // non-editors get neither listener.
        if (editable) {
        	geldstrafeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the flag is flipped; geldstrafe and strafe both keep their values, and
					// loadData then swaps which of them the field shows and edits.
					mCurrentStrafenkatalog.setAttribute(Strafenkatalog.StrafenkatalogAttributes.isGeldstrafe, Integer.toString(isChecked? 1:0));
					loadData();
				}
			});
        	
        	TableRow artRow = (TableRow)findViewById(R.id.artRow);
        	artRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DetailedStrafenkatalogActivity.this, R.style.MyAlertDialogStyle));
			        ListView modeList = new ListView(DetailedStrafenkatalogActivity.this);
			        LinearLayout ll = new LinearLayout(DetailedStrafenkatalogActivity.this);
			        ll.setOrientation(LinearLayout.VERTICAL);
			        
			        List<HashMap<String, String> > entityArray = new ArrayList<HashMap<String, String> >();
			        // Loop through each item
			        for (int i = 0; i < 3; i++) {
			        	HashMap<String, String> map = new HashMap<String, String>();
			        	
			        	map.put("name", Utilities.sharedInstance().getStrafenString(i, DetailedStrafenkatalogActivity.this));
			        	entityArray.add(map);
			        }
			                
			        ll.addView(modeList);
			        builder.setView(ll);

			        CustomAlertAdapter alertAdapter = new CustomAlertAdapter(DetailedStrafenkatalogActivity.this, entityArray);
			        modeList.setAdapter(alertAdapter);
			        
			        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
							// Because the list was filled in kind order, choosing the second row
							// stores art "1".
							mCurrentStrafenkatalog.setAttribute(Strafenkatalog.StrafenkatalogAttributes.art, Integer.toString(position));
							loadData();
					        // mAlertDialog has already been set at the show call below, since the
					        // user can only click after the dialog is displayed.
					        mAlertDialog.dismiss();
						}
					};
			                
			        modeList.setOnItemClickListener(itemClickListener);
			        
			        builder.setTitle(DetailedStrafenkatalogActivity.this.getString(R.string.Waehlen));
			        builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
			            @Override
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
