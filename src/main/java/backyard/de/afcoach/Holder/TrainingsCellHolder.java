/*
 * Binds one training row and, for players, sends their attendance answer to the server. bind
 * writes the date, a vertical weekday, place and duration (or the Faellt_aus text), a green or
 * yellow stripe for past or upcoming, and an icon chosen by the art attribute. For players it also
 * colours the come and not-come buttons from the first matching entry in the checks list and wires
 * them to trainingCellCheckButtonPressed. That method posts sendTrainingCheck or
 * sendTrainingCheck2 to rest/index.php. It calls the owner's callback only when the JSON reply
 * holds a success key, and shows an error toast otherwise.
 */
package backyard.de.afcoach.Holder;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Trainings;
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

public class TrainingsCellHolder extends RecyclerView.ViewHolder {

  TextView text1;
  VerticalTextView textVertical;
  TextView text2;
  View colorView;
  ImageView imageViewTrainingArt;
  Button buttonCome2;
  Button buttonNotCome2;
  /**
   * The view that is hidden for users who are not players.
   */
  View buttonView;

  /**
   * Called only after a posted check gets a JSON reply containing a success key.
   */
  public interface TrainingsCellHolderInterface {

    void onCellButtonPressed();

  }

  public TrainingsCellHolder(View itemView) {
    super(itemView);

    text1 = (TextView) itemView.findViewById(R.id.text1);
    textVertical = (VerticalTextView) itemView.findViewById(R.id.textVertical);
    text2 = (TextView) itemView.findViewById(R.id.text2);
    colorView = (View) itemView.findViewById(R.id.colorView);
    imageViewTrainingArt = (ImageView) itemView.findViewById(R.id.imageViewTrainingArt);
    buttonCome2 = (Button) itemView.findViewById(R.id.buttonTrainingCome2);
    buttonNotCome2 = (Button) itemView.findViewById(R.id.buttonTrainingNotCome2);
    buttonView = (View) itemView.findViewById(R.id.buttonView);
  }

