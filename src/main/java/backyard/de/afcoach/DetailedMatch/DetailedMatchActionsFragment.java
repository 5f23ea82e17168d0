/*
 * Shows a match's actions and exchanges together in one sorted list, and lets the user open an
 * editor for any row, or create a new action if they are a trainer. Data comes from the delegate's
 * current match object; loadData copies it into mAdapterList, and the ListAdapter draws its rows
 * from that list. The editor activities report back through onActivityResult, which saves the
 * returned map with DatabaseHelper and then asks the delegate to reload actions. setDelegate must
 * run before onCreateView, because loadData and the click handlers use the delegate without a null
 * check.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backyard.de.Entities.Entity;
import backyard.de.Entities.MatchAction;
import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DetailedMatchActionsFragment extends Fragment {

	private View mContentView;
	private ListView mListView;
	private ListAdapter mAdapter;
	/**
	 * Pager adapter that supplies the current match, its formation and reserve lists, and the
	 * loadActions reload. It is null until setDelegate is called.
	 */
	private DetailedMatchPagerAdapter delegate = null;
	/**
	 * The adapter holds this same list instance, so loadData refills it in place and then calls
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List<Entity> mAdapterList = new ArrayList<Entity>();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 3 comes from ActionActivity, started by an item click or by newAction.
		// Request code 4 comes from ExchangeActivity, started only by an item click.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// A result carrying "reload" skips saving entirely and only refreshes the list
				// from the delegate.
				if (intent.hasExtra("reload")) {
					delegate.loadActions();
				} else {
					HashMap<String, String> action = (HashMap<String, String>) intent.getSerializableExtra("currentAction");

					// the identifier field is only used locally, remove it before saving
					if (action.get("identifier") != null) {
						// loadData adds identifier (400 or 100) only to choose the row type.
						// Removing it keeps that key out of the map handed to DatabaseHelper.
						action.remove("identifier");
					}

					// if the action contains a new goal for one of the teams, update scores
					if (intent.hasExtra("newTor")) {
						// Scores are updated before the save starts, using infoart and isGegner
						// parsed as ints.
						delegate.mCurrentMatchObject.updateScores(Utilities.parseInt(action.get("infoart")), Utilities.parseInt(action.get("isGegner")));
					}
					
					// Only newAction puts "isNew", so a new action is inserted under the match's
					// idMatches. Rows opened from the list go to the update branch.
					if (intent.hasExtra("isNew")) {
						ProgressManager.sharedInstance().showProgress(getActivity());
						  DatabaseHelper.insertSpielinfo(action, AccountManager.sharedInstance().teamIdString(), delegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {

								@Override
								public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list) {
									// The list reloads even when success is false, so a failed
									// save shows up as the old data coming back, with an error toast.
									delegate.loadActions();
									ProgressManager.sharedInstance().dismissProgress();
									// getActivity() can be null if the fragment was detached
									// before the callback ran, so the toast is skipped in that
									// case.
									if ((success == null || !success) && getActivity() != null) {
										ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
									}
								}
								
							});
					  
					} else {
						// The update path shows no progress dialog, so this callback has nothing
						// to dismiss.
						DatabaseHelper.updateSpielinfo(action, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {

							@Override
							public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list) {
								delegate.loadActions();
								if (!success) {
									ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
								}
							}
							
						});
					}

				}
			}
		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK && intent != null) {
			// Exchange results are updates, or "reload" after a delete. Exchanges are never
			// created from this fragment.
			HashMap<String, String> action = (HashMap<String, String>) intent.getSerializableExtra("currentAction");

			if (intent.hasExtra("reload")) {
				delegate.loadActions();
			} else if (action != null) {
				// the identifier field is only used locally, remove it before saving
				if (action.get("identifier") != null) {
					action.remove("identifier");
				}

				// Exchanges are saved with updateAuswechslungen rather than updateSpielinfo. They
				// are never inserted from here.
				DatabaseHelper.updateAuswechslungen(action, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {

					@Override
					public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list) {
						delegate.loadActions();				
						if (!success) {
							ToastErrorCode.makeTextFromErrorCode(getActivity(), "", 700);
						}
					}
					
				});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_detailed_match_actions, container, false);
		
		mListView = (ListView) mContentView.findViewById(R.id.listViewActions);
		// The adapter is given mAdapterList by reference, so click positions index the same list
		// that the rows were drawn from.
		mAdapter = new ListAdapter(getActivity(), mAdapterList);
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(true);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Entity action = mAdapterList.get(position);
				
				// Auswechslung bearbeiten
				if (Utilities.parseInt(action.getAttributeByKey("identifier")) == 400) {
					Intent intent = new Intent(getActivity(), ExchangeActivity.class);

					// get players of first team
					ArrayList<String> spielerList1 = new ArrayList<String>();
					for (MatchFormations formation : delegate.getFormation2List()) {
						if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null && formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer").isEmpty() == false) {
							spielerList1.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
						}
					}

					// get reserve players of first team
					ArrayList<String> reserveList1 = new ArrayList<String>();
					for (MatchFormations formation : delegate.getReserveList()) {
						if (formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null && formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer").isEmpty() == false) {
							reserveList1.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
						}
					}
					
					// If either list has no usable ids, the tap does nothing and the exchange
					// editor is not opened.
					if (reserveList1.size() == 0 || spielerList1.size() == 0)
						return;
					
					intent.putStringArrayListExtra("spielerList", spielerList1);
					intent.putStringArrayListExtra("reserveList", reserveList1);
					intent.putExtra("currentAction", action.getmEntityMap());

					startActivityForResult(intent, 4);

				// Spielaktion bearbeiten
				} else {
					// Unlike the exchange path, ids here are added without filtering, so null or
					// empty ids can appear. Formation players come first, then reserves.
					ArrayList<String> players = new ArrayList<String>();
					for (MatchFormations formation : delegate.getFormation2List()) {
						players.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
					}
					for (MatchFormations formation : delegate.getReserveList()) {
						players.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
					}

					Intent intent = new Intent(getActivity(), ActionActivity.class);
					intent.putExtra("currentAction", action.getmEntityMap());
					intent.putStringArrayListExtra("spielerList", players);
	
					startActivityForResult(intent, 3);
				}
			}
			
		});
		
		FloatingActionButton formationButton = (FloatingActionButton) mContentView.findViewById(R.id.buttonNew);
		// Only trainers get a working create button; for everyone else it is removed from the
		// layout with GONE.
		if (AccountManager.sharedInstance().isTrainer() == true) {
			formationButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					newAction();
				}
			});		
		} else {
			formationButton.setVisibility(View.GONE);
		}
		
		// Fills the list right away if the match is already loaded. Otherwise the guard in
		// loadData leaves the list empty.
		loadData();
		
		return mContentView;
	}

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
	}
	
	/*
	 * User clicked on "add new action"-button to create a new action
	 */
	private void newAction() {
		// create a new hashmap for the action
        HashMap<String, String> action = DatabaseHelper.getNewAction();
        // The new action starts at the stopwatch's current minute. For example, if
        // mCurrentSpielminute is 34, the map gets "34".
        action.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));

        ArrayList<String> players = new ArrayList<String>();
		for (MatchFormations formation : delegate.getFormation2List()) {
			players.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
		}
		for (MatchFormations formation : delegate.getReserveList()) {
			players.add(formation.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
		}
		
        // store the action-hashmap in the intent
        Intent intent = new Intent(getActivity(), ActionActivity.class);
        // The "isNew" extra is what makes onActivityResult insert this action instead of updating
        // it.
        intent.putExtra("isNew", true);
        intent.putExtra("currentAction", action);
        intent.putStringArrayListExtra("spielerList", players);
        startActivityForResult(intent, 3);
	}

	public DetailedMatchPagerAdapter getDelegate() {
		return delegate;
	}

	public void setDelegate(DetailedMatchPagerAdapter delegate) {
		this.delegate = delegate;
	}
	
	public void loadData() {
		// Does nothing until the view exists and the delegate has a match object.
		if (mContentView == null || delegate.mCurrentMatchObject == null) {
			return;
		}

		List<MatchAction> actionList = delegate.mCurrentMatchObject.mMatchActionList;
		List<MatchExchange> exchangeList = delegate.mCurrentMatchObject.mMatchExchangeList;
		
		// Tags every exchange with identifier 400 and every action with 100, directly on the match
		// object's entities. getView and the click handler test for 400 to tell the two kinds
		// apart.
		for (MatchExchange e : exchangeList) {
			e.setAttributeByKey("identifier", Integer.toString(400));
		}
		
		for (MatchAction ac : actionList) {
			ac.setAttributeByKey("identifier", Integer.toString(100));
		}
		
		mAdapterList.clear();
		mAdapterList.addAll(actionList);
		mAdapterList.addAll(exchangeList);
		// Both kinds are ordered together by Entity's natural ordering. For example, 2 actions and
		// 1 exchange become 3 rows in that combined order.
		Collections.sort(mAdapterList);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/*
	 * ListAdapter: Provides data for the listView
	 */
	public class ListAdapter extends BaseAdapter {
		 
	    private Activity activity;
	    private LayoutInflater inflater;
	    private List<Entity> items;
	 
	    public ListAdapter(Activity activity, List<Entity> items) {
	        this.activity = activity;
	        this.items = items;
	    }
	 
	    public int getCount() {
	        return items.size();
	    }
	 
	    public Object getItem(int location) {
	        return items.get(location);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (inflater == null) {
	            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	        
	        final Entity action = items.get(position);

	        View vi;
	        // Exchange rows use the Auswechslung layout and every other row uses the normal
	        // layout. The minute is shown with "'" appended, e.g. "34'". For exchanges, player
	        // names come from AccountManager by id when an id is present, or else from
	        // AusgewechseltName and EingewechseltName.
	        if (Utilities.parseInt(action.getAttributeByKey("identifier")) == 400) {
	    		vi = getActivity().getLayoutInflater().inflate(R.layout.listview_action_auswechslung, null);
	        } else {
	    		vi = getActivity().getLayoutInflater().inflate(R.layout.listview_action_normal, null);
	        }
	        
	        ((TextView) vi.findViewById(R.id.actionSpielminute)).setText(action.getAttributeByKey("spielminute") + "'");

	        // exchanges
	        if (Utilities.parseInt(action.getAttributeByKey("identifier")) == 400) {
				//Ausgewechselt-Spieler
		    	if (action.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null && action.getAttributeByKey("VirtualPlayer_idVirtualPlayer").isEmpty() == false) {
		    		((TextView) vi.findViewById(R.id.actionAuswechslung)).setText(getString(R.string.eingewechselt_fur) + " " + AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(action.getAttributeByKey("VirtualPlayer_idVirtualPlayer"))));
		        } else {
		        	((TextView) vi.findViewById(R.id.actionAuswechslung)).setText(getString(R.string.eingewechselt_fur) + " " + action.getAttributeByKey("AusgewechseltName"));					
		        }

				// Eingewechselt-Spieler
		    	if (action.getAttributeByKey("VirtualPlayer_idVirtualPlayer1") != null && action.getAttributeByKey("VirtualPlayer_idVirtualPlayer1").isEmpty() == false) {
		    		((TextView) vi.findViewById(R.id.actionEinwechslung)).setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(action.getAttributeByKey("VirtualPlayer_idVirtualPlayer1"))));
		        } else {
		        	((TextView) vi.findViewById(R.id.actionEinwechslung)).setText(action.getAttributeByKey("EingewechseltName"));					
		        } 
		        
			// actions
			} else {
				// Infoart
		        int infoart = Utilities.parseInt(action.getAttributeByKey("infoart"));
		        ((TextView) vi.findViewById(R.id.actionArt)).setText(Utilities.sharedInstance().getInfoartString(infoart, getActivity()));
				
				// Player
	        	if (action.getAttributeByKey("VirtualPlayer_idVirtualPlayer") != null && action.getAttributeByKey("VirtualPlayer_idVirtualPlayer").isEmpty() == false) {
	        		// The player id is parsed to an int for the AccountManager name lookup.
	        		int playerIdentifier = Utilities.parseInt(action.getAttributeByKey("VirtualPlayer_idVirtualPlayer"));
	        		String playerName = AccountManager.sharedInstance().getPlayerName(playerIdentifier);

	        		// When infoart is 9, the action's beschreibung is shown two line breaks below
	        		// the player name.
	        		if (infoart == 9)
	        			playerName += "\n\n" + action.getAttributeByKey("beschreibung");
	        		
	        		((TextView) vi.findViewById(R.id.actionName)).setText(playerName);
	        	} else {
	        		// Without a player id, an isGegner value of 1 shows the Gegner string with the
	        		// name and minute in red. Any other value leaves the name blank and turns the
	        		// minute green.
	        		if (Utilities.parseInt(action.getAttributeByKey("isGegner")) == 1) {
			        	((TextView) vi.findViewById(R.id.actionName)).setText(getActivity().getString(R.string.Gegner));
			        	((TextView) vi.findViewById(R.id.actionName)).setTextColor(getResources().getColor(R.color.RED_COLOR));
			        	((TextView) vi.findViewById(R.id.actionSpielminute)).setTextColor(getResources().getColor(R.color.RED_COLOR));
	        		} else {
			        	((TextView) vi.findViewById(R.id.actionName)).setText("");
			        	((TextView) vi.findViewById(R.id.actionName)).setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
			        	((TextView) vi.findViewById(R.id.actionSpielminute)).setTextColor(getResources().getColor(R.color.GREEN_COLOR));
	        		}
	        	}
			}

	        return vi;
	    }
	 
	}

}
