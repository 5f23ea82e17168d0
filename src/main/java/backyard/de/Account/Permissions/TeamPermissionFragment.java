/*
 * Shows the trainers who hold permission on the account's current team and lets the user grant,
 * revoke or add them. onCreateView reads the team from AccountManager, binds a RecyclerView to the
 * shared mPermissionList, and calls loadClubTrainer, which fills the header and refills that list
 * from TeamPermission.getTeamTrainer. Tapping a row runs onUserClick, which switches the entry's
 * state between 2 and 1, saves it, sends a push notification and reloads. The button fetches club
 * trainers, and showUserDialog offers those not filtered out, inserting a new TeamPermission for
 * the chosen one. Every path returns early when no current team is set.
 */
package backyard.de.Account.Permissions;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.ClubPermission;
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

public class TeamPermissionFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * The adapter keeps a reference to this same list, so loadClubTrainer changes it in place with
     * clear and addAll; assigning a new list here would leave the adapter showing the old rows.
     * showUserDialog also receives it as the set of users already on the team.
     */
    private List<Entity> mPermissionList = new ArrayList<>();
    /**
     * Stays null when AccountManager has no team; then loadClubTrainer, onUserClick and
     * showUserDialog all return without doing anything.
     */
    private Team mcurrentTeam = null;
    private View mContentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        mContentView = inflater.inflate(R.layout.fragment_team_permission, container, false);
        // Read once per view creation, so every later callback works on the team that was current
        // when the view was built.
        mcurrentTeam = AccountManager.sharedInstance().getTeam();

        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter must be in place before loadClubTrainer runs, because its callback calls
        // mAdapter.notifyDataSetChanged.
        mAdapter = new TeamPermissionFragment.UserListAdapter(mPermissionList);
        mRecyclerView.setAdapter(mAdapter);


        loadClubTrainer();


        FloatingActionButton fab = (FloatingActionButton)mContentView.findViewById(R.id.buttonNew);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Club trainers are fetched fresh on each tap; only onGet is used, and a null
                // result shows no dialog.
                ClubPermission.getClubTrainer(new Entity.PublicEntityInterface() {
                    @Override
                    public void onInsert(Entity mEntity) {

                    }

                    @Override
                    public void onInsertArr(List<Entity> mEntityArr) {

                    }


                    @Override
                    public void onGet(List<Entity> mEntityArr) {

                        if (mEntityArr != null) {

                            // The current team list is passed so showUserDialog can leave out
                            // users who already have an entry.
                            showUserDialog(mEntityArr, mPermissionList);
                        }


                    }
                });
            }
        });


        return mContentView;
    }

    /**
     * Entry point for every refresh: first load, after a state change is saved, and after a new
     * permission is inserted. It also redraws the header each time.
     */
    private void loadClubTrainer() {

        if (mcurrentTeam == null) {

            return;
        }

        loadHeaderData();



        TeamPermission.getTeamTrainer(mcurrentTeam.getEntityID(), new Entity.PublicEntityInterface() {
            @Override
            public void onInsert(Entity mEntity) {

            }

            @Override
            public void onInsertArr(List<Entity> mEntityArr) {

            }

            @Override
            public void onGet(List<Entity> mEntityArr) {

                if (mEntityArr != null) {


                    // A null result keeps the previous rows, but notifyDataSetChanged still runs
                    // in both cases.
                    mPermissionList.clear();
                    mPermissionList.addAll(mEntityArr);

                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * The header shows the team's "name" attribute and its logo; the logo URL is built by
     * logoUrlForSaisonImage only when the "logo" attribute is non-null and non-empty, otherwise
     * placeholder1 is shown.
     */
    private void loadHeaderData() {


        if (mcurrentTeam == null) {
            return;
        }
        TextView mTitle = (TextView) mContentView.findViewById(R.id.headerViewTextView);
        TextView mSubTitle = (TextView) mContentView.findViewById(R.id.headerViewDetailedText);
        SmartImageView image = (SmartImageView)mContentView.findViewById(R.id.headerViewImage);

        if (mcurrentTeam.getAttributeByKey("logo") != null && !mcurrentTeam.getAttributeByKey("logo").isEmpty()) {

            HttpClient mClient = HttpClient.sharedInstance(getActivity());
            String bild_url = mClient.logoUrlForSaisonImage(mcurrentTeam.getAttributeByKey("logo"));
            image.setImageUrl(bild_url);
        } else {

            Drawable drawable = getResources().getDrawable(R.drawable.placeholder1);
            image.setImageDrawable(drawable);
        }

        mTitle.setText(mcurrentTeam.getAttributeByKey("name"));
        mSubTitle.setText(getString(R.string.VerwaltePermissionsTrainer));

    }


    /**
     * Only one row type is used. Every item is cast to TeamPermission in onBindViewHolder, so the
     * list must hold only TeamPermission entries, or the cast throws ClassCastException.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final static int TYPE_PLAYER = 0;
        List<Entity> contents;

        public UserListAdapter(List<Entity> entityList) {

            super();
            contents = entityList;
        }

        @Override
        public int getItemCount() {

            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
            // An anonymous ViewHolder with no fields is enough because each bind looks its child
            // views up by id.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            View view = holder.itemView;
            final TeamPermission lvPermission = (TeamPermission) contents.get(position);

            // A new listener is set on every bind so a reused row view always acts on the entity
            // at its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onUserClick(lvPermission);
                }
            });

            TextView mName = (TextView) view.findViewById(R.id.title);
            TextView mPosition = (TextView) view.findViewById(R.id.subtitle);
            ImageView mLed = (ImageView) view.findViewById(R.id.green_ledImage);
            SmartImageView image = (SmartImageView) view.findViewById(R.id.thumbnail);


            if (lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto) != null && !lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto).isEmpty()) {

                HttpClient mClient = HttpClient.sharedInstance(getActivity());
                String bild_url = mClient.logoUrlForSaisonImage(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.foto));


                image.setImageUrl(bild_url);
            } else {

                // Both branches set the image, so a recycled row never keeps the previous row's
                // picture.
                image.setImageUrl(null);
                Drawable drawable = getResources().getDrawable(R.drawable.placeholder2);
                image.setImageDrawable(drawable);
            }


            // String concatenation turns a null vorname or name into the text "null", for example
            // "null Meier".
            String fullName = lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.vorname) + " " + lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.name);

            mName.setText(fullName);
            // Subtitle and LED are reset on every bind before the checks below, because row views
            // are reused for other positions.
            mPosition.setText("");

            mLed.setVisibility(View.INVISIBLE);


            // The checks run in order and the first match wins. The current user gets the Ich
            // label, the team holder gets Inhaber, and any other entry with state 2 gets only the
            // LED. If the current user is also the holder, only Ich is shown. The LED is visible
            // in all three cases.
            if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId()) {

                mLed.setVisibility(View.VISIBLE);
                mPosition.setText(getString(R.string.Ich));
            }

            else if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().teamHolder()) {

                mLed.setVisibility(View.VISIBLE);
                mPosition.setText(getString(R.string.Inhaber));
            }

            else if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.state)) == 2) {

                mLed.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public int getItemViewType(int position) {


            return TYPE_PLAYER;


        }

    }

    /**
     * The same two user ids that get a label in onBindViewHolder are excluded here, so the user's
     * own entry and the team holder's entry cannot be changed.
     */
    private void onUserClick(final TeamPermission lvPermission) {

        // The own entry and the team holder cannot be changed
        if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId()) {

            return;
        }

        if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().teamHolder()) {

            return;
        }

        if (mcurrentTeam == null) {

            return;
        }


        // State 2 leads to the rechte_entfernen dialog, which sets the state to 1. Any other
        // parsed value leads to the Erlauben dialog, which sets it to 2.
        if (Utilities.parseInt(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.state)) == 2) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(),
                    R.style.MyAlertDialogStyle));

            builder.setTitle(getString(R.string.Auswahl));

            AlertDialog dialog;
            builder.setMessage(getString(R.string.rechte_entfernen)).setCancelable(
                    true).setPositiveButton(getString(R.string.Ja),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            int id) {



                            // The state is changed on the list's own object before saving.
                            // loadClubTrainer then replaces the rows with freshly fetched entities
                            // whenever the fetch returns a list.
                            lvPermission.setAttribute(TeamPermission.TeamPermissionAttributes.state, Integer.toString(1));
                            lvPermission.save(mcurrentTeam.getEntityID(), new Entity.SuccessEntityInterface() {
                                @Override
                                public void onSuccess(boolean success) {


                                    if (success) {

                                        final  ArrayList<String> userID = new ArrayList<String>();
                                        userID.add(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers));

                                        // The notification goes only to the user whose entry
                                        // changed. The team id argument is read from
                                        // AccountManager again rather than from mcurrentTeam.
                                        DatabaseHelper.sendPushNotificationArr(userID, getString(R.string.NotificationTeamPermission), 3,
                                                lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Team_idTeam), AccountManager.sharedInstance().getTeam().getEntityIDInt());

                                    }


                                    // The dialog is dismissed and the list reloaded whether or not
                                    // the save succeeded.
                                    dialog.dismiss();
                                    loadClubTrainer();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling leaves the entity's state untouched, because the state is
                            // set only inside the positive button handler.
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            dialog.show();



        }

        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(),
                    R.style.MyAlertDialogStyle));

            builder.setTitle(getString(R.string.Auswahl));

            AlertDialog dialog;
            builder.setMessage(getString(R.string.Erlauben)).setCancelable(
                    true).setPositiveButton(getString(R.string.Ja),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            int id) {





                            // Mirrors the revoke branch, with the state set to 2 instead of 1.
                            lvPermission.setAttribute(TeamPermission.TeamPermissionAttributes.state, Integer.toString(2));
                            lvPermission.save(mcurrentTeam.getEntityID(), new Entity.SuccessEntityInterface() {
                                @Override
                                public void onSuccess(boolean success) {

                                    // As in the revoke branch, the notification is sent only when
                                    // the save reports success.
                                    if (success) {
                                        final  ArrayList<String> userID = new ArrayList<String>();
                                        userID.add(lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers));

                                        DatabaseHelper.sendPushNotificationArr(userID, getString(R.string.NotificationTeamPermission), 3,
                                                lvPermission.getAttribute(TeamPermission.TeamPermissionAttributes.Team_idTeam), AccountManager.sharedInstance().getTeam().getEntityIDInt());

                                    }

                                    dialog.dismiss();
                                    loadClubTrainer();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * mContentPermission must hold ClubPermission and mAlreadyPermission TeamPermission entries,
     * because both are cast in the loop below.
     */
    private void showUserDialog(List<Entity> mContentPermission, List<Entity> mAlreadyPermission) {


        if (mcurrentTeam == null) {

            return;
        }

        final List<HashMap<String, String>> dialogList = new ArrayList<>();

         // Each dialog row is a map with "name" and "Users_idUsers". The chosen position is later
         // used to index dialogList directly, so the dialog's rows must stay in the same order as
         // this list.
         for (Entity mEntiyClub : mContentPermission) {

            ClubPermission lvPermission = (ClubPermission) mEntiyClub;
            HashMap<String, String> ClubEntry = new HashMap<>();
            ClubEntry.put("name", lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.vorname) + " " + lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.name));
            ClubEntry.put("Users_idUsers", lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers));


            boolean hasExisting = Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.state)) != 2;
            for (Entity mEntityTrainermit : mAlreadyPermission) {

                TeamPermission lvPermissionTeam = (TeamPermission) mEntityTrainermit;
                // A club entry is skipped when its own club state is not 2, or as soon as any
                // team entry has the same parsed user id. For example, a club entry in state 1 is
                // skipped, and a club entry in state 2 with a new user id is listed.
                if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers)) == Utilities.parseInt(lvPermissionTeam.getAttribute(TeamPermission.TeamPermissionAttributes.Users_idUsers))) {

                    hasExisting = true;
                    break;
                }
            }

            if (!hasExisting) {

                dialogList.add(ClubEntry);
            }
        }


        // The dialog is built and shown even when dialogList is empty.
        SelectUserDialog dialog = SelectUserDialog.newInstance(dialogList);
        dialog.setOnChoiceDialogListener(new SelectUserDialog.OnChoiceDialogListener() {

            @Override
            public void onChoiceSelected(int pos) {


                HashMap<String, String> lvPlayer = dialogList.get(pos);


                TeamPermission permission = TeamPermission.newInstance();
                // The new permission is created from the chosen user id and the team id. The list
                // reloads only when the insert callback returns a non-null entity.
                permission.insertEntity(lvPlayer.get("Users_idUsers"), mcurrentTeam.getEntityID(), new Entity.PublicEntityInterface() {
                    @Override
                    public void onInsert(Entity mEntity) {

                        if (mEntity != null) {

                            loadClubTrainer();
                        }
                    }

                    @Override
                    public void onInsertArr(List<Entity> mEntityArr) {

                    }

                    @Override
                    public void onGet(List<Entity> mEntityArr) {

                    }
                });
            }
        });

        // Uses the activity's fragment manager under the tag "choiceDialog", so getActivity() must
        // be attached when the button callback arrives.
        dialog.show(getActivity().getSupportFragmentManager(), "choiceDialog");
    }

}