  /**
   * listTrainingsChecks rows are read through the keys idTraining and teilnahme_enum. callback may
   * be null, because the response handlers test it before calling.
   */
  public void bind(final Trainings lvTraining, List<HashMap<String, String>> listTrainingsChecks, final TrainingsCellHolderInterface callback) {

    final Activity currentActivity = AFApplication.getInstance().getCurrentActivity();
    // Double.parseDouble throws on a missing or non-numeric datum, so every training passed in
    // needs a numeric datum. The same value is compared with epoch seconds further down.
    String date = Utilities.sharedInstance().getDateString(Double.parseDouble(lvTraining.getAttributeByKey("datum"))) + " " + currentActivity.getText(R.string.Uhr);
    text1.setText(date);

    textVertical.setText(Utilities.sharedInstance().getDayString(Double.parseDouble(lvTraining.getAttributeByKey("datum"))));

    int intensity = Utilities.parseInt(lvTraining.getAttributeByKey("intensitaet"));
    // An intensity of -1 replaces the place and duration lines with the Faellt_aus string.
    if (intensity == -1) {
      String trainingFaelltAusString = currentActivity.getText(R.string.Faellt_aus).toString();
      text2.setText(trainingFaelltAusString);
    } else {
      String strTemp = currentActivity.getText(R.string.Ort) + ": " + lvTraining.getAttributeByKey("ort") + "\n" + currentActivity.getText(R.string.Dauer) + ": " + lvTraining.getAttributeByKey("dauer") + " min";
      text2.setText(strTemp);
    }

    text1.setTextColor(currentActivity.getResources().getColor(R.color.DARK_TEXT_COLOR));
    textVertical.setTextColor(currentActivity.getResources().getColor(R.color.DARK_TEXT_COLOR));
    text2.setTextColor(currentActivity.getResources().getColor(R.color.LIGHT_TEXT_COLOR));

    // Whole seconds since the epoch: a training whose datum is already past gets the green stripe,
    // and one still ahead gets yellow.
    double currentDate = System.currentTimeMillis() / 1000;
    if (Double.parseDouble(lvTraining.getAttributeByKey("datum")) < currentDate) {
      colorView.setBackgroundResource(R.color.GREEN_COLOR);
    } else {
      colorView.setBackgroundResource(R.color.YELLOW_COLOR);
    }

    // Values 0 and 1, and any value outside 0 to 5, all fall back to training_platz.
    switch (Utilities.parseInt(lvTraining.getAttributeByKey("art"))) {
      case 0:
        imageViewTrainingArt.setImageResource(R.drawable.training_platz);
        break;
      case 1:
        imageViewTrainingArt.setImageResource(R.drawable.training_platz);
        break;
      case 2:
        imageViewTrainingArt.setImageResource(R.drawable.training_halle);
        break;
      case 3:
        imageViewTrainingArt.setImageResource(R.drawable.training_laufen);
        break;
      case 4:
        imageViewTrainingArt.setImageResource(R.drawable.training_kraft);
        break;
      case 5:
        imageViewTrainingArt.setImageResource(R.drawable.training_koord);
        break;
      default:
        imageViewTrainingArt.setImageResource(R.drawable.training_platz);
    }

    // 200 and 100 are the CheckEnum values sent for the come and not-come buttons. They match the
    // teilnahme_enum values tested below.
    if (AccountManager.sharedInstance().isSpieler()) {
      buttonCome2.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          TrainingsCellHolder.this.trainingCellCheckButtonPressed(lvTraining, 200, callback);
        }
      });

      buttonNotCome2.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          TrainingsCellHolder.this.trainingCellCheckButtonPressed(lvTraining, 100, callback);
        }
      });

      // Stays -1 when no entry matches this training, and the branch below then shows the same
      // neutral colours as status 0.
      int anwesenheitCheckStatus = -1;

      // Only the first entry whose idTraining equals this training's idTrainings counts, so later
      // duplicates are ignored.
      for (HashMap<String, String> element : listTrainingsChecks) {
        if (Utilities.parseInt(element.get("idTraining")) == Utilities.parseInt(lvTraining.getAttributeByKey("idTrainings"))) {
          anwesenheitCheckStatus = Utilities.parseInt(element.get("teilnahme_enum"));
          break;
        }
      }

      // States in short: 100 fills the not-come button red with white text, 200 fills the come
      // button green with white text. Every other value leaves both buttons on the light
      // background with green and red text.
      if (anwesenheitCheckStatus < 0) {
        buttonCome2.setTextColor(currentActivity.getResources().getColor(R.color.GREEN_COLOR));
        buttonNotCome2.setTextColor(currentActivity.getResources().getColor(R.color.RED_COLOR));

        buttonCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
        buttonNotCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));

      } else {
        if (anwesenheitCheckStatus == 100) {// abgesagt
          buttonCome2.setTextColor(currentActivity.getResources().getColor(R.color.GREEN_COLOR));
          buttonNotCome2.setTextColor(currentActivity.getResources().getColor(R.color.WHITE_COLOR));

          buttonCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
          buttonNotCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.RED_COLOR));

        } else if (anwesenheitCheckStatus == 0) {// nicht geprüft
          buttonCome2.setTextColor(currentActivity.getResources().getColor(R.color.GREEN_COLOR));
          buttonNotCome2.setTextColor(currentActivity.getResources().getColor(R.color.RED_COLOR));

          buttonCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
          buttonNotCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));

        } else if (anwesenheitCheckStatus == 200) {// zugesagt
          buttonCome2.setTextColor(currentActivity.getResources().getColor(R.color.WHITE_COLOR));
          buttonNotCome2.setTextColor(currentActivity.getResources().getColor(R.color.RED_COLOR));

          buttonCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.GREEN_COLOR));
          buttonNotCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));

        } else {
          buttonCome2.setTextColor(currentActivity.getResources().getColor(R.color.GREEN_COLOR));
          buttonNotCome2.setTextColor(currentActivity.getResources().getColor(R.color.RED_COLOR));

          buttonCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
          buttonNotCome2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_NEWSFEED_GREW_LIGHT2));
        }
      }
    } else {// user ist nicht player, buttons können entfernt werden
      buttonView.setVisibility(View.GONE);
    }

  }

  /**
   * index 100 first asks for a note through a text picker and sends it with sendTrainingCheck2.
   * Any other index, here 200 from the come button, posts sendTrainingCheck at once without a
   * note. Both requests carry IdTraining, userID, username and CheckEnum.
   */
  private void trainingCellCheckButtonPressed(final Trainings lvTraining, final int index, final TrainingsCellHolderInterface callback) {
    if (index == 100) {
      // The request is built only inside onFinishedText, so nothing is sent unless the picker
      // reports a text.
      PickerHelper.showTextPickerPlayer(AFApplication.getInstance().getCurrentActivity(), "", new PickerHelper.CallbackTextInterface() {
        @Override
        public void onFinishedText(String text) {
          String UID = AccountManager.sharedInstance().getUserIdString();

          HashMap<String, String> dict = new HashMap<>();
          dict.put("command", "sendTrainingCheck2");
          dict.put("IdTraining", lvTraining.getEntityID());
          dict.put("userID", UID);
          dict.put("notiz", text);
          dict.put("username", AccountManager.sharedInstance().getUserFullname());
          dict.put("CheckEnum", Integer.toString(index));

          RequestParams params = new RequestParams(dict);
          HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
              super.onSuccess(statusCode, headers, response);

              System.out.println(response);
              try {
                // A reply with neither success nor error_php is only printed: no callback and no
                // toast.
                if (response.has("success")) {
                  Map<String, Object> dicTemp = (Map<String, Object>) JSONHelper.getMap(response, "success");
                  Log.d("Result", dicTemp.toString());
                  if (callback != null) {
                    callback.onCellButtonPressed();
                  }
                } else if (response.has("error_php")) {
                  Map<String, Object> dicTemp = (Map<String, Object>) JSONHelper.getMap(response, "error_php");
                  Log.d("Result", dicTemp.toString());
                  // The cast needs code to be an Integer. Another type throws ClassCastException
                  // and a null throws on unboxing, and both end in the catch below with error code
                  // 700.
                  int errorCodeFromDic = (int) dicTemp.get("code");
                  ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", errorCodeFromDic);
                }
              } catch (Throwable tx) {
                Log.e("Result", "sendTrainingCheck2 response could not be handled", tx);
                ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
              }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
              super.onFailure(statusCode, headers, responseString, throwable);
              ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
              super.onFailure(statusCode, headers, throwable, errorResponse);
              ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
            }
          });
        }
      });
    } else {
      // Same request and reply handling as the note path, but without the notiz field and with the
      // sendTrainingCheck command.
      String UID = AccountManager.sharedInstance().getUserIdString();

      HashMap<String, String> dict = new HashMap<>();
      dict.put("command", "sendTrainingCheck");
      dict.put("IdTraining", lvTraining.getEntityID());
      dict.put("userID", UID);
      dict.put("username", AccountManager.sharedInstance().getUserFullname());
      dict.put("CheckEnum", Integer.toString(index));

      RequestParams params = new RequestParams(dict);
      HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);

          System.out.println(response);
          try {
            // Only here is the owner notified, so the row's colours change only after the owner
            // rebinds with updated checks.
            if (response.has("success")) {
              Map<String, Object> dicTemp = (Map<String, Object>) JSONHelper.getMap(response, "success");
              Log.d("Result", dicTemp.toString());
              if (callback != null) {
                callback.onCellButtonPressed();
              }
            } else if (response.has("error_php")) {
              Map<String, Object> dicTemp = (Map<String, Object>) JSONHelper.getMap(response, "error_php");
              Log.d("Result", dicTemp.toString());
              int errorCodeFromDic = (int) dicTemp.get("code");
              ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", errorCodeFromDic);
            }
          } catch (Throwable tx) {
            Log.e("Result", "sendTrainingCheck response could not be handled", tx);
            ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
          }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
          super.onSuccess(statusCode, headers, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          super.onFailure(statusCode, headers, responseString, throwable);
          ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          ToastErrorCode.makeTextFromErrorCode(AFApplication.getInstance().getCurrentActivity(), "", 700);
        }
      });
    }
  }

}
