/*
 * Binds one match to a list row and sends the signed-in player's attendance answer for that match
 * to the server. bind fills in the opponent, the home or away label, start date and weekday, the
 * match kind, and either the final score with a result colour or the kick-off time, all from the
 * match's string attributes. For players it also wires the yes and no buttons and colours them
 * from the player's answer in the checks list; other roles get the button area hidden. A press
 * goes through matchCellCheckButtonPressed, which posts the answer and, on a success response,
 * notifies the supplied callback.
 */
package backyard.de.afcoach.Holder;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Matches;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.PickerHelper;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.Utilities.Utilities;
import backyard.de.Utilities.VerticalTextView;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Row views are looked up once in the constructor, so bind can reuse them each time the row shows
 * another match.
 */
public class MatchCellHolder extends RecyclerView.ViewHolder {
    private TextView txtHeimspiel;
    private TextView txtMatchStart;
    private VerticalTextView textVertical;
    private TextView txtScoreHome;
    private TextView txtMinusBottom;
    private TextView txtScoreVisitor;
    private TextView txtTime;
    private TextView txtMatchKind;
    private View colorView;
    /**
     * Yes and no buttons; pressing them sends answer codes 200 and 100.
     */
    Button buttonCome2;
    Button buttonNotCome2;
    private View itemView;
    /**
     * Container of both answer buttons, hidden for non-players.
     */
    View buttonView;
    private TextView txtVisitor;

    public MatchCellHolder(View view) {
        super(view);
        txtVisitor = (TextView) view.findViewById(R.id.txtVisitor);
        txtHeimspiel = (TextView) view.findViewById(R.id.txtHeimspiel);
        txtMatchStart = (TextView) view.findViewById(R.id.txtMatchStart);
        textVertical = (VerticalTextView) view.findViewById(R.id.textVertical);
        txtScoreHome = (TextView) view.findViewById(R.id.txtScoreHome);
        txtMinusBottom = (TextView) view.findViewById(R.id.txtMinusBottom);
        txtScoreVisitor = (TextView) view.findViewById(R.id.txtScoreVisitor);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtMatchKind = (TextView) view.findViewById(R.id.txtMatchKind);
        colorView = (View) view.findViewById(R.id.colorView);

        buttonCome2 = (Button)view.findViewById(R.id.buttonTrainingCome2);
        buttonNotCome2 = (Button)view.findViewById(R.id.buttonTrainingNotCome2);

        buttonView = (View) view.findViewById(R.id.buttonView);
    }

