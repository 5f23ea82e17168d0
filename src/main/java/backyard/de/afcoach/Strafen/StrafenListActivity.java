/*
 * Lists a team's penalties for one season, narrowed by a penalty filter and a player filter read
 * from the intent, and opens DetailedStrafeActivity for a tapped row. Each onResume calls
 * loadData, which asks Strafen.getEntities for the entries; its onGet callback refills
 * mStrafenList and notifies the adapter. The adapter holds that same list, so the click handler
 * and the rows index the same data. Each row shows the player found through AccountManager, the
 * date and kind of offence, and either the money amount or the penalty text.
 */
package backyard.de.afcoach.Strafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Strafen;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrafenListActivity extends AppCompatActivity {
	private StrafenListAdapter mAdapter;
    private ListView mListView;
    /**
     * The adapter holds this exact list, so it must be changed in place with clear and add;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Strafen> mStrafenList = new ArrayList<Strafen>();
    
    /**
     * Expected keys: "StrafenFilter" and "PlayerFilter" in mFilter, "idSeason" in mCurrentSeason.
     * loadData reads them without a null check, so callers must supply both extras.
     */
    HashMap<String, String> mFilter;
    HashMap<String, String> mCurrentSeason;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strafen_list);
        
        //setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        mListView = (ListView)findViewById(R.id.listViewStrafen);
        mAdapter = new StrafenListAdapter(this, mStrafenList);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mStrafenList, the same list the adapter draws, so the tapped
				// row and the passed entry match.
				Strafen playerAttendance = ((Strafen)mStrafenList.get(position));
				Intent intent = new Intent(StrafenListActivity.this, DetailedStrafeActivity.class);
                intent.putExtra("currentStrafe", playerAttendance);
                startActivity(intent);
			}
		});
        
        Intent intent = this.getIntent();
        mFilter = (HashMap<String, String>) intent.getSerializableExtra("strafenFilter");
        mCurrentSeason = (HashMap<String, String>) intent.getSerializableExtra("currentSeason");
        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
	    	finish();
	    	return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list reflect changes made in the detail screen after
		// returning from it.
		loadData();
	}
	
	private void loadData()
	{
		Strafen.getEntities(AccountManager.sharedInstance().teamIdString(), mCurrentSeason.get("idSeason"), mFilter.get("StrafenFilter"), mFilter.get("PlayerFilter"), 
				new Entity.PublicEntityInterface() {
					
					@Override
					public void onInsertArr(List<Entity> entityArray) {
					}
					
					@Override
					public void onInsert(Entity entity) {
					}
					
					@Override
					public void onGet(List<Entity> entityArray) {
						// The list is cleared before the null check, so a null result leaves the
						// list empty rather than stale.
						mStrafenList.clear();
						
						if (entityArray != null) {
							for (Entity entity : entityArray) {
								Strafen strafe = (Strafen)entity;
								// Only penalties with a non-empty player id are shown; an entry
								// whose VirtualPlayer_idVirtualPlayer is null or "" is dropped.
								if (strafe.getAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer) != null && strafe.getAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer).isEmpty() == false) {
									mStrafenList.add(strafe);
								}
							}
						}
						
						mAdapter.notifyDataSetChanged();
					}
				});
	}
	
	public class StrafenListAdapter extends BaseAdapter {
	    private Activity activity;
	    private LayoutInflater inflater;
	    private List<Strafen> items;
	    
	    public StrafenListAdapter(Activity activity, List<Strafen> items) {
	        this.activity = activity;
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
	
	        // The inflater is fetched lazily on the first row and reused after that.
	        if (inflater == null)
	            inflater = (LayoutInflater) activity
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A recycled row is reused as it is, so every branch below must overwrite all of its
	        // texts and its image.
	        if (convertView == null)
	            convertView = inflater.inflate(R.layout.list_item_player, null);
	
	        TextView postion = (TextView) convertView.findViewById(R.id.postion);
	        TextView title = (TextView) convertView.findViewById(R.id.title);
	        TextView spitzname = (TextView) convertView.findViewById(R.id.spitzname);
	        SmartImageView playerImage = (SmartImageView) convertView.findViewById(R.id.thumbnail);
	
	        Strafen strafe = items.get(position);
	        
	        VirtualPlayer player = AccountManager.sharedInstance().getVirtualPlayerObject(strafe.getAttribute(Strafen.StrafenAttributes.VirtualPlayer_idVirtualPlayer));
	        // When the player id is not known to AccountManager, the row is blanked, shows a
	        // placeholder image, and returns before the date parsing below.
	        if (player == null) {
	        	
	            title.setText("");
	            postion.setText("");
	            spitzname.setText("");
	            
	            
	            playerImage.setImageDrawable((getResources().getDrawable(R.drawable.placeholder2)));
	            
	    		return convertView;
	        }
	        
	        String picUrl = player.getAttribute(VirtualPlayer.VirtualPlayerAttributes.foto);
	        if (picUrl == null || String.valueOf(picUrl).isEmpty()) {
	        	playerImage.setImageDrawable((getResources().getDrawable(R.drawable.placeholder2)));
	        }
	        else {
		        // The foto attribute is turned into a full image URL by HttpClient before
		        // SmartImageView loads it.
		        playerImage.setImageUrl(HttpClient.sharedInstance(activity).logoUrlForSaisonImage(String.valueOf(picUrl)));
	        }
	            
	        title.setText(player.getAttribute( VirtualPlayer.VirtualPlayerAttributes.vorname) + " " + player.getAttribute( VirtualPlayer.VirtualPlayerAttributes.nachname));
	        // wann must be numeric text, because Double.parseDouble throws on null or on
	        // non-numeric input before the date is formatted.
	        postion.setText(Utilities.sharedInstance().getDateStringShort(Double.parseDouble(strafe.getAttribute(Strafen.StrafenAttributes.wann))) + ", " + strafe.getAttribute(Strafen.StrafenAttributes.verstossart));
	        
	        // Money mode shows, for example, geldstrafe "5" as "5 EUR"; otherwise the strafe text
	        // is shown as it is.
	        if (Utilities.parseInt(strafe.getAttribute(Strafen.StrafenAttributes.isGeldstrafe)) == 1)
	        	spitzname.setText(strafe.getAttribute(Strafen.StrafenAttributes.geldstrafe) + " EUR");
	        else
	        	spitzname.setText(strafe.getAttribute(Strafen.StrafenAttributes.strafe));
	
	        return convertView;
	    }
	
	}
}
