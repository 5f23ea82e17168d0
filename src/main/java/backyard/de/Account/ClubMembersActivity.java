/*
 * Lists the members of the current club, loaded through DatabaseHelper.getUsers, and marks those
 * already linked to one of the team's local players. When a trainer taps a member, a dialog offers
 * to link that member to a local player, plus removal from the club unless the member is the
 * trainer. When a non-trainer taps a member, the member's online profile opens instead. Linking
 * shows a second dialog of player names, stores the member's user id on the chosen player and
 * saves it; both linking and removal reload the list afterwards. A menu action shares an
 * invitation text through a messaging app.
 */
package backyard.de.Account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.CustomAlertAdapter;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClubMembersActivity extends AppCompatActivity {

	private ListView mListView;
	private UserListAdapter mAdapter;
	
	/**
	 * Shared with the adapter by reference, so clearing or refilling this list and then calling
	 * notifyDataSetChanged is what updates the visible rows.
	 */
	private List<HashMap<String, String>> mUserList;
	
	/**
	 * Kept as a field so the player-pick list's item listener can dismiss the dialog that contains
	 * it; it is assigned when connectUser shows that dialog.
	 */
	AlertDialog mAlertDialog = null;

	
	public ClubMembersActivity() {
		// Created in the constructor so the list already exists when onCreate hands it to the
		// adapter.
		mUserList = new ArrayList<HashMap<String,String>>();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_club_members);
		
		// Toolbar (TitleBar)
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		mListView = (ListView) findViewById(R.id.trainerListView);
		mAdapter = new UserListAdapter(this, mUserList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	            
	            // The position indexes mUserList directly because the adapter builds exactly one
	            // row per entry, in list order.
	            final HashMap<String, String> player = mUserList.get(position);
	             
	            if(AccountManager.sharedInstance().isTrainer() == true)
	            {
	                // The tapped member is the signed-in trainer, so removal is left out and only
	                // linking or cancelling is offered; both ids are compared as parsed ints.
	                if (Utilities.parseInt(player.get("idUsers")) == AccountManager.sharedInstance().getUserId()) {
	                    AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(ClubMembersActivity.this, R.style.MyAlertDialogStyle));
	                    alert.setTitle(getString(R.string.Auswahl));
	                    alert.setMessage("").setCancelable(true).setPositiveButton(getString(R.string.local_verbinden), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dialog.dismiss();
	                            connectUser(player);
	                        }
	                    }).setNegativeButton(getString(R.string.Abbrechen),
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int id) {
	                                    dialog.cancel();
	                                }
	                            });
	                    AlertDialog alertDialog = alert.create();
	                    alertDialog.show();
	                }
	                else {
	                    // Any other member gets a third, neutral button that removes that member
	                    // from the club.
	                    AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(ClubMembersActivity.this, R.style.MyAlertDialogStyle));
	                    alert.setTitle(getString(R.string.Auswahl));
	                    alert.setMessage("").setCancelable(true).setPositiveButton(getString(R.string.local_verbinden), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dialog.dismiss();
	                            connectUser(player);
	                        }
	                    }).setNeutralButton(getString(R.string.von_verein_entfernen), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dialog.dismiss();
	                            deletePlayer(player);
	                        }
	                    }).setNegativeButton(getString(R.string.Abbrechen),
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int id) {
	                                    dialog.cancel();
	                                }
	                            });
	                    AlertDialog alertDialog = alert.create();
	                    alertDialog.show();
	                }
	            } else {
	                // Non-trainers can only view a profile, and the member id is passed as the
	                // string extra idUsers.
	                Intent intent = new Intent(ClubMembersActivity.this, OnlineProfileActivity.class);
	                intent.putExtra("idUsers", player.get("idUsers"));
	                startActivity(intent);
	            }
	        }
	    });

		getUsers();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu_invite, menu);
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
                return true;

			
			case R.id.action_invite:
				onClickWhatsApp();
                return true;
                


			default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Sends the invitation text as plain text to one messaging app, named by its package, through
	 * a chooser. The package lookup comes first, so a missing app lands in the catch and shows a
	 * toast instead of starting the intent.
	 */
	private void onClickWhatsApp() {
		PackageManager pm=getPackageManager();
         try {

        	String InvationText   =getResources().getString(R.string.InvationText);
        	  
       	    
        	Intent waIntent = new Intent(Intent.ACTION_SEND);
        	waIntent.setType("text/plain");

        	// throws if WhatsApp is not installed
        	pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        	waIntent.setPackage("com.whatsapp");
        	waIntent.putExtra(Intent.EXTRA_TEXT, InvationText);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
	}
	
	
	
	/**
	 * Reloads mUserList with the club's users; the adapter is notified in every case, whether or
	 * not the download succeeded.
	 */
	private void getUsers() {
		
		DatabaseHelper.getUsers(this, new DatabaseHelper.CallbackInterface() {
			
			@Override
			public void onDownloadFinished(Boolean success, List<HashMap<String, String>> itemsList) {
				// Clearing happens before the success check, so a failed download leaves the list
				// empty rather than showing stale rows.
				mUserList.clear();
			
				if(success)
				{
				mUserList.addAll(itemsList);
				
				}
				mAdapter.notifyDataSetChanged();
				
			}
		});
	}
	
	private void deletePlayer(HashMap<String, String> player ) 
	{
		
		// The callback reloads the members whatever success value it receives, so the list always
		// reflects a fresh fetch after a removal attempt.
		DatabaseHelper.deletePlayerFromVerein(player,this, new DatabaseHelper.CallbackInterface() {
			
			@Override
			public void onDownloadFinished(Boolean success, List<HashMap<String, String>> itemsList) {
				
				getUsers();
				
				
			}
		});
		
	}
	
	
	/**
	 * Shows a dialog of the account's local player names. Picking one sets that player's
	 * Users_idUsers to the tapped member's idUsers and saves the player, which links the two, then
	 * reloads the members so the linked indicator updates.
	 */
	private void connectUser(final HashMap<String, String> player) {

		// Create alert

		AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));

		// list
		final ListView listView = new ListView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listView);

		alert.setView(layout);

		// The rows come from getPlayerNames, and the tapped position is mapped back through
		// getPlayerIdFromPosition, so both must use the same order.
		CustomAlertAdapter adapter = new CustomAlertAdapter(this, AccountManager.sharedInstance().getPlayerNames());

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Dismisses mAlertDialog, the dialog returned by alert.show below, before the progress
			// indicator appears and the save starts.
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// Hide alert

				mAlertDialog.dismiss();

				// Progress

				ProgressManager.sharedInstance().showProgress(ClubMembersActivity.this);

				// Get PlayerId

				final String playerId = AccountManager.sharedInstance().getPlayerIdFromPosition(position);
				
				// The player id arrives as a string and is parsed to an int for this lookup.
				HashMap<String, String> mPlayer = AccountManager.sharedInstance().getPlayer(Utilities.parseInt(playerId));

				// This is the key that getView compares with each member's idUsers to decide
				// whether the linked indicator is shown.
				mPlayer.put("Users_idUsers", player.get("idUsers"));
				
				VirtualPlayer vp = new VirtualPlayer(mPlayer);
				
				vp.save(new Entity.SuccessEntityInterface() {
					
					@Override
					public void onSuccess(boolean success) {
						// The progress indicator is dismissed and the list reloaded regardless of
						// the save's success flag.
						ProgressManager.sharedInstance().dismissProgress();
						getUsers();	
						
						
					}
				});
			}
		});

		alert.setTitle(getString(R.string.Waehlen));

		// Negative Button
		
		alert.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		    	   dialog.dismiss();
		       }
		   });

		// Show alert

		mAlertDialog = alert.show();

	}

	/**
	 * Binds each member map to a row with photo, full name, role text and a linked indicator,
	 * reading the same list instance that the activity clears and refills.
	 */
	public class UserListAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		private List<HashMap<String, String>> items;

		public UserListAdapter(Activity a, List<HashMap<String, String>> items) {
			this.activity = a;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int location) {
			return items.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The inflater is fetched on first use and then reused; recycled row views skip
			// inflation and are only rebound.
			if (inflater == null)
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.simple_list_item_2_image, null);

			TextView text1 = (TextView) convertView.findViewById(R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(R.id.text2);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.green_led);
			

			SmartImageView cirkeImage = (SmartImageView) convertView.findViewById(R.id.imageViewChatUserPhoto);

			HashMap<String, String> item = items.get(position);
			
			// A non-empty foto value is turned into a full image URL by the HTTP client. Otherwise
			// the URL is cleared and a placeholder is set, so a recycled row never keeps the
			// previous member's photo.
			if (item.get("foto") != null && !String.valueOf(item.get("foto")).isEmpty()) {
				cirkeImage.setImageUrl(HttpClient.sharedInstance(activity).logoUrlForSaisonImage((String) item.get("foto")));
			} else {
				cirkeImage.setImageUrl(null);
				cirkeImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));
			}

			
			// Titel
			
			text1.setText(item.get("vorname") + " " + item.get("name"));
			// The numeric role is parsed and mapped to its display text by getShareLevelString2.
			text2.setText(getString(R.string.Role) + ": " + Utilities.sharedInstance().getShareLevelString2(Utilities.parseInt(item.get("role")), activity));
			
			
			
			// For each row, the team's players are scanned until one has a non-empty Users_idUsers
			// whose parsed value equals this member's parsed idUsers. For example, a member with
			// idUsers 17 shows the indicator if any player holds 17.
			List<VirtualPlayer> mplayerList = AccountManager.sharedInstance().getTeamPlayerList();
			
			boolean bExists = false;
			if(mplayerList != null){
			for(VirtualPlayer vp : mplayerList){
			    
				
				if(vp.getAttributeByKey("Users_idUsers") != null && !vp.getAttributeByKey("Users_idUsers").isEmpty() && 
						Utilities.parseInt(vp.getAttributeByKey("Users_idUsers")) == Utilities.parseInt(item.get("idUsers"))){
					// existiert bereits
					
					bExists = true;
					break;
			    }
			
			}
			
			}
			
			if(bExists){
				imageView.setVisibility(View.VISIBLE);
			}
			else{
				// INVISIBLE keeps the indicator's space, so every row has the same layout whether
				// or not the member is linked.
				imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
}
