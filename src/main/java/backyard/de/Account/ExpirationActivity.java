/*
 * Shows an expiration notice in which the R.string.Expiration text becomes an underlined link to a
 * store listing, and it ignores the back key so the notice stays on screen.
 */
package backyard.de.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import backyard.de.afcoach.R;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

public class ExpirationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expiration);

		TextView t = (TextView) findViewById(R.id.textViewExpiration);



		Link link = new Link(getString(R.string.Expiration))
		.setTextColor(getResources().getColor(R.color.MAIN_TEXT_COLOR))
		.setHighlightAlpha(1)
		.setUnderlined(true)
		.setBold(false)
		.setOnLongClickListener(new Link.OnLongClickListener() {
			@Override
			public void onLongClick(String clickedText) {

			}
		})
		.setOnClickListener(new Link.OnClickListener() {

			@Override
			public void onClick(String clickedText) {

				// Uses ACTION_VIEW, so the system picks whichever installed app handles the store
				// URL.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=backyard.de.afcoachtrainer")));
			}
		});



		LinkBuilder.on(t)
		.addLink(link)
		.build(); 




	}

	/**
	 * The empty body ignores the back key, so the only way on from this screen is through the
	 * link.
	 */
	@Override
	public void onBackPressed() {
	}


}
