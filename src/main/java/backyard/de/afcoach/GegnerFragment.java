/*
 * Lists the opponents of the season MainActivity currently holds, in a RecyclerView whose first
 * row is a header. loadData sorts that season's opponents and copies them into mAdapterList, which
 * the adapter reads directly; it must run after onViewCreated has built the adapter. Tapping a
 * row, or calling addNewGegner, clears AFApplication's activity params, stores the season (and for
 * a tap the opponent) there and opens GegnerActivity, which reads them back. Only a tapped row
 * adds currentGegner, which is how that screen tells editing from creating.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Gegner;
import backyard.de.Entities.Season;
import backyard.de.Utilities.AFApplication;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GegnerFragment extends Fragment {
	/**
	 * Season last loaded by loadData and passed to GegnerActivity; null until loadData finds one.
	 */
	private Season mCurrentSeason = null;
	private RecyclerView mRecyclerView;
	private ListView mListView;
	private RecyclerView.Adapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so loadData refills it in place instead of
	 * replacing it.
	 */
	private List<Gegner> mAdapterList = new ArrayList<>();

	public GegnerFragment() {
	}


	public static GegnerFragment newInstance() {
		GegnerFragment fragment = new GegnerFragment();
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);

		mAdapter = new GegnerListAdapter(mAdapterList);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
		mRecyclerView.setAdapter(mAdapter);
	}

	public void addNewGegner() {
		AFApplication application = (AFApplication) getActivity().getApplicationContext();
		// Clearing first drops a currentGegner left from an earlier tap, so GegnerActivity opens
		// in new mode.
		application.removeAllActivityParams();
		application.setActivityParam1(mCurrentSeason, "currentSeason");
		Intent startActiv = new Intent(getActivity(), GegnerActivity.class);
		getActivity().startActivity(startActiv);
		getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
	}

	public void loadData() {
		// Without a season in MainActivity the shown list stays as it was.
		if(((MainActivity)getActivity()).mCurrentSeason == null) {
			return;
		}
		mAdapterList.clear();
		mCurrentSeason = ((MainActivity)getActivity()).mCurrentSeason;
		if(mCurrentSeason != null && mCurrentSeason.mGegnerList != null) {
			// Sorts the season's own list in place by Gegner's natural order, so the cached list
			// is reordered as well.
			Collections.sort(mCurrentSeason.mGegnerList);
			mAdapterList.addAll(mCurrentSeason.mGegnerList);
		} else {
			// A season without an opponent list counts as none; addNewGegner then passes null, and
			// GegnerActivity's save does nothing.
			mCurrentSeason = null;
		}
		// Relies on mAdapter, which exists only after onViewCreated.
		mAdapter.notifyDataSetChanged();
	}



	private class GegnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public static final int HEADER = 0;
		public static final int CHILD = 1;

		List<Gegner> contents;
		public GegnerListAdapter(List<Gegner> contents) {
			this.contents = contents;
		}

		@Override
		public int getItemCount() {
			// Example: three opponents give four rows.
			return contents.size() + 1;//plus one for the header
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			View v = null;
			switch (type) {
				case HEADER:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gegner_header, parent, false);
					return new RecyclerView.ViewHolder(v) {
					};
				case CHILD:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gegner, parent, false);
					return new GegnerChildCellViewHolder(v);
			}
			//this wont happen
			return new RecyclerView.ViewHolder(v) {
			};//anonymous class
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Position 0 is the header, which has nothing to bind; position n shows contents[n -
			// 1]. Example: position 2 shows the second opponent in sorted order, numbered 2.
			if (position > 0) {
				View v = holder.itemView;
				final Gegner gegner = contents.get(position - 1);

				GegnerChildCellViewHolder gegnerChildCellViewHolder = (GegnerChildCellViewHolder) holder;
				gegnerChildCellViewHolder.bind(gegner, position);

				//on item click
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AFApplication application = (AFApplication) getActivity().getApplicationContext();
						application.removeAllActivityParams();
						// The season is passed too: saving and deleting update its cached list.
						application.setActivityParam1(gegner, "currentGegner");
						// The season is needed there even when editing, since save and delete look
						// it up in the cache.
						application.setActivityParam1(mCurrentSeason, "currentSeason");
						Intent startActiv = new Intent(getActivity(), GegnerActivity.class);
						getActivity().startActivity(startActiv);
						getActivity().overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
						};
				});
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return HEADER;
			else
				return CHILD;
		}
	}

	private class GegnerChildCellViewHolder extends RecyclerView.ViewHolder {

		private TextView textTitleNr;
		private TextView textTitleName;
		private TextView textTitleAnzahl;
		private TextView textTitleDifferenz;
		private TextView textTitlePunkte;


		public GegnerChildCellViewHolder(View itemView) {
			super(itemView);
			textTitleNr = (TextView) itemView.findViewById(R.id.textTitleNr);
			textTitleName = (TextView) itemView.findViewById(R.id.textTitleName);
			textTitleAnzahl = (TextView) itemView.findViewById(R.id.textTitleAnzahl);
			textTitleDifferenz = (TextView) itemView.findViewById(R.id.textTitleDifferenz);
			textTitlePunkte = (TextView) itemView.findViewById(R.id.textTitlePunkte);
		}

		/**
		 * index is the adapter position, so numbering starts at 1 just below the header.
		 */
		public void bind(Gegner gegner, int index) {
			textTitleNr.setText(Integer.toString(index));
			textTitleName.setText(gegner.getAttribute(Gegner.GegnerAttributes.name));
			textTitleDifferenz.setText(gegner.getAttribute(Gegner.GegnerAttributes.tordifferenz));
			textTitleAnzahl.setText(gegner.getAttribute(Gegner.GegnerAttributes.anzahl_spiele));
			textTitlePunkte.setText(gegner.getAttribute(Gegner.GegnerAttributes.punkte));
		}
	}
}
