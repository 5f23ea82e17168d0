/*
 * Lists the comments on one training or match answer and lets the user send a new one. onCreate
 * reads both ids from the intent extra, and whichever of them is non-null picks the training or
 * match calls for loading and sending alike. Each send ends by reloading the whole list, and every
 * load rebuilds the shared row list that the adapter shows, then refreshes it.
 */
package backyard.de.afcoach;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.Utilities;

/**
 * Comments on one training or match answer. The extra "currentTeilnahme" holds
 * idTeilnahmeTrainings for a training answer, otherwise idTeilnahmeMatches.
 */
public class TeilnahmeCommentActivity extends AFActivity {

    private String mIdTraining;
    private String mIdMatch;
    private final List<HashMap<String, String>> mComments = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teilnahme_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be present. The training id being non-null fixes the mode for the whole
        // life of this screen.
        HashMap teilnahme = (HashMap) getIntent().getSerializableExtra("currentTeilnahme");
        mIdTraining = (String) teilnahme.get("idTeilnahmeTrainings");
        mIdMatch = (String) teilnahme.get("idTeilnahmeMatches");

        // The adapter is bound to mComments itself, so changing that list and calling
        // notifyDataSetChanged is enough to update the view. Each row shows its "Text" and "date"
        // keys.
        mAdapter = new SimpleAdapter(this, mComments, android.R.layout.simple_list_item_2,
                new String[]{"Text", "date"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.commentList)).setAdapter(mAdapter);

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.commentText);
                String text = editText.getText().toString().trim();
                if (text.isEmpty())
                    return;
                // The field is cleared before the request goes out. The reload callback ignores
                // success, so the list is fetched again after every send, whether or not it
                // worked.
                editText.setText("");
                DatabaseHelper.CallbackInterface reload = new DatabaseHelper.CallbackInterface() {
                    @Override
                    public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                        loadComments();
                    }
                };
                // When both ids are set, the training takes precedence.
                if (mIdTraining != null)
                    DatabaseHelper.insertTrainingsTeilnahmeComment(text, mIdTraining, TeilnahmeCommentActivity.this, reload);
                else
                    DatabaseHelper.insertMatchTeilnahmeComment(text, mIdMatch, TeilnahmeCommentActivity.this, reload);
            }
        });

        loadComments();
    }

    private void loadComments() {
        DatabaseHelper.CallbackInterface callback = new DatabaseHelper.CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
                // Clearing first means a failed load or a null result leaves an empty list rather
                // than stale rows.
                mComments.clear();
                if (success && result != null) {
                    for (HashMap<String, String> comment : result) {
                        // The "time" field holds epoch seconds and is parsed as a double, then
                        // truncated. For example, "1700000000.5" becomes 1700000000, and times
                        // 1000 gives the milliseconds that DateFormat formats in local time.
                        long time = (long) Utilities.parseDouble(comment.get("time"));
                        // The formatted date is written into the server's row map itself, which
                        // then serves directly as the adapter row.
                        comment.put("date", DateFormat.format("dd.MM.yyyy HH:mm", time * 1000L).toString());
                        mComments.add(comment);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mIdTraining != null)
            DatabaseHelper.getTrainingsTeilnahmeComments(this, mIdTraining, callback);
        else
            DatabaseHelper.getMatchTeilnahmeComments(this, mIdMatch, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same as the policy screen: the up arrow just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
