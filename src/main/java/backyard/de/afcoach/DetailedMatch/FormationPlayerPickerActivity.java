/*
 * Edits one entry of a match formation. It shows the assigned player and shirt number, lets the
 * user change the number in a picker dialog and choose another player from a filtered list, then
 * returns the edited map to the caller. The entry arrives as a serializable map under
 * "currentFormation", and the dialogs change that map in place. loadData redraws the screen from
 * the map and runs again after each player choice. Saving returns RESULT_OK with the map, while
 * deleting removes the entry through DatabaseHelper and returns RESULT_OK without data.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormationPlayerPickerActivity extends AppCompatActivity {

    /**
     * Holds the player list dialog so its item click listener can dismiss it; it is assigned only
     * when that dialog is shown.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * The formation entry being edited, read here under "idMatchFormations",
     * "VirtualPlayer_idVirtualPlayer" and "nummer"; when it is null, loadData draws nothing.
     */
    private HashMap<String, String> mCurrentFormation =null;
    /**
     * Ids of players already placed in the formation, which the player picker leaves out.
     */
    private ArrayList<String> mAlreadyFormationsList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formation_player_picker);

        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        mCurrentFormation =(HashMap<String, String>)intent.getSerializableExtra("currentFormation");
        // The caller must supply "alreadyFormations", because addAll cannot take the null that
        // getStringArrayListExtra returns for a missing extra.
        mAlreadyFormationsList.addAll(intent.getStringArrayListExtra("alreadyFormations"));
        boolean ableToRemove = intent.getBooleanExtra("ableToRemove", false);
        Button button = (Button)findViewById(R.id.buttonDetailedDeleteButton);
        // Delete is offered only when the account is a trainer and the caller passed ableToRemove
        // as true; in every other case the button is hidden.
        if (AccountManager.sharedInstance().isTrainer() && ableToRemove) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A successful delete finishes with RESULT_OK and no data, which makes the caller
                // reload the formation.
                DatabaseHelper.removeAufstellung(mCurrentFormation.get("idMatchFormations"), AccountManager.sharedInstance().teamIdString(), FormationPlayerPickerActivity.this, new DatabaseHelper.CallbackInterface() {
                    @Override
                    public void onDownloadFinished(Boolean result, List<HashMap<String, String>> list) {
                        // A failed delete leaves the activity open with no result set.
                        if (!result) {
                            return;
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });}
        else
        {
            button.setVisibility(View.GONE);
        }
        loadData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch(item.getItemId())
        {

            // The map has been changed in place by the dialogs, so it already carries any new
            // number and player id.
            case R.id.action_save:

                Intent intent = new Intent();
                intent.putExtra("currentFormation", mCurrentFormation);
                setResult(RESULT_OK, intent);
                finish();

                return true;
            // Up navigation finishes without setResult, so the caller gets the default
            // RESULT_CANCELED and the edits are not returned.
            case android.R.id.home:

                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header and rows from mCurrentFormation and attaches the click listeners for the
     * number and player rows; each later call attaches them again.
     */
    private void loadData()
    {
        if (mCurrentFormation == null)
            return;


        TextView title = (TextView)findViewById(R.id.headerViewTextView);
        TextView detailed = (TextView)findViewById(R.id.headerViewDetailedText);
        SmartImageView imageView = (SmartImageView) findViewById(R.id.headerViewImage);


        HashMap<String,String> matchPlayer = null;
        // The player is looked up only when an id is stored; if none is found, the header and
        // player row keep whatever they showed before.
        if(mCurrentFormation.get("VirtualPlayer_idVirtualPlayer")!=null)
            matchPlayer = AccountManager.sharedInstance().getPlayer(Utilities.parseInt(mCurrentFormation.get("VirtualPlayer_idVirtualPlayer")));

        if (matchPlayer != null)
        {
            // A missing or empty "foto" falls back to the placeholder drawable; otherwise the URL
            // is built from that value through HttpClient.
            if (matchPlayer.get("foto")!=null && !matchPlayer.get("foto").isEmpty())
            {
                imageView.setImageUrl(HttpClient.sharedInstance(FormationPlayerPickerActivity.this).logoUrlForSaisonImage(matchPlayer.get("foto")));

            }
            else
            {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
            }

            title.setText(matchPlayer.get("nachname"));
            detailed.setText(matchPlayer.get("vorname"));
            TextView spielerTextView = (TextView) findViewById(R.id.spielerTextView);
            spielerTextView.setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(mCurrentFormation.get("VirtualPlayer_idVirtualPlayer"))));
        }


        TextView nummer = (TextView) findViewById(R.id.nummer);
        nummer.setText(mCurrentFormation.get("nummer"));

        TableRow nummerRow = (TableRow) findViewById(R.id.nummerRow);

        nummerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog d = new Dialog(FormationPlayerPickerActivity.this);
                d.setTitle(R.string.Select);
                d.setContentView(R.layout.number_picker_dialog);
                Button b1 = (Button) d.findViewById(R.id.button1);
                Button b2 = (Button) d.findViewById(R.id.button2);
                final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
                // Offers numbers 0 to 99, starting from the stored "nummer" parsed to an int.
                np.setMaxValue(99);
                np.setMinValue(0);
                np.setValue(Utilities.parseInt(mCurrentFormation.get("nummer")));
                np.setWrapSelectorWheel(false);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Saves the chosen value as a string, for example 23 becomes "23", and
                        // refreshes only the number row, not the header.
                        int number = np.getValue();
                        mCurrentFormation.put("nummer", Integer.toString(number));

                        TextView nummer = (TextView) findViewById(R.id.nummer);
                        nummer.setText(mCurrentFormation.get("nummer"));

                        d.dismiss();

                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        });

        TableRow spielerRow = (TableRow) findViewById(R.id.spielerRow);
        spielerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(FormationPlayerPickerActivity.this, R.style.MyAlertDialogStyle));

                final ListView lv1 = new ListView(FormationPlayerPickerActivity.this);
                final LinearLayout lila1= new LinearLayout(FormationPlayerPickerActivity.this);


                lila1.setOrientation(LinearLayout.VERTICAL);

                SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                boolean b = prefs.getBoolean("showOnlyAvailablePlayer", false);

                boolean found = false;

                // The list handed to the adapter; the loop below removes from it the entries that
                // fail either filter.
                final List<HashMap<String,String>> playerList = AccountManager.sharedInstance().getPlayerNames();

                // Drop players already placed in the formation and, if requested, unavailable ones
                for (HashMap<String,String> aufstellung: AccountManager.sharedInstance().getPlayerNames())
                {

                    found = false;

                    for (String id: mAlreadyFormationsList)
                    {

                        // Ids are compared as parsed integers. For example, with alreadyFormations
                        // ["3","7"], the player whose idVirtualPlayer is "7" is removed and skips
                        // the availability check.
                        if (Utilities.parseInt(aufstellung.get("idVirtualPlayer")) == Utilities.parseInt(id))
                        {
                            playerList.remove(aufstellung);
                            found = true;
                            break;
                        }
                    }


                    if (found == true)
                        continue;

                    // The "showOnlyAvailablePlayer" preference defaults to false; when it is set,
                    // players for whom VirtualPlayer.isAvailable returns false are removed as
                    // well.
                    if (b)
                    {
                        if(!VirtualPlayer.isAvailable(aufstellung))
                            playerList.remove(aufstellung);
                    }

                }

                lila1.addView(lv1);
                builder.setView(lila1);
                lv1.setAdapter(new CustomAlertAdapter(FormationPlayerPickerActivity.this, playerList));

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes playerList, the same filtered list given to the
                        // adapter, so the clicked row maps to the right player.
                        HashMap<String, String> child = playerList.get(i);
                        mCurrentFormation.put("VirtualPlayer_idVirtualPlayer", child.get("idVirtualPlayer"));
                        // Only a positive standard_nummer replaces the number. For example, "10"
                        // sets "nummer" to "10", while "0" or an empty value keeps the current
                        // number.
                        if (child.get("standard_nummer") != null && !child.get("standard_nummer").isEmpty())
                        {
                            if (Utilities.parseInt(child.get("standard_nummer"))>0)
                            {
                                mCurrentFormation.put("nummer", child.get("standard_nummer"));
                            }
                        }

                        // loadData runs after dismiss so the header and player row show the newly
                        // chosen player from the updated map.
                        mAlertDialog.dismiss();

                        loadData();
                    }
                });

                builder.setTitle(getString(R.string.Waehlen));
                builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Stored so the item click listener above can close this same dialog after a
                // choice.
                mAlertDialog = builder.show();
            }
        });

    }
}
