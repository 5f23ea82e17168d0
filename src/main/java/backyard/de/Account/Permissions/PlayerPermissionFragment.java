/*
 * Shows the current team's permission entries in a list, lets the user change an entry's
 * permission state, and adds club members who have no entry yet. onCreateView takes the team from
 * AccountManager, binds UserListAdapter to the shared mPermissionList and calls loadClubTrainer.
 * loadClubTrainer refreshes the header and refills that list from TeamPermission.getTeamPlayer.
 * Tapping a row runs onUserClick, which picks a dialog by the entry's state, saves the new state,
 * sends a push notification on success and reloads the list. The add button fetches club members,
 * and showUserDialog offers those not yet listed; a chosen member gets a new entry and the list is
 * reloaded.
 */
package backyard.de.Account.Permissions;

import android.content.DialogInterface;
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

import static backyard.de.Utilities.Utilities.parseInt;

public class PlayerPermissionFragment extends Fragment {

    /**
     * This one list instance is handed to UserListAdapter and later refilled in place, so the
     * adapter and this fragment always see the same contents. Assigning a new list here would
     * leave the adapter on the old one. Every element is cast to TeamPermission when bound or
     * filtered, so only TeamPermission objects may be put in.
     */
    private List<Entity> mPermissionList = new ArrayList<Entity>();
    /**
     * Read once per view creation. While it is null, the add button is hidden and loadClubTrainer
     * does nothing, so the list stays empty.
     */
    private Team mcurrentTeam = null;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private View mContentView;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState ) {
        mContentView = inflater.inflate ( R.layout.fragment_team_permission, container, false );

        // Taken before the listener and the load below, because both branch on whether a team
        // exists.
        mcurrentTeam = AccountManager.sharedInstance().getTeam();

        mRecyclerView = (RecyclerView) mContentView.findViewById ( R.id.recyclerView );
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager ( getContext () );
        mRecyclerView.setLayoutManager ( mLayoutManager );
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size.
        mRecyclerView.setHasFixedSize ( true );

        // The adapter keeps a reference to mPermissionList rather than a snapshot, so later
        // clear/addAll calls show up after notifyDataSetChanged.
        mAdapter = new UserListAdapter ( mPermissionList );
        mRecyclerView.setAdapter ( mAdapter );

        // Must come after mContentView and mAdapter are set: loadHeaderData looks up views in
        // mContentView, and the load callback calls mAdapter.notifyDataSetChanged.
        loadClubTrainer ();

        FloatingActionButton addButton = (FloatingActionButton) mContentView.findViewById ( R.id.buttonNew );
        // With no team there is nothing to attach new members to, so the button is removed from
        // the layout instead of getting a listener.
        if ( mcurrentTeam != null )
            addButton.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View view ) {
                    // Fetches the club's members on each tap. The current permission list is
                    // passed along so members who already have an entry are left out of the
                    // choices.
                    Club.getClubMembers ( new Entity.PublicEntityInterface () {
                        @Override
                        public void onGet ( List<Entity> list ) {
                            showUserDialog ( list, mPermissionList );
                        }

                        // Only onGet matters for this fetch; the insert callbacks are required by
                        // the interface and left empty.
                        @Override
                        public void onInsert ( Entity entity ) {

                        }

                        @Override
                        public void onInsertArr ( List<Entity> list ) {

                        }
                    } );
                }
            } );
        else
            addButton.setVisibility ( View.GONE );
        return mContentView;
    }

    /**
     * Called once on view creation and again after every save or insert, so the header is redrawn
     * each time as well. Returns at once when there is no team, which also keeps loadHeaderData
     * from reading a null team.
     */
    private void loadClubTrainer () {
        if ( mcurrentTeam == null )
            return;
        loadHeaderData ();
        TeamPermission.getTeamPlayer ( mcurrentTeam.getEntityID (), new Entity.PublicEntityInterface () {
            @Override
            public void onGet ( List<Entity> list ) {
                // A null result keeps the previous entries on screen. The adapter is still
                // notified either way.
                if ( list != null ) {
                    // Clearing and refilling the same instance keeps the adapter's reference
                    // valid. A list of three entries replaced by one from the server shows exactly
                    // one row afterwards.
                    mPermissionList.clear ();
                    mPermissionList.addAll ( list );
                }
                mAdapter.notifyDataSetChanged ();
            }

            @Override
            public void onInsert ( Entity entity ) {

            }

            @Override
            public void onInsertArr ( List<Entity> list ) {

            }
        } );
    }

    /**
     * Assumes mcurrentTeam is non-null and mContentView is inflated; its only caller checks the
     * team first.
     */
    private void loadHeaderData () {
        TextView title = (TextView) mContentView.findViewById ( R.id.headerViewTextView );
        TextView detailedText = (TextView) mContentView.findViewById ( R.id.headerViewDetailedText );
        SmartImageView imageView = (SmartImageView) mContentView.findViewById ( R.id.headerViewImage );

        // load image
        if ( mcurrentTeam.getAttributeByKey ( "logo" ) != null &&
                !mcurrentTeam.getAttributeByKey ( "logo" ).isEmpty () ) {

            // A non-empty "logo" attribute is turned into a full URL by HttpClient. A missing or
            // empty value falls back to the placeholder drawable.
            String imageURL = HttpClient.sharedInstance ( getActivity () ).
                    logoUrlForSaisonImage ( mcurrentTeam.getAttributeByKey ( "logo" ) );

            imageView.setImageUrl ( imageURL );
        } else {
            imageView.setImageDrawable ( getResources ().getDrawable ( R.drawable.placeholder1 ) );
        }

        // The header title is the team's "name" attribute; the detail line is a fixed string
        // resource.
        title.setText ( mcurrentTeam.getAttributeByKey ( "name" ) );
        detailedText.setText ( getString ( R.string.VerwaltePermissionsSpieler ) );
    }

    /**
     * Renders each entry of the shared list with the list_item_user layout. Every position has the
     * same view type, so all rows are bound the same way.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Entity> contents;
        /**
         * The only view type getItemViewType ever returns.
         */
        static final int TYPE_PLAYER = 0;

        public UserListAdapter ( List<Entity> list ) {
            contents = list;
        }

        @Override
        public int getItemCount () {
            return contents.size ();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {

            View v = LayoutInflater.from ( parent.getContext () ).
                    inflate ( R.layout.list_item_user, parent, false );

            // An empty anonymous subclass, needed because RecyclerView.ViewHolder is abstract. It
            // caches no child views, so onBindViewHolder looks them up again on every bind.
            RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder ( v ) {
            };

            return vh;
        }

        @Override
        public void onBindViewHolder ( RecyclerView.ViewHolder viewHolder, int position ) {
            // Rows are recycled, so every visual property and the click listener are set again on
            // each bind. That stops a reused row from showing or acting on the entry it held
            // before.
            View v = viewHolder.itemView;

            // load the content
            final TeamPermission lvPermission = (TeamPermission) contents.get ( position );

            // onClick event on row
            v.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View view ) {
                    onUserClick ( lvPermission );
                }
            } );

            TextView textView = (TextView) v.findViewById ( R.id.title );
            TextView subtitle = (TextView) v.findViewById ( R.id.subtitle );
            ImageView imageLed = (ImageView) v.findViewById ( R.id.green_ledImage );

            // load image
            SmartImageView imageView = (SmartImageView) v.findViewById ( R.id.thumbnail );
            // The "foto" attribute is treated like the team logo: when non-empty it is turned into
            // a URL by the same HttpClient call.
            if ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.foto ) != null &&
                    !lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.foto ).isEmpty () ) {

                String imageURL = HttpClient.sharedInstance ( getActivity () ).
                        logoUrlForSaisonImage ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.foto ) );

                imageView.setImageUrl ( imageURL );
            } else {
                // The URL is reset before the placeholder is set, because this view may still hold
                // the previous row's image request.
                imageView.setImageUrl ( null );
                imageView.setImageDrawable ( getResources ().getDrawable ( R.drawable.placeholder2 ) );
            }

            textView.setText ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.vorname ) + " "
                    + lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.name ) );
            // The role attribute is parsed to a number and turned into display text by
            // getShareLevelString2, with "Role: " in front.
            subtitle.setText ( getString ( R.string.Role ) + ": " + Utilities.sharedInstance().getShareLevelString2 ( parseInt ( lvPermission.getAttributeByKey ( "role" ) ), getActivity () ) );

            // The LED starts hidden and is shown by the first matching rule below. Your own entry
            // wins over the state rules. State 2 shows the green LED and state 3 the yellow one.
            // Any other state leaves it hidden.
            imageLed.setVisibility ( View.INVISIBLE );

            // On your own row the subtitle becomes the "Ich" string, replacing the role text. The
            // LED is made visible without setting a drawable, so it keeps whatever image the view
            // last had.
            if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) ) == AccountManager.sharedInstance().getUserId ()) {
                imageLed.setVisibility ( View.VISIBLE );
                subtitle.setText ( getString ( R.string.Ich ) );
            } else if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.state ) ) == 2 ) {
                imageLed.setVisibility ( View.VISIBLE );
                imageLed.setImageDrawable ( getResources ().getDrawable ( R.drawable.green_led ) );
            } else if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.state ) ) == 3 ) {
                imageLed.setVisibility ( View.VISIBLE );
                imageLed.setImageDrawable ( getResources ().getDrawable ( R.drawable.yellow_led ) );
            }
        }

        @Override
        public int getItemViewType ( int position ) {
            return TYPE_PLAYER;
        }
    }

    /**
     * Ignores taps on your own entry and when there is no team. Otherwise the dialog depends on
     * the state. State 2 can go to 1 (remove) or 3 (downgrade). State 3 can go to 1 (remove) or
     * back to 2. Any other state can only be granted, to 2.
     */
    private void onUserClick ( final TeamPermission lvPermission ) {
        if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) ) == AccountManager.sharedInstance().getUserId () )
            return;
        if ( mcurrentTeam == null )
            return;
        // Entries with state 2 get the remove / downgrade / cancel dialog.
        if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.state ) ) == 2 ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder ( new ContextThemeWrapper ( getContext (), R.style.MyAlertDialogStyle ) );
            builder.setTitle ( getString ( R.string.Auswahl ) );
            // The message is left empty; the button labels carry the choices.
            builder.setMessage ( "" )
                    .setCancelable ( true )
                    .setPositiveButton ( getString ( R.string.rechte_entfernen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            // remove permissions
                            lvPermission.setAttribute ( TeamPermission.TeamPermissionAttributes.state, Integer.toString ( 1 ) );
                            lvPermission.save ( mcurrentTeam.getEntityID (), new Entity.SuccessEntityInterface () {
                                @Override
                                public void onSuccess ( boolean success ) {
                                    // send push notification
                                    if ( success ) {
                                        ArrayList<String> recipients = new ArrayList<String> ();
                                        recipients.add ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) );
                                        // Sent only after a successful save. The affected user is
                                        // the only recipient, and the call also passes the entry's
                                        // Team_idTeam and the numeric id of the team currently
                                        // held by AccountManager.
                                        DatabaseHelper.sendPushNotificationArr ( recipients, getString ( R.string.NotificationTeamPermission ), 3, lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Team_idTeam ), AccountManager.sharedInstance().getTeam ().getEntityIDInt () );
                                    }
                                    // The dialog is dismissed and the list reloaded in both
                                    // outcomes, so a failed save still closes the dialog.
                                    dialog.dismiss ();
                                    loadClubTrainer ();
                                }
                            } );
                        }
                    } )
                    .setNeutralButton ( getString ( R.string.RechteStrafen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            // downgrade permissions
                            lvPermission.setAttribute ( TeamPermission.TeamPermissionAttributes.state, Integer.toString ( 3 ) );
                            lvPermission.save ( mcurrentTeam.getEntityID (), new Entity.SuccessEntityInterface () {
                                @Override
                                public void onSuccess ( boolean success ) {
                                    // send push notification
                                    if ( success ) {
                                        ArrayList<String> recipients = new ArrayList<String> ();
                                        recipients.add ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) );
                                        DatabaseHelper.sendPushNotificationArr ( recipients, getString ( R.string.NotificationTeamPermission ), 3, lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Team_idTeam ), AccountManager.sharedInstance().getTeam ().getEntityIDInt () );
                                    }
                                    dialog.dismiss ();
                                    loadClubTrainer ();
                                }
                            } );
                        }
                    } )
                    .setNegativeButton ( getString ( R.string.Abbrechen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            dialog.cancel ();
                        }
                    } );
            final AlertDialog alert = builder.create ();
            alert.show ();
        }
        else if ( parseInt ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.state ) ) == 3 ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder ( new ContextThemeWrapper ( getContext (), R.style.MyAlertDialogStyle ) );
            builder.setTitle ( getString ( R.string.Auswahl ) );
            builder.setMessage ( "" )
                    .setCancelable ( true )
                    .setPositiveButton ( getString ( R.string.rechte_entfernen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            // remove permissions
                            lvPermission.setAttribute ( TeamPermission.TeamPermissionAttributes.state, Integer.toString ( 1 ) );
                            lvPermission.save ( mcurrentTeam.getEntityID (), new Entity.SuccessEntityInterface () {
                                @Override
                                public void onSuccess ( boolean success ) {
                                    // send push notification
                                    if ( success ) {
                                        ArrayList<String> recipients = new ArrayList<String> ();
                                        recipients.add ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) );
                                        DatabaseHelper.sendPushNotificationArr ( recipients, getString ( R.string.NotificationTeamPermission ), 3, lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Team_idTeam ), AccountManager.sharedInstance().getTeam ().getEntityIDInt () );
                                    }
                                    dialog.dismiss ();
                                    loadClubTrainer ();
                                }
                            } );
                        }
                    } )
                    .setNeutralButton ( getString ( R.string.RechteStrafenEntfernen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            // remove downgrade from permissions
                            lvPermission.setAttribute ( TeamPermission.TeamPermissionAttributes.state, Integer.toString ( 2 ) );
                            lvPermission.save ( mcurrentTeam.getEntityID (), new Entity.SuccessEntityInterface () {
                                @Override
                                public void onSuccess ( boolean success ) {
                                    // send push notification
                                    if ( success ) {
                                        ArrayList<String> recipients = new ArrayList<String> ();
                                        recipients.add ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) );
                                        DatabaseHelper.sendPushNotificationArr ( recipients, getString ( R.string.NotificationTeamPermission ), 3, lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Team_idTeam ), AccountManager.sharedInstance().getTeam ().getEntityIDInt () );
                                    }
                                    dialog.dismiss ();
                                    loadClubTrainer ();
                                }
                            } );
                        }
                    } )
                    .setNegativeButton ( getString ( R.string.Abbrechen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            dialog.cancel ();
                        }
                    } );
            final AlertDialog alert = builder.create ();
            alert.show ();
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder ( new ContextThemeWrapper( getContext(), R.style.MyAlertDialogStyle ) );
            builder.setTitle ( getString ( R.string.Auswahl ) );
            builder.setMessage ( "" )
                    .setCancelable ( true )
                    .setPositiveButton ( getString ( R.string.Erlauben ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            // add permission
                            lvPermission.setAttribute ( TeamPermission.TeamPermissionAttributes.state, Integer.toString ( 2 ) );
                            lvPermission.save ( mcurrentTeam.getEntityID (), new Entity.SuccessEntityInterface () {
                                @Override
                                public void onSuccess ( boolean success ) {
                                    // send push notification
                                    if ( success ) {
                                        ArrayList<String> recipients = new ArrayList<String> ();
                                        recipients.add ( lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) );
                                        DatabaseHelper.sendPushNotificationArr ( recipients, getString ( R.string.NotificationTeamPermission ), 3, lvPermission.getAttribute ( TeamPermission.TeamPermissionAttributes.Team_idTeam ), AccountManager.sharedInstance().getTeam ().getEntityIDInt () );
                                    }
                                    dialog.dismiss ();
                                    loadClubTrainer ();
                                }
                            } );
                        }
                    } )
                    .setNegativeButton ( getString ( R.string.Abbrechen ), new DialogInterface.OnClickListener () {
                        public void onClick ( final DialogInterface dialog, int id ) {
                            dialog.cancel ();
                        }
                    } );
            final AlertDialog alert = builder.create ();
            alert.show ();
        }


    }

    // show user name selection dialog
    private void showUserDialog ( List<Entity> membersList, List<Entity> teamList ) {
        // build the dialog entries from the member list
        final List<HashMap<String, String>> dialogList = new ArrayList<> ();

        // Each member is compared with every permission entry by numeric user id ("idUsers"
        // against Users_idUsers). The inner loop stops at the first match. With 20 members and 10
        // entries that is at most 200 comparisons.
        for ( Entity members : membersList ) {
            // check if the user already has a permission entry
            boolean isInTeam = false;
            for ( Entity team : teamList ) {
                TeamPermission permission = (TeamPermission) team;
                if ( parseInt ( members.getAttributeByKey ( "idUsers" ) ) == parseInt ( permission.getAttribute ( TeamPermission.TeamPermissionAttributes.Users_idUsers ) ) ) {
                    isInTeam = true;
                    break;
                }
            }
            // members with role 1 or 4 are never offered
            if ( parseInt ( members.getAttributeByKey ( "role" ) ) == 1 || parseInt ( members.getAttributeByKey ( "role" ) ) == 4 )
                isInTeam = true;
            if ( !isInTeam ) {
                // Each choice stores a display name ("vorname" + " " + "name") and the user id
                // under "Users_idUsers". The selection callback reads the id back from that key.
                HashMap<String, String> people = new HashMap ();
                people.put ( "name", members.getAttributeByKey ( "vorname" ) + " " + members.getAttributeByKey ( "name" ) );
                people.put ( "Users_idUsers", members.getAttributeByKey ( "idUsers" ) );
                dialogList.add ( people );
            }
        }

        {
            // Opened even when every member was filtered out, in which case dialogList is empty.
            SelectUserDialog dialog = SelectUserDialog.newInstance ( dialogList );
            dialog.setOnChoiceDialogListener ( new SelectUserDialog.OnChoiceDialogListener () {
                @Override
                public void onChoiceSelected ( int which ) {
                    // The selected index is looked up in dialogList, so the dialog must report
                    // positions in the list it was given.
                    HashMap item = dialogList.get ( which );
                    String idUsers = (String) item.get ( "Users_idUsers" );
                    // Creates a new permission entry for the chosen user in the current team. The
                    // list is reloaded only when a non-null entity comes back; a null result
                    // leaves the screen unchanged.
                    TeamPermission.newInstance ().insertEntity ( idUsers, mcurrentTeam.getEntityID (), new Entity.PublicEntityInterface () {
                        @Override
                        public void onInsert ( Entity entity ) {
                            if ( entity != null ) {
                                loadClubTrainer ();
                            }
                        }

                        @Override
                        public void onGet ( List<Entity> list ) {

                        }

                        @Override
                        public void onInsertArr ( List<Entity> list ) {

                        }
                    } );

                }
            } );
            // show dialog
            dialog.show ( getActivity ().getSupportFragmentManager (), "choiceDialog" );
        }

    }
}
