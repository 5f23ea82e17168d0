/*
 * Shows the permission entries of the team held by AccountManager and lets the user grant, revoke
 * or add them. onCreate binds a RecyclerView to mPermissionList, which loadClubTrainer fills from
 * TeamPermission.getTeamPlayer and refills after every change. Tapping another user's row asks for
 * confirmation, flips the entry's state between 2 and 1, saves it and sends that user a push
 * notification. The floating button loads club members and offers, in a SelectUserDialog, those
 * not yet listed and not of role 1 or 4; it then inserts an entry for the chosen one. The
 * activity, the adapter and the dialog filter share the same list object, so it is changed in
 * place and never replaced.
 */
package backyard.de.Account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Club;
import backyard.de.Entities.Entity;
import backyard.de.Entities.Team;
import backyard.de.Entities.TeamPermission;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.SelectUserDialog;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.github.clans.fab.FloatingActionButton;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadPermissionActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * The adapter holds this same instance. loadClubTrainer clears and refills it, and the adapter
     * sees the new entries after notifyDataSetChanged.
     */
    private List<Entity> mPermissionList = new ArrayList<>();
    /**
     * Read once in onCreate. When it is null, loadClubTrainer returns at once, so the header stays
     * unfilled and the list stays empty.
     */
    private Team mcurrentTeam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_permission);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcurrentTeam = AccountManager.sharedInstance().getTeam();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The RecyclerView's own size does not depend on how many entries the adapter holds.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new UserListAdapter(mPermissionList);
        mRecyclerView.setAdapter(mAdapter);

        // The first load fills both the header and the list.
        loadClubTrainer();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.buttonNew);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Members are fetched on each click, so the offer reflects the club's members at
                // that moment. Only onGet is used.
                Club.getClubMembers(new Entity.PublicEntityInterface() {
                    @Override
                    public void onGet(List<Entity> entities) {
                        // The current permission list is passed as the exclusion list, so the
                        // filter uses whatever the last load put into it.
                        showUserDialog(entities, mPermissionList);

                    }

                    @Override
                    public void onInsert(Entity entity) {

                    }

                    @Override
                    public void onInsertArr(List<Entity> entities) {

                    }

                });
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Refreshes the header and reloads the entries for the current team. It runs on first show,
     * after every save whatever its outcome, and after a successful insert.
     */
    private void loadClubTrainer() {

        if (mcurrentTeam == null)
            return;
        loadHeaderData();

        TeamPermission.getTeamPlayer(mcurrentTeam.getEntityID(), new Entity.PublicEntityInterface() {
            @Override
            public void onGet(List<Entity> entities) {
                // A null result keeps the previous entries, but the adapter is still notified.
                if (entities != null) {
                    mPermissionList.clear();

                    mPermissionList.addAll(entities);
                }
                mAdapter.notifyDataSetChanged();


            }

            @Override
            public void onInsert(Entity entity) {

            }

            @Override
            public void onInsertArr(List<Entity> entities) {

            }
        });

       }

    /**
     * Fills the header from the current team's attributes; it is only called after the null check
     * in loadClubTrainer.
     */
    private void loadHeaderData() {

        TextView txtMannschaft = (TextView) findViewById(R.id.headerViewTextView);
        TextView txtLigaName = (TextView) findViewById(R.id.headerViewDetailedText);
        SmartImageView headerViewImage = (SmartImageView) findViewById(R.id.headerViewImage);

        // A missing or empty "logo" shows placeholder1; otherwise the image is loaded from the URL
        // built by logoUrlForSaisonImage.
        if (mcurrentTeam.getAttributeByKey("logo") == null || mcurrentTeam.getAttributeByKey("logo").isEmpty()) {
            headerViewImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
        } else {

            headerViewImage.setImageUrl(HttpClient.sharedInstance(this).logoUrlForSaisonImage(mcurrentTeam.getAttributeByKey("logo")));

        }
        txtMannschaft.setText(mcurrentTeam.getAttributeByKey("name"));
        // The detail line always shows the same fixed text, whatever the team.
        txtLigaName.setText(getString(R.string.VerwaltePermissionsSpieler));



    }

    private void onUserClick(final TeamPermission lvPermission) {
        if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId()) {
            return; // the own entry can't be changed
        }

        // state 2 = permission granted, 1 = permission revoked
        if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.state)) == 2) {
            // Revoke path: "Ja" sets the state to 1, saves it, and then refreshes the list.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
            builder.setTitle(getString(R.string.Auswahl));
            builder.setMessage(getString(R.string.rechte_entfernen)).setCancelable(true).setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {


                    // The entry is changed in memory before the save. Whatever the outcome,
                    // loadClubTrainer then replaces the list with what getTeamPlayer returns.
                    lvPermission.setAttribute(TeamPermission.TeamPermissionAttributes.state, Integer.toString(1));
                    lvPermission.save(mcurrentTeam.getEntityID(), new Entity.SuccessEntityInterface() {
                        @Override
                        public void onSuccess(boolean success) {
                            if (success) {
                                ArrayList<String> recipients = new ArrayList<>();
                                recipients.add(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers));
                                // The notification is sent only after a successful save, and only
                                // to the affected user. The team id comes from the entry, and the
                                // current team's id comes from AccountManager.
                                DatabaseHelper.sendPushNotificationArr(recipients ,getString(R.string.NotificationTeamPermission) , 3, lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Team_idTeam), AccountManager.sharedInstance().getTeam().getEntityIDInt());
                            }
                            // The dialog closes and the list reloads whether or not the save
                            // succeeded.
                            dialog.dismiss();
                            loadClubTrainer();

                        }
                    });


                }
            }).setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining changes nothing.
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Grant path: any state other than 2, including 1 or an unparsable value, is offered
            // "Erlauben" and set to 2.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
            builder.setTitle(getString(R.string.Auswahl));
            builder.setMessage(getString(R.string.Erlauben)).setCancelable(true).setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {

                    // Mirrors the revoke path with the new state 2; the notification, dismiss and
                    // reload rules are the same.
                    lvPermission.setAttribute(TeamPermission.TeamPermissionAttributes.state, Integer.toString(2));
                    lvPermission.save(mcurrentTeam.getEntityID(), new Entity.SuccessEntityInterface() {
                        @Override
                        public void onSuccess(boolean success) {
                            if (success) {
                                ArrayList<String> recipients = new ArrayList<>();
                                recipients.add(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers));
                                DatabaseHelper.sendPushNotificationArr(recipients ,getString(R.string.NotificationTeamPermission) , 3, lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Team_idTeam), AccountManager.sharedInstance().getTeam().getEntityIDInt());
                            }
                            dialog.dismiss();
                            loadClubTrainer();
                        }
                    });
                }
            }).setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * One view type only. contents is the activity's shared list, not a copy, so the item count
     * follows its size.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Entity> contents;
        static final int TYPE_PLAYER = 0;
        public UserListAdapter(List<Entity> liste) {
            this.contents = liste;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);


            // An anonymous holder that caches no child views, so onBindViewHolder looks them up
            // again on every bind.
            return new RecyclerView.ViewHolder(itemView) {
            };


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {




                case TYPE_PLAYER:
                default:
                    View layout = holder.itemView;

                    // The cast is unchecked, so every entry in the list must be a TeamPermission.
                    final TeamPermission lvPermission = (TeamPermission) contents.get(position);


                    // The listener is set again on every bind, so a recycled row always acts on
                    // the entry it currently shows.
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onUserClick(lvPermission);

                        }
                    });


                    TextView title = (TextView) layout.findViewById(R.id.title);
                    TextView subtitle = (TextView) layout.findViewById(R.id.subtitle);
                    ImageView green_ledImage = (ImageView) layout.findViewById(R.id.green_ledImage);

                    SmartImageView thumbnail = (SmartImageView) layout.findViewById(R.id.thumbnail);
                    // A missing or empty "foto" clears the URL and shows placeholder2; otherwise
                    // the image URL is built by logoUrlForSaisonImage.
                    if (lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto) == null || lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto).isEmpty()) {
                        thumbnail.setImageUrl(null);
                        thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));

                    } else {
                        thumbnail.setImageUrl(HttpClient.sharedInstance(ReadPermissionActivity.this).logoUrlForSaisonImage(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto)));

                    }

                    title.setText(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.vorname) + " " + lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.name));
                    // The role is read by the raw key "role" and turned into text by
                    // getShareLevelString2; the row below may replace it.
                    subtitle.setText(getString(R.string.Role) + ": " + Utilities.sharedInstance().getShareLevelString2(Utilities.parseInt(lvPermission.getAttributeByKey("role")), ReadPermissionActivity.this));
                    // The LED is hidden at the start of every bind, so a recycled row cannot keep
                    // it from an earlier entry.
                    green_ledImage.setVisibility(View.INVISIBLE);

                    // For the user's own entry the LED is always lit and the subtitle becomes the
                    // "Ich" text. For others, the LED is lit only when the state is 2.
                    if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId()) {
                        green_ledImage.setVisibility(View.VISIBLE);
                        subtitle.setText(getString(R.string.Ich));
                    } else {
                        if(Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.state)) == 2)
                            green_ledImage.setVisibility(View.VISIBLE);

                    }



                    break;

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Always TYPE_PLAYER.
            return TYPE_PLAYER;
        }


    }

    /**
     * Builds the offer list from club members. A member is skipped when an entry with the same
     * user id already exists or when their role is 1 or 4. For example, member idUsers 7 is
     * skipped if the list has Users_idUsers 7, and a member with role 4 is skipped even if not
     * listed.
     */
    private void showUserDialog(List<Entity> entities, List<Entity> alreadyList) {
        final List dialogList = new ArrayList<>();

        for (Entity e : entities) {
            boolean exist = false;
            // Each offered member becomes a map with a display "name" and the "Users_idUsers"
            // value that is later sent to insertEntity.
            final Map<String, Object> map = new HashMap<>();

            Object name = e.getAttributeByKey("vorname");
            Object lastname = e.getAttributeByKey("name");
            // Concatenation turns a missing first or last name into the text "null".
            map.put("name", name + " " + lastname);
            map.put("Users_idUsers", e.getAttributeByKey("idUsers"));


            for (Entity entity : alreadyList) {
                TeamPermission lvPermission = (TeamPermission) entity;
                // Ids are compared after Utilities.parseInt on both sides, not as strings.
                if (Utilities.parseInt(e.getAttributeByKey("idUsers")) == Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers))) {
                    exist = true;
                    break;
                }

            }
            // members with role 1 or 4 are never offered
            if (Utilities.parseInt(e.getAttributeByKey("role")) == 1 || Utilities.parseInt(e.getAttributeByKey("role")) == 4)
                exist = true;
            if (!exist) {
                dialogList.add(map);
            }
        }


        // The dialog's positions index dialogList, which holds only the offered members, not the
        // full entities list.
        final SelectUserDialog choiceDialog = SelectUserDialog.newInstance(dialogList);
        choiceDialog.setOnChoiceDialogListener(new SelectUserDialog.OnChoiceDialogListener() {
            @Override
            public void onChoiceSelected(int position) {
                Map<String, ?> map = (Map<String, ?>) dialogList.get(position);
                // A new entry is created for the chosen user id in the current team.
                TeamPermission.newInstance().insertEntity((String) map.get("Users_idUsers"), mcurrentTeam.getEntityID(), new Entity.PublicEntityInterface() {
                    @Override
                    public void onGet(List<Entity> entities) {

                    }

                    @Override
                    public void onInsert(Entity entity) {
                        // The list reloads only when the insert returns an entity; a null result
                        // leaves the screen unchanged.
                        if (entity != null) {

                            loadClubTrainer();

                        }

                    }

                    @Override
                    public void onInsertArr(List<Entity> entities) {

                    }
                });


            }

        });

        // The dialog is shown through the support fragment manager under the tag "choiceDialog".
        choiceDialog.show(getSupportFragmentManager(), "choiceDialog");


    }
}
