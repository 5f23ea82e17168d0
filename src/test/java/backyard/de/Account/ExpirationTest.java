/*
 * Checks under Robolectric that the expiration screen shows the Expiration string as a link drawn
 * in the main text color, that a click on it starts a view intent for the trainer app's store
 * page, and that back does not finish the screen.
 */
package backyard.de.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backyard.de.afcoach.R;

@RunWith(RobolectricTestRunner.class)
public class ExpirationTest {

    @Test
    public void expirationScreenLinksToTheStoreAndCannotBeLeft() {
        Activity screen = Robolectric.setupActivity(ExpirationActivity.class);
        TextView text = screen.findViewById(R.id.textViewExpiration);
        assertEquals(screen.getString(R.string.Expiration), text.getText().toString());
        // Takes the first clickable span over the whole text; indexing fails with an exception if
        // the text has no span.
        ClickableSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0];
        TextPaint paint = new TextPaint();
        // updateDrawState writes the span's color into the fresh paint, so the link color can be
        // read back.
        link.updateDrawState(paint);
        assertEquals(screen.getResources().getColor(R.color.MAIN_TEXT_COLOR), paint.getColor());

        link.onClick(text);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=backyard.de.afcoachtrainer", store.getDataString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }
}
