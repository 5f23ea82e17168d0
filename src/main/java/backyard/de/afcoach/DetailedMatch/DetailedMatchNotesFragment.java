/*
 * Lists a match's notes sorted into order, and opens MatchNoteActivity with request code 5 to edit
 * a tapped note or to create one. Creating is limited to trainers and starts from a map prefilled
 * with the stopwatch minute. The returned map is inserted or updated through DatabaseHelper, and
 * each callback asks the delegate to reload notes. The delegate must be set, with its match object
 * loaded, before the view is created.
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

import backyard.de.Entities.MatchNotes;
import backyard.de.Utilities.AFStopwatch;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.ProgressManager;
import backyard.de.afcoach.R;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DetailedMatchNotesFragment extends Fragment {

	private View mContentView;
	private ListView mListView;
	private NotesAdapter mAdapter;
	/**
	 * Supplies the current match and loadNotes. It is null until setDelegate runs.
	 */
	private DetailedMatchPagerAdapter delegate = null;
	private List<MatchNotes> mAdapterList = new ArrayList<MatchNotes>();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the item click and newNote use request code 5.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				HashMap<String, String> note = (HashMap<String, String>) intent.getSerializableExtra("currentNote");

				// A result with "reload" is not saved; the notes are only reloaded.
				if (intent.hasExtra("reload")) {
					delegate.loadNotes();
				} else if (intent.hasExtra("isNew")) {
					ProgressManager.sharedInstance().showProgress(getActivity());
					DatabaseHelper.insertMatchNote(note, AccountManager.sharedInstance().teamIdString(), delegate.getCurrentMatch().getAttributeByKey("idMatches"), getActivity(), new DatabaseHelper.CallbackInterface() {

						@Override
						public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list) {
							// The success flag is not checked, so the notes reload whether or not
							// the save worked.
							delegate.loadNotes();
							ProgressManager.sharedInstance().dismissProgress();
						}
					});
				} else {
					// Edited notes are updated with no progress dialog, so this callback has
					// nothing to dismiss.
					DatabaseHelper.updateMatchNote(note, AccountManager.sharedInstance().teamIdString(), getActivity(), new DatabaseHelper.CallbackInterface() {

						@Override
						public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list) {
							delegate.loadNotes();
						}
					});
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_detailed_match_notes, container, false);
		
		mListView = (ListView) mContentView.findViewById(R.id.listViewNotes);
		// The adapter shares mAdapterList, so a click position maps straight to the note it
		// displays.
		mAdapter = new NotesAdapter(getActivity(), mAdapterList);
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MatchNotes note = mAdapterList.get(position);
				
				Intent intent = new Intent(getActivity(), MatchNoteActivity.class);
				intent.putExtra("currentNote", note.getmEntityMap());
				startActivityForResult(intent, 5);
			}
			
		});
		
		FloatingActionButton formationButton = (FloatingActionButton) mContentView.findViewById(R.id.buttonNew);
		// The create button works only for trainers and is hidden for everyone else.
		if (AccountManager.sharedInstance().isTrainer() == true) {
			formationButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					newNote();
				}
			});
		} else {
			formationButton.setVisibility(View.GONE);
		}
		
		loadData();
		
		return mContentView;
	}
	
	/*
	 * User clicked on "add new note"-button to create a new note
	 */
	private void newNote() {
		// create a new hashmap for the note
        HashMap<String, String> note = DatabaseHelper.getNewMatchNote();
        // The new note starts at the stopwatch's current minute.
        note.put("spielminute", Integer.toString(AFStopwatch.sharedInstance().mCurrentSpielminute));

        // store the note-hashmap in the intent
        Intent intent = new Intent(getActivity(), MatchNoteActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("currentNote", note);
        startActivityForResult(intent, 5);
	}

	public void setDelegate(DetailedMatchPagerAdapter delegate) {
		this.delegate = delegate;
	}
	
	public void loadData() {
		// Only the view is checked here, so delegate.mCurrentMatchObject is expected to be
		// non-null whenever the view exists.
		if (mContentView == null) {
			return;
		}

		List<MatchNotes> notesList = delegate.mCurrentMatchObject.mMatchNotesList;
		
		mAdapterList.clear();
		mAdapterList.addAll(notesList);
		// Notes are shown in MatchNotes' natural ordering, and the list is refilled in place
		// before the adapter is notified.
		Collections.sort(mAdapterList);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/*
	 * NotesAdapter: Provides data for the listView
	 */
	public class NotesAdapter extends BaseAdapter {
		 
	    private Activity activity;
	    private LayoutInflater inflater;
	    private List<MatchNotes> items;
	 
	    public NotesAdapter(Activity activity, List<MatchNotes> items) {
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
	        
	        final MatchNotes notesObject = items.get(position);
        
	        // Each row shows the note's minute with "'" appended, e.g. "12'", above the note text.
	        View vi = getActivity().getLayoutInflater().inflate(R.layout.list_item_match_notes, null);
	       
	        ((TextView) vi.findViewById(R.id.notesSpielminute)).setText(notesObject.getAttributeByKey("spielminute") + "'");
	        ((TextView) vi.findViewById(R.id.notesTextView)).setText(notesObject.getAttributeByKey("note"));

	        return vi;
	    }

	}

}
