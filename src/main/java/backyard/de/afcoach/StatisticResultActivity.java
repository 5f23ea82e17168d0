/*
 * Displays season statistics, passed in through the intent extra "data", as one flat RecyclerView
 * list of header and child rows. For each season map, onCreate appends rows in a fixed order: a
 * season header, a total-count row, optional result and forfeit rows, then player rows. Player
 * rows come either from one appearance list under "SpielerArr" or from up to seven per-attendance
 * lists under "SpielerArr0" to "SpielerArr6". All rows are collected in mAdapterList before
 * FileScanAdapter is created around that same list, and the adapter picks a layout for each row
 * from Item.type.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticResultActivity extends AFActivity{
    
    /**
     * Holds every row in display order; the adapter keeps a reference to this same list rather
     * than a copy, so it is filled completely before the adapter is set.
     */
    List<Item> mAdapterList = new ArrayList<>();
    
    private RecyclerView mRecyclerView;
    private FileScanAdapter mAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_statistic_result);
        
        Toolbar toolbar =  findViewById (R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setTitle("Statistic");
        
    
        mRecyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // setHasFixedSize only tells the RecyclerView that its own size doesn't depend on adapter
        // content; the list here is built once and never changes afterwards.
        mRecyclerView.setHasFixedSize(true);
    
    
        Intent intent = getIntent();
        // Without the "data" extra no rows are added and the list stays empty.
        if (intent.hasExtra("data")) {
            
            List<HashMap<String, Object>> mapArray = new ArrayList();
            

            
            // The extra is expected to be a List of HashMap<String, Object>; the unchecked copy
            // into mapArray means a wrong element type only fails when the loop assigns each entry
            // to a HashMap.
            List mapArrayParam = (List) intent.getSerializableExtra("data");
            mapArray.addAll(mapArrayParam);
            for (HashMap<String, Object> map : mapArray) {
    
                Item item = new Item(Item.TYPE_HEADER,
                        getString(R.string.SaisonName) + ": " + map.get("SaisonName"));
                mAdapterList.add(item);
                
                
                // Season total used as the percentage base for the attendance rows below; it stays
                // 0.0 when "Count" is missing or not a number, which makes those rows show plain
                // counts.
                double countHeaderDouble = 0.0;
                
                try {
                    countHeaderDouble = Double.parseDouble((String) map.get("Count"));
                } catch(Exception e) {
                }

                // Counts in this part of the map are Strings and are shown exactly as stored.
                Item displayHowManyTimeTeamPlayed = new Item(Item.TYPE_CHILD, (String) map.get("CountName"), (String) map.get("Count"));
                mAdapterList.add(displayHowManyTimeTeamPlayed);
                
                
                // The five result rows appear only when "gewonnen" is present; the other four keys
                // are read without a check of their own and are assumed to come along with it.
                if (map.containsKey("gewonnen")) {
                    // The two leading spaces indent these rows under the total-count row above.
                    Item displayHowManyTimeTeamWonDuringTime = new Item(Item.TYPE_CHILD, "  " + getString(R.string.davon_gewonnen_6b581ba9c642a7518b2dce86a637d8b9), (String) map.get("gewonnen"));
                    mAdapterList.add(displayHowManyTimeTeamWonDuringTime);
    
                    Item displayHowManyTimeTeamLostDuringTime = new Item(Item.TYPE_CHILD, "  " + getString(R.string.davon_verloren_30293f86a9f870a3767c686b2ce53325), (String) map.get("verloren"));
                    mAdapterList.add(displayHowManyTimeTeamLostDuringTime);
    
                    Item displayHowManyTimeTeamDrawDuringTime = new Item(Item.TYPE_CHILD, "  " + getString(R.string.davon_unentschieden_1d654165f3d50559df3c48beb8453040), (String) map.get("unentschieden"));
                    mAdapterList.add(displayHowManyTimeTeamDrawDuringTime);
    
                    Item displayHowManyTimeTeamWonLAF = new Item(Item.TYPE_CHILD, "  " + getString(R.string.davon_kampflos_gewonnen_090b00132dbd3fecc0665db8c15990a8), (String) map.get("kampflosgewonnen"));
                    mAdapterList.add(displayHowManyTimeTeamWonLAF);
    
                    Item displayHowManyTimeTeamLostLAF = new Item(Item.TYPE_CHILD, "  " + getString(R.string.davon_kampflos_verloren_02f5a4884687656273aa415b0c0009cb), (String) map.get("kampflosverloren"));
                    mAdapterList.add(displayHowManyTimeTeamLostLAF);
                }
    
                // Player data comes in one of two shapes: a single "SpielerArr" list with
                // appearances and minutes, or otherwise indexed lists, one for each attendance
                // state.
                if (map.containsKey("SpielerArr")) {
                    Item displayhowManyTimeHeader = new Item(Item.TYPE_HEADER,getResources().getString(R.string.spieleinsatze_der_spieler));
                    mAdapterList.add(displayhowManyTimeHeader);
    
    
                    List<HashMap<String, Object>> spielerArr = (List) map.get("SpielerArr");
    
                    // An empty list still gets a single "-" row, so the header never appears on
                    // its own.
                    if (spielerArr.size() == 0) {
                        Item displayLine = new Item(Item.TYPE_CHILD, "-","");
                        mAdapterList.add(displayLine);
        
                    } else {
        
                        for (HashMap<String, Object> spielerRow : spielerArr) {
                            String displayName = (String) spielerRow.get("name");
                            // In this shape count and minuten must be Integer objects, because the
                            // casts unbox them, unlike the String counts elsewhere; for example
                            // count 5 and minuten 210 display as "5 (210 min)".
                            String displayCount = Integer.toString((int)spielerRow.get("count"))
                                                  + " ("
                                                  + Integer.toString((int)spielerRow.get("minuten")) + " min"
                                                  + ")";
            
                            Item displayLine = new Item(Item.TYPE_CHILD, displayName, displayCount);
                            mAdapterList.add(displayLine);
            
            
            
                        }
        
        
        
                    }
    
    
                } else {
                    // Indices 0 to 6 are probed; each key that is present adds a header whose text
                    // comes from Utilities.getAttendenceString for that index, and absent indices
                    // add nothing.
                    for (int i = 0; i < 7; i++) {
        
        
                        if (map.containsKey("SpielerArr" + Integer.toString(i))) {
        
            
                            Item displayhowManyTimeHeader = new Item(Item.TYPE_HEADER,
                                    Utilities.sharedInstance().getAttendenceString(i, this));
                            mAdapterList.add(displayhowManyTimeHeader);
            
            
                            List<HashMap<String, Object>> spielerArr = (List) map.get("SpielerArr" + Integer.toString(
                                    i));
            
                            if (spielerArr.size() == 0) {
                                Item displayLine = new Item(Item.TYPE_CHILD, "-","");
                                mAdapterList.add(displayLine);
                
                            } else {
                
                                for (HashMap<String, Object> spielerRow : spielerArr) {
    
                                    double countDouble = 0.0;
                    
                                    // A player count that is missing or not a number counts as 0,
                                    // so it shows as "(0%)" when the base is nonzero.
                                    try {
                                        countDouble = Double.parseDouble((String) spielerRow.get("count"));
                                    } catch(Exception e) {
                                    }
    
                                    String displayCount;
                                    // Example: with a season Count of "12" and a player count of
                                    // "3", the row shows (3/12)*100 = 25 as "3 (25%)"; the int
                                    // cast truncates, so "1" of "3" shows 33%. With a zero base
                                    // only the raw count is shown, which avoids an infinite or NaN
                                    // percentage.
                                    if (countHeaderDouble != 0) {
        
                                        int countPercent = (int)((countDouble / countHeaderDouble) * 100);
                                        displayCount = (String) spielerRow.get("count") + " ("
                                                       + Integer.toString(countPercent) + "%)";
                                    } else {
                                        displayCount = (String) spielerRow.get("count");
                                    }
                    
                                    
                                    Item displayLine = new Item(Item.TYPE_CHILD, (String) spielerRow.get("name"), displayCount);
                                    mAdapterList.add(displayLine);
    
    
    
                                }
    
    
    
                            }
                        }
                    }
    
                }
            }
            
        }
    
        // The adapter is created after all rows exist, so no change notifications are needed.
        mAdapter = new FileScanAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);
    }
    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    
    
    
        // The back arrow closes the statistics screen; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * A single list row whose type selects the header or the child layout; headers use only text,
     * and child rows show both text and count.
     */
    private static class Item {
        static final int TYPE_HEADER = 0;
        static final int TYPE_CHILD = 1;
    
        public String text;
        public String count;
        public int type;
    
    
        public Item() {
        }
    
        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }
        public Item(int type, String text, String count) {
            this.type = type;
            this.text = text;
            this.count = count;
        }
    
    }
    
    
    
    
    /**
     * Reports each Item's type as its view type, so the RecyclerView creates and recycles header
     * views and child views separately.
     */
    private class FileScanAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    
        List<Item> contents;
    
        public FileScanAdapter(List<Item> contents){
            this.contents = contents;
        }
    
        @Override
        public int getItemViewType(int position) {
        
            return contents.get(position).type;
        
        }
    
        @Override
        public int getItemCount() {
            return contents.size();
        }
    
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        
            RecyclerView.ViewHolder vh;
        
            View view;
        
            // Header rows inflate the simple card layout, and child rows inflate the statistic
            // child layout with title and count fields.
            switch (viewType) {
                case Item.TYPE_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_card_view, parent, false);
                    vh = new ListHeaderViewHolder(view);
                    break;
                case Item.TYPE_CHILD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_statistic_child, parent, false);
                    vh = new ListChildViewHolder(view);
                    break;
                default:
                    vh = null;
            }
        
            return vh;
        
        }
    
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        
            Item item = contents.get(position);
            // Each cast matches the holder made for the same type in onCreateViewHolder, because
            // both methods switch on the item's type.
            switch (item.type){
                case Item.TYPE_HEADER:
                    ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                    itemController.header_title.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                    itemController.header_title.setText(item.text);
                    itemController.refferalItem = item;
                    break;
                case Item.TYPE_CHILD:
                    ListChildViewHolder holderController = (ListChildViewHolder) holder;
                    holderController.title.setText(item.text);
                    holderController.count.setText(item.count);
                    holderController.refferalItem = item;
                    break;
            }
        
        }
    
    }
    
    
    
    /**
     * Keeps the title view of a header card, which is looked up once when the holder is created.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView header_title;
        public Item refferalItem;
        
        public ListHeaderViewHolder(View view) {
            super(view);
            
            header_title   = view.findViewById(R.id.textTitle);
            
        }
    }
    
    /**
     * Keeps the title and count views of a child row, which are looked up once when the holder is
     * created.
     */
    private static class ListChildViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView count;
        public Item refferalItem;
        
        public ListChildViewHolder(View view) {
            super(view);
            
            title  = view.findViewById(R.id.textTitle);
            count  = view.findViewById(R.id.textCount);
            
        }
    }
    
    
    
   
}
