/*
 * Screen for editing one match's line-up, where each player can be placed on the field, on the
 * bench or left in the squad. The screen gets the match from its launch intent. loadData() splits
 * the match's formation entries into field slots with a player, empty field slots and bench
 * entries, collects the team's players who are in no entry, and computes row offsets.
 * FormationListAdapter shows these lists as one list with three sections, each under a header row,
 * and uses those offsets to map a row index to a list and an index in it. Every button handler
 * saves or inserts or deletes an entry, then calls loadData() to rebuild the lists and offsets.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.Matches;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MatchFormationWizard extends AppCompatActivity
{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * Match being edited. Its mMatchFormationsList is the only source loadData() reads, and insert
     * and remove callbacks change that list directly so the next reload sees the change.
     */
    private Matches mCurrentMatchObject;

    /**
     * Entries whose position is below the match's field-player count and that have a player id;
     * sorted in loadData().
     */
    private List<MatchFormations> mAufstellungList  = new ArrayList<>();
    /**
     * Entries at or above the field-player count that have a player id; sorted in loadData().
     */
    private List<MatchFormations> mReserveList      = new ArrayList<>();

    /**
     * Team players who appear in no formation entry, optionally limited to available players.
     */
    private List<VirtualPlayer> mTeamList           = new ArrayList<>();
    /**
     * Field slots with no player. The move-to-field handlers fill only the first one, and the move
     * buttons are enabled only while this list is non-empty.
     */
    private List<MatchFormations> mUnusedList       = new ArrayList<>();

    /**
     * Row index of the first field row. loadData() sets it to 1 because row 0 is the first header.
     */
    private int mOffsetFormation;
    /**
     * Row index of the first bench row. The bench header sits at mOffsetReserve - 1.
     */
    private int mOffsetReserve;
    /**
     * Row index of the first team row. The team header sits at mOffsetTeam - 1.
     */
    private int mOffsetTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Placeholders only. loadData() at the end of onCreate sets the real offsets before the
        // first layout pass reads them.
        mOffsetFormation    = 0;
        mOffsetReserve      = 0;
        mOffsetTeam         = 0;

        setContentView(R.layout.activity_match_formation_wizard);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        // Turns on the toolbar's up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView   = (RecyclerView) findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Changes to the data do not change the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        mRecyclerView.setHasFixedSize(true);

        // The adapter keeps no copy of the data and reads the activity's lists and offsets
        // directly. Any change to those lists must be followed by notifyDataSetChanged, and
        // loadData() does that.
        mAdapter    = new FormationListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        Intent incomingIntent   = getIntent();
        // loadData() reads mCurrentMatchObject's formation list straight away, so this screen
        // depends on the caller supplying the "currentMatch" extra.
        if(incomingIntent.hasExtra("currentMatch"))
        {
            mCurrentMatchObject = (Matches)incomingIntent.getSerializableExtra("currentMatch");
        }

        // Builds the lists and offsets once before the first display. Later rebuilds come from the
        // button handlers.
        loadData();
    }

    @Override
    public void onBackPressed()
    {
        // Back and the up arrow both finish with RESULT_OK and an empty intent. Every edit has
        // already been saved by its handler, so there is nothing to hand back.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up arrow from the action bar, enabled in onCreate.
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds all four lists and the three offsets from scratch from the match's formation list
     * and the shared team, then refreshes the adapter. Every handler that changes data calls it
     * afterwards.
     */
    private void loadData()
    {
        // Clearing first lets repeated calls rebuild the lists without collecting duplicates.
        mAufstellungList.clear();
        mReserveList.clear();
        mTeamList.clear();
        mUnusedList.clear();

        // *********************************************************************************************
        // Generiere Listen für Aufstellung & Reserve

        for(MatchFormations formation : mCurrentMatchObject.mMatchFormationsList)
        {
            // Position decides the section. With anzahlFeldspieler = 11, positions 0 to 10 are
            // field slots and 11 and up are the bench. A field slot with no player id goes to
            // mUnusedList. A bench entry with no player id is not put in any list, so it is not
            // shown.
            if(Utilities.parseInt(formation.getAttributeByKey("position")) < Utilities.parseInt(mCurrentMatchObject.getAttributeByKey("anzahlFeldspieler")))
            {
                if(formation.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer) != null)
                {
                    mAufstellungList.add(formation);
                }
                else
                {
                    mUnusedList.add(formation);
                }
            }
            else
            {
                if(formation.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer) != null)
                {
                    mReserveList.add(formation);
                }
            }
        }

        // *********************************************************************************************
        // Generiere Liste des trainierbaren Teams

        boolean rule_active = false;
        // The "showOnlyAvailablePlayer" setting is read again on every reload, so a changed
        // setting takes effect on the next rebuild.
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        boolean showOnlyAvailablePlayer     = sharedpreferences.getBoolean("showOnlyAvailablePlayer", false);

        // A player belongs in the team section only if no formation entry, on the field or on the
        // bench, refers to their id.
        for(VirtualPlayer player : AccountManager.sharedInstance().mTeamObject.mPlayerList)
        {
            rule_active = false;

            // Compares the player's id with every entry's parsed player id and stops at the first
            // match. Entries without a player id are skipped.
            for(MatchFormations formation : mCurrentMatchObject.mMatchFormationsList)
            {
                if(formation.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer) != null)
                {
                    if(player.getEntityIDInt() == Utilities.parseInt(formation.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer)))
                    {
                        rule_active = true;
                        break;
                    }
                }
            }

            if(!rule_active)
            {
                // The two branches together add the player when the filter is off, or when the
                // filter is on and the player is available.
                if(showOnlyAvailablePlayer && player.isAvailable())
                {
                    mTeamList.add(player);
                }
                else if(!showOnlyAvailablePlayer)
                {
                    mTeamList.add(player);
                }
            }
        }

        // Ordering follows MatchFormations' own compareTo. Both lists are sorted before the
        // offsets are derived, and the offsets depend only on the list sizes.
        Collections.sort(mAufstellungList);
        Collections.sort(mReserveList);

        // Layout: header at 0, A field rows, bench header, R bench rows, team header, then T team
        // rows. Example with A = 3 and R = 2: field rows 1 to 3, bench header 4, mOffsetReserve 5,
        // bench rows 5 and 6, team header 7, mOffsetTeam 8.
        mOffsetFormation    = 1;
        mOffsetReserve      = 1 + mAufstellungList.size() + 1;
        mOffsetTeam         = mOffsetReserve + mReserveList.size() + 1;

        // Everything is invalidated at once, because a single move can change the sizes of all
        // sections.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for a new jersey number for one entry. It is used from both field and bench rows, and
     * it saves and reloads only when the value changes.
     */
    private void showInputDialog(MatchFormations aufstellungsObj)
    {
        LayoutInflater li       = LayoutInflater.from(this);
        View promptsView        = li.inflate(R.layout.edittext_dialog, null);
        // Wraps the activity in MyAlertDialogStyle so the dialog uses that theme.
        AlertDialog.Builder ab  = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));

        ab.setView(promptsView);

        final EditText editText = (EditText) promptsView.findViewById(R.id.edittext);

        // Not cancelable, so back or a tap outside cannot close it. Only the two buttons end the
        // dialog.
        ab.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                String entry = editText.getText().toString();

                                // Accepts only a non-empty entry that Utilities.isInt approves.
                                // Anything else closes the dialog and changes nothing.
                                if((!entry.isEmpty()) && Utilities.isInt(entry))
                                {
                                    // Entering the current number again skips the save and the
                                    // reload.
                                    if(!entry.equals(aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.nummer)))
                                    {
                                        aufstellungsObj.setAttribute(MatchFormations.MatchFormationsAttributes.nummer, entry);
                                        aufstellungsObj.save();

                                        // The new number appears only after this rebuild rebinds
                                        // the rows.
                                        loadData();
                                    }
                                }
                                else
                                {
                                    // Invalid input just closes the dialog, with no message to the
                                    // user.
                                    dialog.cancel();
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.Abbrechen),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }
                );

        ab.create().show();
    }

    // ************************************************************************************************

    private class FormationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * View types, one per header and one per section. The three headers share one layout, and
         * the three entry types share another.
         */
        static final  int TYPE_HEADER_1             = 0;
        static final  int TYPE_FORMATION            = 1;
        static final  int TYPE_HEADER_2             = 2;
        static final  int TYPE_RESERVE              = 3;
        static final  int TYPE_HEADER_3             = 4;
        static final  int TYPE_TEAM                 = 5;

        public FormationListAdapter()
        {

        }

        @Override
        public int getItemViewType(int position)
        {
            // Maps a row index to its type with the offsets from loadData(). Continuing the
            // example A = 3, R = 2: row 4 is TYPE_HEADER_2, rows 5 and 6 are TYPE_RESERVE, row 7
            // is TYPE_HEADER_3, and row 8 and later are TYPE_TEAM.
            if (position == 0)
            {
                return TYPE_HEADER_1;
            }
            else
            {
                // Rows 1 to A are field rows. This matches mOffsetFormation being 1.
                if (position <= mAufstellungList.size())
                {
                    return TYPE_FORMATION;
                }
                else
                {
                    if(position == (mOffsetReserve-1))
                    {
                        return TYPE_HEADER_2;
                    }
                    else
                    {
                        // Bench rows lie from mOffsetReserve up to the team header, which is
                        // excluded.
                        if((position >= mOffsetReserve) && (position < (mOffsetTeam-1)))
                        {
                            return TYPE_RESERVE;
                        }
                        else if(position == (mOffsetTeam-1))
                        {
                            return TYPE_HEADER_3;
                        }
                        else
                        {
                            // Every row after the team header is a team player row.
                            return TYPE_TEAM;
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // Sum of the three list sizes plus the three headers. With A = 3, R = 2 and T = 4 this
            // gives 12 rows, the last being index 11 = mOffsetTeam + 3.
            return (mAufstellungList.size()+ mReserveList.size() + mTeamList.size() + 3);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;

            // Header types inflate simple_list_item_1, whose root is a TextView. onBindViewHolder
            // relies on this when it casts itemView to TextView for header rows.
            switch (viewType)
            {
                case TYPE_HEADER_1:
                    view    = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;

                case TYPE_FORMATION:
                    view    = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_formation_wizard, parent, false);
                    break;

                case TYPE_RESERVE:
                    view    = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_formation_wizard, parent, false);
                    break;

                case TYPE_HEADER_2:
                    view    = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;

                case TYPE_TEAM:
                    view    = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_formation_wizard, parent, false);
                    break;

                case TYPE_HEADER_3:
                    view    = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;

                default:
                    view    = null;
                    break;
            }

            final View finalView = view;

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created just
            // to wrap the inflated view.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(finalView)
            {
            };

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            View listItem   = holder.itemView;

            // Binds row by row, using the same index ranges as getItemViewType. Each branch finds
            // its buttons again and sets new listeners, because recycled views keep those from the
            // row they showed before.
            if(position == 0)
            {
                String headerText = getString(R.string.Kader);
                ((TextView)listItem).setText(headerText);
                ((TextView)listItem).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
            }
            else
            {
                if(position <= mAufstellungList.size())
                {
                    // Subtracting mOffsetFormation (1) turns row 1 into index 0 of
                    // mAufstellungList.
                    int offset_position = position - mOffsetFormation;
                    final MatchFormations aufstellungsObj   = mAufstellungList.get(offset_position);
                    String spielername                      = null;

                    // Prefers the team's current name for the player id. If there is no id or the
                    // lookup returns null, the entry's stored "spielername" is shown instead.
                    if(aufstellungsObj.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null)
                    {
                        spielername   = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(aufstellungsObj.getAttributeByKey("VirtualPlayer_idVirtualPlayer")));
                    }

                    if(spielername == null)
                    {
                        spielername = aufstellungsObj.getAttributeByKey("spielername");
                    }

                    TextView txt_player_name= (TextView)listItem.findViewById(R.id.textTitle);
                    Button btn_reserve      = (Button)listItem.findViewById(R.id.buttonReserve);
                    Button btn_team         = (Button)listItem.findViewById(R.id.buttonFormation);
                    Button btn_nummer       = (Button)listItem.findViewById(R.id.buttonNummer);

                    txt_player_name.setText(spielername);
                    // Handlers read the entry back from the view's tag at click time, so each one
                    // acts on whatever entry was bound last.
                    btn_nummer.setTag(aufstellungsObj);
                    btn_nummer.setText(aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.nummer));
                    btn_nummer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MatchFormations aufstellungsObj = (MatchFormations) v.getTag();

                            showInputDialog(aufstellungsObj);
                        }
                    });

                    // On a field row the formation button is enabled and drawn in the control
                    // colour. It takes the player off this slot.
                    btn_team.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                    btn_team.setEnabled(true);
                    btn_team.setTag(aufstellungsObj);
                    btn_team.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MatchFormations aufstellungsObj = (MatchFormations)v.getTag();

                            // Writes the literal string "NULL" into the player id and saves. The
                            // reload then sorts the entry again based on what its attributes now
                            // hold.
                            aufstellungsObj.setAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer, "NULL");
                            aufstellungsObj.save();

                            loadData();
                        }
                    });

                    // Moves this field player to the bench. The existing entry is moved to a free
                    // bench position, and a new entry without a player is inserted at its old
                    // field position.
                    btn_reserve.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                    btn_reserve.setEnabled(true);
                    btn_reserve.setTag(aufstellungsObj);
                    btn_reserve.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The reserve move starts from the field-player count and rises past the
                            // highest reserve position found. Example: with 11 field players and
                            // reserves at 11 and 12, max_position becomes 13. With no reserves it
                            // stays 11.
                            int max_position    = Utilities.parseInt(mCurrentMatchObject.getAttribute(Matches.MatchesAttributes.anzahlFeldspieler));

                            MatchFormations aufstellungsObj = (MatchFormations) v.getTag();

                            /*
                             * update formation position & number
                             */
                            for (MatchFormations formation : mReserveList)
                            {
                                if (Utilities.parseInt(formation.getAttribute(MatchFormations.MatchFormationsAttributes.position)) >= max_position)
                                {
                                    max_position = Utilities.parseInt(formation.getAttribute(MatchFormations.MatchFormationsAttributes.position)) + 1;
                                }
                            }

                            // The new entry takes the old position and number but no player id, so
                            // after the reload it shows up in mUnusedList as an empty field slot.
                            HashMap<String,String> attributes   = new HashMap<>();
                            attributes.put("position", aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.position));
                            attributes.put("nummer", aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.nummer));
                            attributes.put("x", "100");
                            attributes.put("y", "100");

                            final MatchFormations reserveObj   = new MatchFormations(attributes);
                            // Links the new entry to this match before the insert.
                            reserveObj.mMatch                  = mCurrentMatchObject;

                            // The original entry keeps its player and is saved at the new bench
                            // position.
                            aufstellungsObj.setAttribute(MatchFormations.MatchFormationsAttributes.position, Integer.toString(max_position));
                            aufstellungsObj.save();

                            // The list is rebuilt only when onInsert runs. The bench move saved
                            // above is not refreshed on screen until then.
                            reserveObj.insertEntity(new Entity.PublicEntityInterface()
                            {
                                @Override
                                public void onGet(List<Entity> resultArr)
                                {

                                }

                                @Override
                                public void onInsert(Entity entity)
                                {
                                    // Adding the inserted entry to the match keeps the local list
                                    // in step with the stored data before rebuilding.
                                    mCurrentMatchObject.mMatchFormationsList.add((MatchFormations)entity);
                                    loadData();
                                }

                                @Override
                                public void onInsertArr(List<Entity> resultArr)
                                {

                                }
                            });
                        }
                    });
                }
                else
                {
                    // Bench header row at mOffsetReserve - 1.
                    if(position == (mOffsetReserve-1))
                    {
                        String headerText = getString(R.string.Reservebank);
                        ((TextView)listItem).setText(headerText);
                        ((TextView)listItem).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                    }
                    else
                    {
                        if((position >= mOffsetReserve) && (position < (mOffsetTeam-1)))
                        {
                            // Example with mOffsetReserve = 5: row 5 maps to index 0 and row 6 to
                            // index 1 of mReserveList.
                            int offset_position                     = position - mOffsetReserve;
                            final MatchFormations reserveObj        = mReserveList.get(offset_position);
                            String spielername                      = null;

                            // Same name lookup as on field rows: the team name first, then the
                            // stored "spielername".
                            if(reserveObj.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null)
                            {
                                spielername   = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(reserveObj.getAttributeByKey("VirtualPlayer_idVirtualPlayer")));
                            }

                            if (spielername == null)
                            {
                                spielername = reserveObj.getAttributeByKey("spielername");
                            }

                            TextView txt_player_name= (TextView)listItem.findViewById(R.id.textTitle);
                            Button btn_reserve      = (Button)listItem.findViewById(R.id.buttonReserve);
                            Button btn_team         = (Button)listItem.findViewById(R.id.buttonFormation);
                            Button btn_nummer       = (Button)listItem.findViewById(R.id.buttonNummer);

                            txt_player_name.setText(spielername);
                            btn_nummer.setTag(reserveObj);
                            btn_nummer.setText(reserveObj.getAttribute(MatchFormations.MatchFormationsAttributes.nummer));
                            btn_nummer.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    MatchFormations reserveObj = (MatchFormations) v.getTag();

                                    showInputDialog(reserveObj);
                                }
                            });

                            // On a bench row the formation button moves the player onto the field,
                            // which needs a free field slot.
                            btn_team.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                            btn_team.setTag(reserveObj);
                            // With no empty field slot the button is disabled and greyed out
                            // below.
                            if(mUnusedList.size() > 0)
                            {
                                btn_team.setEnabled(true);
                                btn_team.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        MatchFormations aufstellungsObj = (MatchFormations)v.getTag();

                                        // The reserve row is deleted on the server first. Only
                                        // when that succeeds is its player copied to the field
                                        // slot and the local list updated.
                                        DatabaseHelper.removeAufstellung(aufstellungsObj.getEntityID(), AccountManager.sharedInstance().teamIdString(), MatchFormationWizard.this, new DatabaseHelper.CallbackInterface()
                                        {
                                            @Override
                                            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultArr)
                                            {
                                                if(Boolean.TRUE.equals(success))
                                                {
                                                    // The loop ends after its first pass, so only the
                                                    // first empty slot takes the player. The slot's own
                                                    // position is kept.
                                                    for (final MatchFormations unused_player : mUnusedList)
                                                    {
                                                        // The bench entry's number goes with the player to
                                                        // the field slot.
                                                        unused_player.setAttribute(MatchFormations.MatchFormationsAttributes.nummer, aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.nummer));
                                                        unused_player.setAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer, aufstellungsObj.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer));
                                                        unused_player.save();

                                                        break;
                                                    }

                                                    // The deleted bench entry is also dropped from the
                                                    // local formation list so the reload no longer shows
                                                    // it.
                                                    MatchFormationWizard.this.mCurrentMatchObject.mMatchFormationsList.remove(aufstellungsObj);
                                                }

                                                // Rebuilds even when the delete failed, and a null
                                                // success counts as failure.
                                                loadData();
                                            }
                                        });
                                    }
                                });
                            }
                            else
                            {
                                // Disabled state. The grey colour shows that the button cannot be
                                // used while no field slot is empty.
                                btn_team.setEnabled(false);
                                btn_team.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                            }

                            // On bench rows the bench button is enabled and drawn in the control
                            // colour. It removes the entry from the bench.
                            btn_reserve.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                            btn_reserve.setEnabled(true);
                            btn_reserve.setTag(reserveObj);
                            btn_reserve.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    MatchFormations aufstellungsObj = (MatchFormations) v.getTag();
                                    // Deletes the bench entry. The player has no entry left
                                    // afterwards, so the reload puts them back in the team
                                    // section.
                                    DatabaseHelper.removeAufstellung(aufstellungsObj.getEntityID(), AccountManager.sharedInstance().teamIdString(), MatchFormationWizard.this, new DatabaseHelper.CallbackInterface()
                                    {
                                        @Override
                                        public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultArr)
                                        {
                                            // On failure it returns before touching the local
                                            // list, and no reload happens.
                                            if (!success) {
                                                return;
                                            }
                                            MatchFormationWizard.this.mCurrentMatchObject.mMatchFormationsList.remove(aufstellungsObj);

                                            loadData();
                                        }
                                    });
                                }
                            });
                        }
                        else
                        {
                            // Team header row at mOffsetTeam - 1.
                            if(position == (mOffsetTeam-1))
                            {
                                String headerText = getString(R.string.Team);
                                ((TextView)listItem).setText(headerText);
                                ((TextView)listItem).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                            }
                            else
                            {
                                // Example with mOffsetTeam = 8: row 8 maps to index 0 of
                                // mTeamList.
                                int offset_position         = position - mOffsetTeam;

                                final VirtualPlayer player  = mTeamList.get(offset_position);
                                // The name comes only from the team lookup by id. Team rows have
                                // no stored name to fall back on.
                                String spielername          = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(player.getEntityID()));

                                TextView txt_player_name= (TextView)listItem.findViewById(R.id.textTitle);
                                Button btn_reserve      = (Button)listItem.findViewById(R.id.buttonReserve);
                                Button btn_team         = (Button)listItem.findViewById(R.id.buttonFormation);
                                Button btn_nummer       = (Button)listItem.findViewById(R.id.buttonNummer);

                                txt_player_name.setText(spielername);
                                // Team players have no formation entry yet, so there is no number
                                // to show or edit.
                                btn_nummer.setVisibility(View.GONE);

                                btn_team.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
                                btn_team.setTag(player);
                                // Like bench rows, placing a team player on the field needs an
                                // empty field slot.
                                if(mUnusedList.size() > 0)
                                {
                                    btn_team.setEnabled(true);
                                    btn_team.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            VirtualPlayer player = (VirtualPlayer)v.getTag();

                                            // Only the first empty field slot gets the player,
                                            // because of the break. Its existing number is kept.
                                            for (MatchFormations unused_player : mUnusedList)
                                            {
                                                unused_player.setAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer, player.getEntityID());
                                                unused_player.save();
                                                break;
                                            }

                                            // The reload drops the player from the team list now
                                            // that an entry refers to them.
                                            loadData();
                                        }
                                    });
                                }
                                else
                                {
                                    btn_team.setEnabled(false);
                                    btn_team.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
                                }

                                // The bench button is always enabled for team players, since a new
                                // bench entry can always be created.
                                btn_reserve.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                                btn_reserve.setEnabled(true);
                                btn_reserve.setTag(player);
                                btn_reserve.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        VirtualPlayer player    = (VirtualPlayer) v.getTag();

                                        // Same computation as in the formation section: the
                                        // field-player count, raised past the highest position
                                        // among the current reserves.
                                        int max_position        = Utilities.parseInt(mCurrentMatchObject.getAttribute(Matches.MatchesAttributes.anzahlFeldspieler));

                                        for (final MatchFormations reserve_player : mReserveList)
                                        {
                                            if (Utilities.parseInt(reserve_player.getAttribute(MatchFormations.MatchFormationsAttributes.position)) >= max_position)
                                            {
                                                max_position = Utilities.parseInt(reserve_player.getAttribute(MatchFormations.MatchFormationsAttributes.position)) + 1;
                                            }
                                        }

                                        /*
                                         * Add new formation object
                                         */
                                        HashMap<String,String> attributes   = new HashMap<>();
                                        // The new bench entry goes to the computed position past
                                        // the current bench and gets the fixed default number
                                        // "12". The number can be changed later through the number
                                        // button.
                                        attributes.put("position", Integer.toString(max_position));
                                        attributes.put("nummer", "12");
                                        attributes.put("x", "100");
                                        attributes.put("y", "100");

                                        final MatchFormations newFormation   = new MatchFormations(attributes);
                                        newFormation.setAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer, player.getEntityID());
                                        // Links the new entry to this match before the insert.
                                        newFormation.mMatch                  = mCurrentMatchObject;

                                        // The screen is rebuilt only when onInsert delivers the
                                        // stored entry.
                                        newFormation.insertEntity(new Entity.PublicEntityInterface()
                                        {
                                            @Override
                                            public void onGet(List<Entity> resultArr)
                                            {

                                            }

                                            @Override
                                            public void onInsert(Entity aufstellungsObj)
                                            {
                                                // Adds the inserted entry to the match's list so the
                                                // reload shows it on the bench and removes the
                                                // player from the team section.
                                                mCurrentMatchObject.mMatchFormationsList.add((MatchFormations)aufstellungsObj);
                                                loadData();
                                            }

                                            @Override
                                            public void onInsertArr(List<Entity> resultArr)
                                            {

                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
