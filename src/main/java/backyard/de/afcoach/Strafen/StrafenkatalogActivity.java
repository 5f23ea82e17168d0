/*
 * Shows the team's penalty catalogue in three sections, one per kind (art 0, 1, 2), with section
 * titles from getStrafenString, and reloads it on every resume. Tapping a row opens
 * DetailedStrafenkatalogActivity with that entry. Editors also get an add action that inserts a
 * blank entry and opens it in the same detail screen. mHeaderList and mStrafenkatalogList are
 * handed to the adapter by reference and kept index-aligned, so section i always means kind i.
 */
package backyard.de.afcoach.Strafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Strafenkatalog;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class StrafenkatalogActivity extends AppCompatActivity {

	private StrafenkatalogListAdapter mAdapter;
    private HeaderListView mListView;
    /**
     * Section titles; the index equals the art value, and the list is filled once in onCreate.
     */
    private List<String> mHeaderList = new ArrayList<String>();
    
    /**
     * Outer index is the section and the art value; inner lists hold that kind's entries in the
     * order they were returned.
     */
    private List<List<Strafenkatalog> > mStrafenkatalogList = new ArrayList<List<Strafenkatalog> >();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strafenkatalog);

        //setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        mListView = (HeaderListView)findViewById(R.id.headerListViewStrafenkatalog);
        mAdapter = new StrafenkatalogListAdapter(this, mStrafenkatalogList, mHeaderList);
        mListView.setAdapter(mAdapter);
        
        // The headers are added after setAdapter, which is fine because the number of sections
        // comes from mStrafenkatalogList. That list stays empty until the first onGet.
        for (int i=0; i<3; i++) {
            mHeaderList.add(Utilities.sharedInstance().getStrafenString(i, StrafenkatalogActivity.this));
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
    		MenuInflater mi = new MenuInflater(getApplication());
            mi.inflate(R.menu.menu_strafenkatalog, menu);
    	}
    	
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
	    	finish();
	    	return true;
	    	
		case R.id.action_add:
			// A new entry with no data; the detail screen receives it only after insertEntity
			// reports back through onInsert.
			Strafenkatalog catalogEntry = new Strafenkatalog(null);
			catalogEntry.insertEntity(AccountManager.sharedInstance().teamIdString(), new Entity.PublicEntityInterface() {
				
				@Override
				public void onInsertArr(List<Entity> entityArray) {
				}
				
				@Override
				public void onInsert(Entity entity) {
					// On a null insert result, the user sees the error toast and stays on the
					// list.
					if (null != entity){
						Strafenkatalog entry = (Strafenkatalog)entity;
						Intent intent = new Intent(StrafenkatalogActivity.this, DetailedStrafenkatalogActivity.class);
		                intent.putExtra("currentStrafenkatalog", entry);
		                startActivity(intent);
						// The list screen closes only when the insert returned an entity.
						finish();
					} else {
						Toast.makeText(StrafenkatalogActivity.this, R.string.error_700, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onGet(List<Entity> entityArray) {
				}
			});
	    	return true;
	
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}
	
	private void loadData()
	{
		Strafenkatalog.getEntities(AccountManager.sharedInstance().teamIdString(), new Entity.PublicEntityInterface() {
			
			@Override
			public void onInsertArr(List<Entity> entityArray) {
			}
			
			@Override
			public void onInsert(Entity entity) {
			}
			
			@Override
			public void onGet(List<Entity> entityArray) {
				// Cleared before the null check, so a null result gives zero sections.
				mStrafenkatalogList.clear();
				
				if (entityArray != null) {
					
					List<Strafenkatalog> typ0 = new ArrayList<Strafenkatalog>();
					List<Strafenkatalog> typ1 = new ArrayList<Strafenkatalog>();
					List<Strafenkatalog> typ2 = new ArrayList<Strafenkatalog>();
					
					for (Entity strafniste : entityArray) {
						Strafenkatalog strafEntry = (Strafenkatalog) strafniste;
						
						// Entries whose art parses to anything other than 0, 1 or 2 appear in no
						// section.
						if (Utilities.parseInt(strafEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.art)) == 0)
							typ0.add(strafEntry);
						else if (Utilities.parseInt(strafEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.art))== 1)
							typ1.add(strafEntry);
						else if (Utilities.parseInt(strafEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.art)) == 2)
							typ2.add(strafEntry);
					}
					
					// All three lists are always added, in this order, even when empty. This keeps
					// section i aligned with mHeaderList[i], so an empty kind still shows its
					// header.
					mStrafenkatalogList.add(typ0);
					mStrafenkatalogList.add(typ1);
					mStrafenkatalogList.add(typ2);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public class StrafenkatalogListAdapter extends SectionAdapter {
	    private Activity activity;
	    private LayoutInflater inflater;
	    private List<String> headerList;
	    private List<List<Strafenkatalog> > items;
	    
	    public StrafenkatalogListAdapter(Activity activity, List<List<Strafenkatalog> > items, List<String> headerList) {
	        this.activity = activity;
	        this.items = items;
	        this.headerList = headerList;
	    }
	    
	    @Override
	    public int numberOfSections() {
	        // Returns 0 before the first load or after a null result, and 3 otherwise.
	        return items.size();
	    }
		
		@Override
		public int numberOfRows(int section) {
		       // Out-of-range sections and any failure while reading a section both count as zero
		       // rows.
		       if( section >= items.size() )
		            return 0;

		        try{
		            return items.get(section).size();
		        }catch( Throwable t ){
		            return 0;
		        }
		}
		
	
	
	    @Override
	    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
	
	        if (inflater == null)
	            inflater = (LayoutInflater) activity
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if (convertView == null)
	            convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
	
	        // section and row come from the list view, which stays within numberOfSections and
	        // numberOfRows.
	        Strafenkatalog catalogEntry = items.get(section).get(row);
	        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
	        TextView subtitle = (TextView) convertView.findViewById(android.R.id.text2);
	        
	        title.setText(catalogEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.grund));
	        if (Utilities.parseInt(catalogEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.isGeldstrafe)) == 1)
	        	subtitle.setText(catalogEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.geldstrafe) + " EUR");
	        else
	        	subtitle.setText(catalogEntry.getAttribute(Strafenkatalog.StrafenkatalogAttributes.strafe));
	
	        // Colours are set on every bind because recycled views may come from elsewhere and
	        // carry other settings.
	        convertView.setBackgroundColor(getResources().getColor(R.color.WHITE_COLOR));
	        title.setTextColor(getResources().getColor(R.color.DARK_TEXT_COLOR));
	
	        return convertView;
	    }
	
	    @Override
	    public View getSectionHeaderView(int section, View convertView,
	            ViewGroup parentView) {
	
	        if (convertView == null) {
	            // android.R.layout.simple_list_item_1 has a TextView as its root, which allows the
	            // cast to TextView below.
	            if (getSectionHeaderItemViewType(section) == 0) {
	                convertView = activity
	                        .getLayoutInflater()
	                        .inflate(
	                                android.R.layout.simple_list_item_1,
	                                null);
	            } else {
	                convertView = activity
	                        .getLayoutInflater()
	                        .inflate(
	                                android.R.layout.simple_list_item_2,
	                                null);
	            }
	        }
	
	        String headerEntry = headerList.get(section);
	        TextView tf = (TextView)convertView;
	        tf.setText(headerEntry);
	        tf.setTextColor(getResources().getColor(R.color.LIGHT_TEXT_COLOR));
	
	        convertView.setBackgroundColor(getResources().getColor(R.color.MAIN_GREW_COLOR));
	
	        return convertView;
	    }
	
	    @Override
	    public int getSectionHeaderViewTypeCount() {
	        return 2;
	    }
	
	    @Override
	    public int getSectionHeaderItemViewType(int section) {
	        return 0;
	    }
	
	    @Override
	    public boolean hasSectionHeaderView(int section) {
	        return true;
	    }
	
	    @Override
	    public Object getRowItem(int section, int row) {
	        // Row clicks read items directly in onRowItemClick, so nothing here depends on this
	        // returning an entry.
	        return null;
	    }
	
	    @Override
	    public void onRowItemClick(AdapterView<?> parent, View view,
	            int section, int row, long id) {
	        // The tapped entry goes to the detail screen under the same extra name that the add
	        // path uses.
	        super.onRowItemClick(parent, view, section, row, id);
	
	        Strafenkatalog catalogEntry = items.get(section).get(row);
	        Intent intent = new Intent(activity, DetailedStrafenkatalogActivity.class);
            intent.putExtra("currentStrafenkatalog", catalogEntry);
            startActivity(intent);
	    }
	}
}
