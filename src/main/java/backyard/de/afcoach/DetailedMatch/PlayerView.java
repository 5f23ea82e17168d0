/*
 * Custom view that shows one lineup entry as a player name and shirt number, with an optional
 * exchange icon and a shake animation. The caller sets the entry map and mIsAuswechslung, then
 * calls loadData to fill the inflated view_player layout. toggleAnimation works on its own and
 * tracks whether the shake is running.
 */
package backyard.de.afcoach.DetailedMatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.Utilities;
import backyard.de.afcoach.R;

import java.util.HashMap;

public class PlayerView extends RelativeLayout {
    private TextView txtNummer;
    private TextView txtName;
    private ImageView imageViewExchange;
    /**
     * Lineup entry read by loadData; the view stays empty until it is set.
     */
    private HashMap<String, String> currentAufstellungsObj;

    boolean mIsAnimating = false;
    /**
     * Read only inside loadData, so set it before that call.
     */
    public boolean mIsAuswechslung = false;

    public PlayerView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_player, null);
        addView(view);

        txtName = (TextView)view.findViewById(R.id.textViewPlayerViewName);
        txtNummer = (TextView)view.findViewById(R.id.textViewPlayerViewNumber);
        imageViewExchange = (ImageView)view.findViewById(R.id.actionIcon);
    }

    public HashMap<String, String> getCurrentAufstellungsObj() {
        return currentAufstellungsObj;
    }

    public void setCurrentAufstellungsObj(HashMap<String, String> currentStellung) {
        this.currentAufstellungsObj = currentStellung;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void loadData() {
        if (currentAufstellungsObj != null) {
            String tempName = null;
            // The name from the account's player list wins. The stored "spielername" is the
            // fallback when there is no player id or the lookup returns null.
            if (currentAufstellungsObj.get("VirtualPlayer_idVirtualPlayer") != null) {
                tempName = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(currentAufstellungsObj.get("VirtualPlayer_idVirtualPlayer")));
            }
            if (tempName == null) {
                tempName = currentAufstellungsObj.get("spielername");
            }
            txtName.setText(tempName);

            // The number is parsed and written back as an int, not shown as the raw string.
            txtNummer.setText(Integer.toString(Utilities.parseInt(currentAufstellungsObj.get("nummer"))));

            if (mIsAuswechslung == true) {
                imageViewExchange.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so rows with and without the icon keep the
                // same layout.
                imageViewExchange.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void toggleAnimation(boolean on) {
        if (on == true) {
            // Start Animation
            if (this.mIsAnimating == false) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_animation));
                mIsAnimating = true;
            }
        } else {
            // Stop Animation
            this.clearAnimation();
            mIsAnimating = false;
        }
    }
}
