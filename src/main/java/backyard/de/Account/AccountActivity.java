/*
 * Lists the account actions from the account_entries string array and opens a screen for the
 * tapped row, chosen by its position. Every row reads the shared AccountManager singleton at tap
 * time, so each check uses the current login and club state. The header label is refilled on each
 * resume, so it reflects changes made in the screens opened from here.
 */
package backyard.de.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.AFActivity;
import backyard.de.afcoach.R;

/**
 * Shows who is logged in and opens the account screens: own profile, password, club, club
 * members, create or join a club, and logout.
 */
public class AccountActivity extends AFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.accountList);
        // Row positions in the switch below follow the order of account_entries, so reordering or
        // inserting entries in that array changes which screen each row opens.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.account_entries)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountManager accountManager = AccountManager.sharedInstance();
                Intent intent = null;
                switch (position) {
                    case 0:
                        intent = new Intent(AccountActivity.this, OnlineProfileActivity.class);
                        // The profile screen gets the logged-in user's own id as a string under
                        // "idUsers", so it shows this user's profile.
                        intent.putExtra("idUsers", accountManager.getUserIdString());
                        break;
                    case 1:
                        intent = new Intent(AccountActivity.this, PasswordChangeAcivity.class);
                        break;
                    case 2:
                        // Without a club there is nothing to show.
                        if (accountManager.getClubDic() == null)
                            return;
                        intent = new Intent(AccountActivity.this, ClubSettingsActivity.class);
                        // The club map held by AccountManager goes to the settings screen under
                        // "currentClub".
                        intent.putExtra("currentClub", accountManager.getClubDic());
                        break;
                    case 3:
                        // Unlike the club settings row, this row opens its screen without checking
                        // for a club.
                        intent = new Intent(AccountActivity.this, ClubMembersActivity.class);
                        break;
                    case 4:
                        // That screen can't be left without a club: only for a user who has none.
                        if (accountManager.clubId() != 0)
                            return;
                        intent = new Intent(AccountActivity.this, AddClubSelectActivity.class);
                        break;
                    case 5:
                        // Logout marks the account offline and closes this screen; the return
                        // skips the startActivity below, since no intent was built.
                        accountManager.setOffline();
                        finish();
                        return;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager accountManager = AccountManager.sharedInstance();
        TextView name = (TextView) findViewById(R.id.accountName);
        // Offline users see an empty label; online users see the full name above the username,
        // split by the newline.
        name.setText(accountManager.isOnline() ? accountManager.getUserFullname() + "\n" + accountManager.getUsername() : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
