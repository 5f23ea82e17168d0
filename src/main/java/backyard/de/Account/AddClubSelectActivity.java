/*
 * Lets the user choose between creating a new club and joining an existing one, and hides the
 * create option unless the account is a trainer. Both choices start a child screen with the same
 * request code. When that child returns any non-zero result code, this screen sets the request
 * code as its own result and closes.
 */
package backyard.de.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import backyard.de.Utilities.AccountManager;
import backyard.de.afcoach.R;

public class AddClubSelectActivity extends AppCompatActivity implements View.OnClickListener  {

	
	// Request-Code
	
	public static final int REQUEST_CLUB_SELECT = 2;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_add_club_select);
	
		// Toolbar (TitleBar)
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Buttons
		
		Button btn=(Button)findViewById(R.id.buttonNewClub);
		btn.setOnClickListener(this);
		btn=(Button)findViewById(R.id.buttonJoinClub);
		btn.setOnClickListener(this);

		// Only trainers may create clubs, so for anyone else the whole new-club row is removed
		// from the layout and only joining remains.
		if(!AccountManager.sharedInstance().isTrainer())
			{
				RelativeLayout r=(RelativeLayout)findViewById(R.id.buttonNewClubLayout);
				r.setVisibility(View.GONE);
			}
	}

	
	// OnClick

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch(id){
		case R.id.buttonNewClub:

			startActivityForResult(new Intent(AddClubSelectActivity.this, ClubSettingsActivity.class), REQUEST_CLUB_SELECT);
			break;

		case R.id.buttonJoinClub:

			startActivityForResult(new Intent(AddClubSelectActivity.this, JoinClubActivity.class), REQUEST_CLUB_SELECT);
			
			break;


		}

	}
	
	/**
	 * The empty body swallows the back key, so the user has to pick one of the two options to
	 * leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	
	
	//onActivityResult
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUEST_CLUB_SELECT){
			
			
			// Zero is the platform's cancelled result; any other value, including the code 2 that
			// ClubSettingsActivity sets, counts as completed.
			if(resultCode != 0){
				
				setResult(REQUEST_CLUB_SELECT);
				finish();
			}
			
			
		}
		
	}
	

}