    /**
     * checks holds the player's answers, matched to this match by "idMatches". callback may be
     * null, and then an accepted answer is sent without notice. Strings and colours come from the
     * current activity.
     */
    public void bind(final Matches lvMatch, List<HashMap<String, String>> checks, MatchCellHolderInterface callback) {
        Activity currrentActivity = AFApplication.getInstance().getCurrentActivity();

        this.txtVisitor.setText(lvMatch.getAttributeByKey("gegner"));

        // A parsed value of 1 means a home game; any other value is treated as away.
        if (Utilities.parseInt(lvMatch.getAttributeByKey("heimspiel")) == 1) {
            txtHeimspiel.setText(currrentActivity.getString(R.string.Heimspiel));
        } else {
            txtHeimspiel.setText(currrentActivity.getString(R.string.Auswartsspiel));
        }

        // spielbeginn is parsed as a double for the date, weekday and time strings. A missing
        // value makes Double.parseDouble throw a NullPointerException, and a non-numeric one
        // throws a NumberFormatException.
        String dateString = Utilities.sharedInstance().getDateString(Double.parseDouble(lvMatch.getAttributeByKey("spielbeginn"))) + " " + currrentActivity.getText(R.string.Uhr);
        txtMatchStart.setText(dateString);

        textVertical.setText(Utilities.sharedInstance().getDayString(Double.parseDouble(lvMatch.getAttributeByKey("spielbeginn"))));

        // The numeric "art" value is turned into a readable match-kind label.
        txtMatchKind.setText(Utilities.sharedInstance().getSpielartString(Utilities.parseInt(lvMatch.getAttributeByKey("art")) , currrentActivity));

        int homeGoals = Utilities.parseInt(lvMatch.getAttributeByKey("heimscore"));
        int guestGoals = Utilities.parseInt(lvMatch.getAttributeByKey("gastscore"));

        // A score is shown only when both goal counts are zero or more; otherwise the row shows
        // the kick-off time instead.
        if (homeGoals >= 0 && guestGoals >= 0) {
            txtMinusBottom.setVisibility(View.VISIBLE);

            txtScoreHome.setText(Integer.toString(homeGoals));
            txtScoreVisitor.setText(Integer.toString(guestGoals));
            txtTime.setText("");

            // The colour shows this team's result. A draw is yellow; in a home game the home side
            // winning is green, and in an away game the guest side winning is green. For example,
            // away at 1:3 gives homeGoals 1 < guestGoals 3, so green.
            if (homeGoals == guestGoals) {
                colorView.setBackgroundResource(R.color.YELLOW_COLOR);        //Unentschieden
            } else {
                if (Utilities.parseInt(lvMatch.getAttributeByKey("heimspiel")) == 1) {
                    //heimspiel
                    if (homeGoals > guestGoals) {
                        colorView.setBackgroundResource(R.color.GREEN_COLOR);
                    } else { //homeGoals < guestGoals
                        colorView.setBackgroundResource(R.color.RED_COLOR);
                    }
                } else {
                    //Auswärts
                    if (homeGoals > guestGoals) {
                        colorView.setBackgroundResource(R.color.RED_COLOR);
                    } else { //homeGoals < guestGoals
                        colorView.setBackgroundResource(R.color.GREEN_COLOR);
                    }
                }
            }
        } else {
            txtScoreHome.setText("");
            txtScoreVisitor.setText("");
            txtMinusBottom.setVisibility(View.GONE);
            // Unplayed match: the score is cleared, the separator is hidden, a neutral colour is
            // set and the short kick-off time is shown.
            colorView.setBackgroundResource(R.color.COLOR_NEWSFEED_GREW_LIGHT2);
            txtTime.setText(Utilities.sharedInstance().getTimeStringShort(Double.parseDouble(lvMatch.getAttributeByKey("spielbeginn"))));
        }

        if (AccountManager.sharedInstance().isSpieler()) {
            // Listeners are set again on each bind, so a reused row always answers for the match
            // it currently shows.
            buttonCome2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    matchCellCheckButtonPressed(lvMatch, 200, callback);
                }
            });

            buttonNotCome2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    matchCellCheckButtonPressed(lvMatch, 100, callback);
                }
            });

            // -1 means no answer for this match; the first entry whose id matches wins.
            int checkEnum = -1;
            for (HashMap<String, String> check : checks) {
                if (Utilities.parseInt(check.get("idMatches")) == Utilities.parseInt(lvMatch.getAttributeByKey("idMatches"))) {
                    checkEnum = Utilities.parseInt(check.get("teilnahme_enum"));
                    break;
                }
            }

            // The chosen button gets a filled background with white text, while the other keeps
            // the light background with coloured text. Code 0 and unknown codes look the same as
            // no answer.
            if (checkEnum >= 0) {
                if (checkEnum == 100) {
                    // Nein mit Angabe
                    buttonCome2.setTextColor(currrentActivity.getResources().getColor(R.color.GREEN_COLOR));
                    buttonNotCome2.setTextColor(currrentActivity.getResources().getColor(R.color.WHITE_COLOR));
                    buttonCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                    buttonNotCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.RED_COLOR));
                } else if (checkEnum == 0) {
                    // Nein ohne Angabe
                    buttonCome2.setTextColor(currrentActivity.getResources().getColor(R.color.GREEN_COLOR));
                    buttonNotCome2.setTextColor(currrentActivity.getResources().getColor(R.color.RED_COLOR));
                    buttonCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                    buttonNotCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                } else if (checkEnum == 200) {
                    // Ja
                    buttonCome2.setTextColor(currrentActivity.getResources().getColor(R.color.WHITE_COLOR));
                    buttonNotCome2.setTextColor(currrentActivity.getResources().getColor(R.color.RED_COLOR));
                    buttonCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.GREEN_COLOR));
                    buttonNotCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                } else {
                    // Nicht angegeben
                    buttonCome2.setTextColor(currrentActivity.getResources().getColor(R.color.GREEN_COLOR));
                    buttonNotCome2.setTextColor(currrentActivity.getResources().getColor(R.color.RED_COLOR));
                    buttonCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                    buttonNotCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                }
            } else {
                buttonCome2.setTextColor(currrentActivity.getResources().getColor(R.color.GREEN_COLOR));
                buttonNotCome2.setTextColor(currrentActivity.getResources().getColor(R.color.RED_COLOR));
                buttonCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
                buttonNotCome2.setBackgroundColor(currrentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
            }
        } else {
            // Only players answer attendance, so other roles see no buttons.
            buttonView.setVisibility(View.GONE);
        }
    }

    /**
     * Code 100 first asks for a note and sends it with command "sendMatchCheck2". Any other code
     * is sent at once with "sendMatchCheck" and no note. The parameter named lvTraining is the
     * match being answered.
     */
    public void matchCellCheckButtonPressed(final Matches lvTraining, final int checkCode, final MatchCellHolderInterface callback) {
        if (checkCode == 100) {
            // The request is posted only from the picker's callback, so nothing is sent until the
            // user finishes the text picker.
            PickerHelper.showTextPickerPlayer(AFApplication.getInstance().getCurrentActivity(), "", new PickerHelper.CallbackTextInterface() {
                @Override
                public void onFinishedText(String text) {
                    String userID = AccountManager.sharedInstance().getUserIdString();

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("command", "sendMatchCheck2");
                    // IdMatch carries the match's entity id, and CheckEnum carries the answer code
                    // as text, for example "100".
                    map.put("IdMatch", lvTraining.getEntityID());
                    map.put("userID", userID);
                    map.put("notiz", text);
                    map.put("username", AccountManager.sharedInstance().getUserFullname());
                    map.put("CheckEnum", Integer.toString(checkCode));


                    RequestParams params = new RequestParams(map);
                    HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            System.out.println(response);

                            // Any exception while reading the response is swallowed, leaving the
                            // row unchanged and the callback uncalled.
                            try {
                                // A "success" key triggers the callback. An "error_php" key shows
                                // a toast built from its numeric code. A response with neither is
                                // ignored.
                                if (response.has("success")) {
                                    Map<String, Object> success = JSONHelper.getMap(response, "success");
                                    Log.d("Result", success.toString());
                                    if (callback != null) {
                                        callback.onCellButtonPressed();
                                    }
                                } else if (response.has("error_php")) {
                                    Map<String, Object> error_php = JSONHelper.getMap(response, "error_php");
                                    Log.d("Result", error_php.toString());
                                    // The code comes out of the map as an Object; the cast only
                                    // unboxes an Integer, and any other type throws into the
                                    // silent catch.
                                    int errorCode = (int)error_php.get("code");
                                    ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", errorCode);
                                }
                            } catch (Throwable e) {
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                        }
                    });
                }
            });

        } else {
            // Yes-answer path: no note is collected and the request goes out immediately.
            String userID = AccountManager.sharedInstance().getUserIdString();

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "sendMatchCheck");
            map.put("IdMatch", lvTraining.getEntityID());
            map.put("userID", userID);
            map.put("username", AccountManager.sharedInstance().getUserFullname());
            map.put("CheckEnum", Integer.toString(checkCode));


            RequestParams params = new RequestParams(map);
            // Handled like the note path: success calls the callback, "error_php" shows a toast,
            // and failures stay silent.
            HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    System.out.println(response);

                    try {
                        if (response.has("success")) {
                            Map<String, Object> success = JSONHelper.getMap(response, "success");
                            Log.d("Result", success.toString());
                            if (callback != null) {
                                callback.onCellButtonPressed();
                            }
                        } else if (response.has("error_php")) {
                            Map<String, Object> error_php = JSONHelper.getMap(response, "error_php");
                            Log.d("Result", error_php.toString());
                            int errorCode = (int)error_php.get("code");
                            ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", errorCode);
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                }
            });
        }
    }

    /**
     * Implemented by the row's owner to react once the server has accepted an answer.
     */
    public interface MatchCellHolderInterface {
        public void onCellButtonPressed();
    }
}
