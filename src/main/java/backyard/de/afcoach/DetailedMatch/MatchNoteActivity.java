/*
 * Shows one match note for viewing or editing and hands the edited map back to the screen that
 * started it. The note arrives as a serializable string map in the intent. Edits from the text
 * field and the minute picker are written straight into that same map, and the save action returns
 * the map as the activity result, flagged again as new if it came in as new. Trainers can edit the
 * text, pick the minute and delete an existing note; for everyone else the field is disabled, the
 * minute row is not clickable and delete is hidden. A successful delete finishes with only a
 * reload flag.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.HashMap;
import java.util.List;

public class MatchNoteActivity extends AppCompatActivity {
    /**
     * Note being edited, keyed by names such as "note", "spielminute" and "idMatchNotes". It is
     * null when the caller passed none; then nothing is filled in and save returns null.
     */
    private HashMap<String, String> mCurrentNote = null;
    /**
     * True whenever the intent carries an "isNew" extra, whatever its value. It hides delete and
     * is echoed back in the save result.
     */
    private boolean mIsNew = false;

    /**
     * Führt Code beim Erstellen der Activity aus. Bindet das UI und stellt die Daten dar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_note);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // menu button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        mCurrentNote = (HashMap<String, String>) intent.getSerializableExtra("currentNote");
        if (intent.hasExtra("isNew")) {
            mIsNew = true;
        }


        Button deleteButton = findViewById(R.id.buttonDetailedDeleteButton);

        // Deleting needs trainer rights and an existing note, since a new note has no stored
        // "idMatchNotes" to remove.
        if (AccountManager.sharedInstance().isTrainer() && mIsNew == false) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatabaseHelper.removeNote(mCurrentNote.get("idMatchNotes"), AccountManager.sharedInstance().teamIdString(), MatchNoteActivity.this, new DatabaseHelper.CallbackInterface() {
                        @Override
                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {
                            // On failure or a null result the screen stays open and no result is
                            // set.
                            if (!Boolean.TRUE.equals(success)) {
                                return;
                            }
                            Intent intent = new Intent();
                            // The caller gets only a reload flag here, not the note, because the
                            // note was removed.
                            intent.putExtra("reload", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }


        // Must be assigned before loadData runs, because loadData hands this callback to the text
        // watcher. The null check covers the case where no note was passed.
        this.mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String text, String key) {
                if (mCurrentNote != null) {
                    mCurrentNote.put(key, text);
                }
            }
        };

        loadData();
    }

    /**
     * Erstellt aus einer Ressourcendatei das Optionsmenüi.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save menu; its action_save item is handled in onOptionsItemSelected.
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Führt Code aus, wenn eines der Optionsmenüi ausgewählt wurde.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int itemID = item.getItemId();
        switch (itemID) {
            case android.R.id.home:
                // Up navigation finishes without setting a result, so edits made in place are not
                // handed back.
                this.finish();
                return true;
            case R.id.action_save:
                Intent intent = new Intent();
                // This is the same map the watcher and the picker changed in place, so the caller
                // receives every edit.
                intent.putExtra("currentNote", mCurrentNote);
                if (mIsNew == true) {
                    intent.putExtra("isNew", true);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Stellt die Daten der Notiz dar.
     */
    private void loadData() {
        if (mCurrentNote == null) {
            return;
        }

        boolean isTrainer = AccountManager.sharedInstance().isTrainer();


        EditText editNote = (EditText)findViewById(R.id.editNotiz);
        // Text edits are stored in the note under the key "note" through the shared callback.
        editNote.addTextChangedListener(new GenericTextWatcher("note", this.mTextWatcherCallback));
        editNote.setText(mCurrentNote.get("note"));
        editNote.setEnabled(isTrainer);

        String minuteString = mCurrentNote.get("spielminute");

        TableRow nummerRow = (TableRow)findViewById(R.id.nummerRow);

        TextView textSpielminute = findViewById(R.id.spielminute);
        textSpielminute.setText(minuteString);

        // Only trainers get the minute picker; others see the minute as plain text.
        if (isTrainer == true) {
            nummerRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(MatchNoteActivity.this);
                    dialog.setTitle(R.string.Select);
                    dialog.setContentView(R.layout.number_picker_dialog);

                    Button btnSelect = (Button)dialog.findViewById(R.id.button1);
                    Button btnCancel = (Button)dialog.findViewById(R.id.button2);

                    final NumberPicker numberPicker = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
                    // Minutes are limited to 0 to 120, and wrapping is off, so scrolling stops at
                    // the ends instead of jumping from 120 back to 0.
                    numberPicker.setMaxValue(120);
                    numberPicker.setMinValue(0);
                    // The stored minute string seeds the picker; for example "45" starts it at 45.
                    numberPicker.setValue(Utilities.parseInt(mCurrentNote.get("spielminute")));
                    numberPicker.setWrapSelectorWheel(false);

                    btnSelect.setOnClickListener(new View.OnClickListener()  {
                        @Override
                        public void onClick(View v) {
                            int value = numberPicker.getValue();
                            // Stored back as a string; for example picking 67 puts "67" into the
                            // note and then shows it in the row.
                            mCurrentNote.put("spielminute", Integer.toString(value));
                            TextView textSpielminute = findViewById(R.id.spielminute);
                            textSpielminute.setText(mCurrentNote.get("spielminute"));

                            dialog.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the dialog and leaves the note unchanged.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    // Callback when Text in the EditText is changed
    GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;
}
