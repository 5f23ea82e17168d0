/*
 * Shows the club's trainer permission entries in a list and lets the current user switch an
 * entry's state. onCreateView builds a RecyclerView whose adapter is backed by mPermissionList.
 * loadClubTrainer then fetches entries through ClubPermission.getClubTrainer, replaces the list
 * contents in place and notifies the adapter. Tapping a row goes to onUserClick, which ignores the
 * current user's own entry and the club holder's entry. For any other entry it asks for
 * confirmation, writes the new state, saves it, notifies the affected user on success and reloads
 * the list. The adapter and the fragment share one list object, so that list must be changed in
 * place rather than reassigned.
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

import backyard.de.Entities.ClubPermission;
import backyard.de.Entities.Entity;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class ClubPermissionFragment extends Fragment {
    private View mContentView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared with UserListAdapter by reference; loadClubTrainer clears and refills this same
     * instance, so the adapter sees new entries without being rebuilt.
     */
    private List<Entity> mPermissionList = new ArrayList<Entity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.fragment_club_permission, container, false);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its content never change its own size, so a
        // refresh through notifyDataSetChanged does not re-measure the view.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new UserListAdapter(this.mPermissionList);
        mRecyclerView.setAdapter(mAdapter);

        // The load starts only after the adapter is attached, so the asynchronous result can
        // notify it directly.
        this.loadClubTrainer();

        return mContentView;
    }

    /**
     * Requests the trainer entries and, on a non-null result, swaps them into mPermissionList. A
     * null result leaves the previous entries showing, while an empty list clears them. Both
     * confirmation dialogs call this again after every save attempt to refresh the shown states.
     */
    private void loadClubTrainer() {
        ClubPermission.getClubTrainer(new Entity.PublicEntityInterface() {
            @Override
            public void onGet(List<Entity> items) {
                if (items != null) {
                    ClubPermissionFragment.this.mPermissionList.clear();
                    ClubPermissionFragment.this.mPermissionList.addAll(items);
                    ClubPermissionFragment.this.mAdapter.notifyDataSetChanged();
                }
            }

            // Only onGet matters for this read, so the insert callbacks stay empty.
            @Override
            public void onInsert(Entity newEntity) {
            }

            @Override
            public void onInsertArr(List<Entity> newItems) {
            }
        });
    }

    /**
     * Binds each Entity in the shared list to a list_item_user row. Every element is cast to
     * ClubPermission, so the list must hold only that type.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Entity> contents;

        static final int TYPE_PLAYER = 0;

        public UserListAdapter(List<Entity> contents) {

            this.contents = contents;
        }

        @Override
        public int getItemCount() {
            return this.contents.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only one row type exists, so every position reports TYPE_PLAYER and
            // onCreateViewHolder ignores viewType.
            int viewType = TYPE_PLAYER;
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutType = R.layout.list_item_user;

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
            // Child views are looked up by id on each bind instead of being cached in the holder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            final ClubPermission lvPermission = (ClubPermission) this.contents.get(position);

            // The listener is replaced on every bind, so a recycled row always acts on the entry
            // now at its position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClick(lvPermission);
                }
            });

            TextView titleTextView = (TextView) itemView.findViewById(dmax.dialog.R.id.title);
            TextView subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle);
            ImageView leds = (ImageView) itemView.findViewById(R.id.green_ledImage);

            SmartImageView smartImageView = (SmartImageView) itemView.findViewById(R.id.thumbnail);
            // A non-empty foto value is turned into a full image URL by the shared HttpClient. A
            // null or empty value instead resets the URL to null and shows the placeholder
            // drawable.
            if (lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.foto) != null && !lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.foto).isEmpty()) {
                smartImageView.setImageUrl(HttpClient.sharedInstance(ClubPermissionFragment.this.getActivity()).logoUrlForSaisonImage(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.foto)));
            } else {
                smartImageView.setImageUrl(null);
                smartImageView.setImageDrawable(ClubPermissionFragment.this.getResources().getDrawable(R.drawable.placeholder2));
            }

            titleTextView.setText(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.vorname) + " " + lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.name));
            // Subtitle and LED are reset on every bind because rows are recycled; the checks below
            // turn them back on only where they apply.
            subtitleTextView.setText("");
            leds.setVisibility(View.INVISIBLE);

            // The checks run in order. The current user's own entry gets the LED and the Ich
            // label; the club holder's entry gets the LED and the Inhaber label. Any other entry
            // with state 2 gets only the LED. An entry matching the user id never reaches the
            // holder check.
            if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId()) {
                leds.setVisibility(View.VISIBLE);
                subtitleTextView.setText(ClubPermissionFragment.this.getString(R.string.Ich));
            } else if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().clubHolder()) {
                leds.setVisibility(View.VISIBLE);
                subtitleTextView.setText(ClubPermissionFragment.this.getString(R.string.Inhaber));
            } else if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.state)) == 2) {
                leds.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Handles a row tap. Entries of the current user or of the club holder return without a
     * dialog. For state 2 the confirmation writes state 1, and for any other state it writes state
     * 2. So a state 0 entry becomes 2 on the first confirmed tap and 1 on the next.
     */
    private void onUserClick(final ClubPermission lvPermission) {
        if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().getUserId())
            return;
        if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers)) == AccountManager.sharedInstance().clubHolder())
            return;

        if (Utilities.parseInt(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.state)) == 2) {
            // The ContextThemeWrapper applies MyAlertDialogStyle to the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(), R.style.MyAlertDialogStyle));
            builder.setTitle(this.getString(R.string.Auswahl));
            builder.setMessage(this.getString(R.string.rechte_entfernen)).setCancelable(true).setPositiveButton(this.getString(R.string.Ja),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The new state is set on the local entry before saving. A failed save
                            // leaves that value on the object until loadClubTrainer replaces the
                            // list.
                            lvPermission.setAttribute(ClubPermission.ClubPermissionAttributes.state, Integer.toString(1));
                            lvPermission.save(new Entity.SuccessEntityInterface() {
                                @Override
                                public void onSuccess(boolean success) {
                                    if (success) {
                                        ArrayList<String> receivers = new ArrayList<String>();
                                        // The notification goes only to the user whose entry
                                        // changed, with type 2, the entry's club id and the
                                        // current team's id.
                                        receivers.add(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers));
                                        DatabaseHelper.sendPushNotificationArr(receivers, ClubPermissionFragment.this.getString(R.string.NotificationClubPermission), 2, lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Club_idClub), AccountManager.sharedInstance().getTeam().getEntityIDInt());
                                    }
                                    // Dismissal and reload happen whether or not the save
                                    // succeeded, so the list is refetched either way.
                                    dialog.dismiss();
                                    ClubPermissionFragment.this.loadClubTrainer();
                                }
                            });
                        }
                    }).setNegativeButton(this.getString(R.string.Nein),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Cancelling leaves the entry and its state untouched.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(), R.style.MyAlertDialogStyle));
            builder.setTitle(this.getString(R.string.Auswahl));
            builder.setMessage(this.getString(R.string.Erlauben)).setCancelable(true).setPositiveButton(this.getString(R.string.Ja),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Mirrors the state-2 branch above but writes state 2, using the same
                            // save, notify and reload steps.
                            lvPermission.setAttribute(ClubPermission.ClubPermissionAttributes.state, Integer.toString(2));
                            lvPermission.save(new Entity.SuccessEntityInterface() {
                                @Override
                                public void onSuccess(boolean success) {
                                    if (success) {
                                        ArrayList<String> receivers = new ArrayList<String>();
                                        receivers.add(lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Users_idUsers));
                                        DatabaseHelper.sendPushNotificationArr(receivers, ClubPermissionFragment.this.getString(R.string.NotificationClubPermission), 2, lvPermission.getAttribute(ClubPermission.ClubPermissionAttributes.Club_idClub), AccountManager.sharedInstance().getTeam().getEntityIDInt());
                                    }
                                    dialog.dismiss();
                                    ClubPermissionFragment.this.loadClubTrainer();
                                }
                            });
                        }
                    }).setNegativeButton(this.getString(R.string.Nein),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
