/*
 * Fills a grid with nine statistic cells for the match held by the parent
 * DetailedMatchPagerAdapter. loadData asks Statistics for info types 1 to 9 of that match and puts
 * each result map into the list the adapter reads. StatisticAdapter then draws each cell from that
 * map: a header, the total count, and the top player's count, name and photo. The delegate must be
 * set before the view is created, because loadData reads delegate.mCurrentMatchObject.
 */
package backyard.de.afcoach.DetailedMatch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backyard.de.Entities.VirtualPlayer;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Statistics;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailedMatchStatisticFragment extends Fragment {
    private GridView mGridView;
    private StatisticAdapter mAdapter;
    /**
     * The adapter wraps this exact list, so loadData refills it in place and then notifies, rather
     * than replacing it.
     */
    private List<HashMap<String, Object>> mAdapterList = new ArrayList<HashMap<String, Object>>();

    private View mContentView;
    /**
     * Source of the match being analysed; it is set by the pager adapter through setDelegate.
     */
    private DetailedMatchPagerAdapter delegate = null;

    public void setDelegate(DetailedMatchPagerAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mContentView = inflater.inflate(R.layout.fragment_detailed_match_statistic, container, false);

            mGridView = (GridView) mContentView.findViewById(R.id.gridview);
            mAdapter = new StatisticAdapter(getActivity(), mAdapterList);

            mGridView.setAdapter(mAdapter);
            loadData();

        return mContentView;
    }

    /**
     * Build the statistics of the current match and show them in the grid
     */
    public void loadData() {
        // Before onCreateView the view and adapter do not exist yet, so a call made that early is
        // ignored. onCreateView calls loadData itself.
        if(mContentView == null) return;
        mAdapterList.clear();
        // Info types are numbered from 1, so index i asks for type i + 1. For example, the first
        // cell shows type 1 and the last shows type 9.
        for (int i = 0; i < 9; i++) {
            HashMap<String, Object> infoMap = Statistics.getInfoProSaisonWithInfo(i + 1, delegate.mCurrentMatchObject);
            mAdapterList.add(infoMap);
        }
        mAdapter.notifyDataSetChanged();
    }

    public class StatisticAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private List<HashMap<String, Object>> items;

        public StatisticAdapter(Activity getActivity, List<HashMap<String, Object>> data) {
            activity = getActivity;
            items = data;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new cell rather than reusing convertView, and fills it from the
         * statistic map at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            HashMap<String, Object> map = items.get(position);

            View gridView = getActivity().getLayoutInflater().inflate(R.layout.statistic_cell, null);

            SmartImageView imageViewPlayer = (SmartImageView) gridView.findViewById(R.id.imageViewPlayer);

            TextView textView = (TextView) gridView.findViewById(R.id.textViewHeader);
            // "infoart" holds the statistic type as a string. It is parsed back to an int to look
            // up the header text.
            textView.setText(Utilities.sharedInstance().getInfoartString(Utilities.parseInt((String) map.get("infoart")), getActivity()));

            TextView textView1 = (TextView) gridView.findViewById(R.id.textViewTotal);
            textView1.setText((String) map.get("count"));

            textView1 = (TextView) gridView.findViewById(R.id.textViewTopPlayer);

            textView1.setText(getString(R.string.TOP_PLAYER));

            // "Infoarray" lists per-player entries; only its first entry is shown as the top
            // player.
            List<HashMap<String, String>> listTemp = (List<HashMap<String, String>>)map.get("Infoarray");
            if(listTemp.size() > 0) {
                HashMap<String, String> playerInfo = listTemp.get(0);

                TextView textView2 = (TextView) gridView.findViewById(R.id.textViewTotalPlayer);
                textView2.setText(playerInfo.get("count"));

                // The id may name no known player. The cell then keeps the count but shows the
                // placeholder image and an empty name.
                VirtualPlayer player = AccountManager.sharedInstance().getVirtualPlayerObject(playerInfo.get("id"));

                if(player != null) {
                    textView1 = (TextView) gridView.findViewById(R.id.textViewTopPlayerName);
                    textView1.setText(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(playerInfo.get("id"))));

                    // The photo is loaded from its URL only when "foto" is present and not empty;
                    // otherwise the placeholder is shown.
                    if (player.getAttributeByKey("foto") != null && !(player.getAttributeByKey("foto").isEmpty())) {
                        imageViewPlayer.setImageUrl(HttpClient.sharedInstance(getActivity()).logoUrlForSaisonImage(player.getAttributeByKey("foto")));
                    } else {
                        imageViewPlayer.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
                    }
                }else{
                    imageViewPlayer.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
                    textView1 = (TextView) gridView.findViewById(R.id.textViewTopPlayerName);
                    textView1.setText("");
                }
            }else{
                imageViewPlayer.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
                textView1 = (TextView) gridView.findViewById(R.id.textViewTopPlayerName);
                textView1.setText("");
                TextView textView2 = (TextView) gridView.findViewById(R.id.textViewTotalPlayer);
                textView2.setText("0");
            }

            return gridView;
        }
    }
}
