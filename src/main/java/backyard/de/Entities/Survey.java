/*
 * Holds a poll record (a title, ten choices, ten counters, an end time, an amount and team, club
 * and holder ids) in the string map inherited from Entity, and moves it to and from a server
 * through Entity's request helpers. Typed access goes through the SurveyAttributes enum, which
 * getKey turns into a map key before delegating to the inherited by-key accessors. insertEntity
 * stamps the current club and team from AccountManager onto the map, serializes it and reports the
 * created survey or null through PublicEntityInterface. The static getEntities downloads one
 * team's surveys and wraps each returned row in a new Survey. Both network methods first require a
 * non-zero club id.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Survey extends Entity {

    /**
     * The constant names double as map keys: getKey returns exactly the name for each of the 27
     * constants.
     */
    public enum SurveyAttributes {
        title,
        choice1,
        choice2,
        choice3,
        choice4,
        choice5,
        choice6,
        choice7,
        choice8,
        choice9,
        choice10,
        count1,
        count2,
        count3,
        count4,
        count5,
        count6,
        count7,
        count8,
        count9,
        count10,
        amount,
        Team_idTeam,
        Club_idClub,
        end,
        idHolder,
        shareLevel,
    }

    public Team mTeam;



    /**
     * A null map builds a new survey with defaults. A non-null map, such as a downloaded row in
     * getEntities, is passed to Entity unchanged and gets no defaults.
     */
    public Survey(HashMap<String, String> hm) {
        super(hm);
        mEntityName = "Survey";
        if (hm == null) {
            Calendar cal = Calendar.getInstance();
            // The end default is the current time in whole seconds, so 1700000000999 ms divided by
            // 1000L truncates to 1700000000.
            setAttribute(SurveyAttributes.end,Long.toString(cal.getTimeInMillis()/1000L));
            // The shareLevel default is "1" and the title default is an empty string, so both keys
            // exist before insertEntity serializes the map.
            setAttribute(SurveyAttributes.shareLevel, "1");
            setAttribute(SurveyAttributes.title,"");

        }

    }

    /**
     * The switch covers every constant, so the empty-string fallback is never returned.
     */
    private String getKey(SurveyAttributes atr) {
        String key = "";
        switch (atr) {
            case title:
                key = "title";
                break;
            case choice1:
                key = "choice1";
                break;
            case choice2:
                key = "choice2";
                break;
            case choice3:
                key = "choice3";
                break;
            case choice4:
                key = "choice4";
                break;
            case choice5:
                key = "choice5";
                break;
            case choice6:
                key = "choice6";
                break;
            case choice7:
                key = "choice7";
                break;
            case choice8:
                key = "choice8";
                break;
            case choice9:
                key = "choice9";
                break;
            case choice10:
                key = "choice10";
                break;
            case count1:
                key = "count1";
                break;
            case count2:
                key = "count2";
                break;
            case count3:
                key = "count3";
                break;
            case count4:
                key = "count4";
                break;
            case count5:
                key = "count5";
                break;
            case count6:
                key = "count6";
                break;
            case count7:
                key = "count7";
                break;
            case count8:
                key = "count8";
                break;
            case count9:
                key = "count9";
                break;
            case count10:
                key = "count10";
                break;
            case amount:
                key = "amount";
                break;
            case Club_idClub:
                key = "Club_idClub";
                break;
            case Team_idTeam:
                key = "Team_idTeam";
                break;
            case end:
                key = "end";
                break;
            case idHolder:
                key = "idHolder";
                break;
            case shareLevel:
                key = "shareLevel";
                break;
        }
        return key;
    }

    public String getAttribute(SurveyAttributes atr) {
        return getAttributeByKey(getKey(atr));
    }

    /**
     * Uses the same key lookup as getAttribute but delegates to the inherited getAttributeByKey2
     * variant; getAttribute3 does the same with getAttributeByKey3.
     */
    public String getAttribute2(SurveyAttributes atr) {
        return getAttributeByKey2(getKey(atr));
    }

    public String getAttribute3(SurveyAttributes atr) {
        return getAttributeByKey3(getKey(atr));
    }

    public void setAttribute(SurveyAttributes atr, String value) {
        setAttributeByKey(getKey(atr), value);
    }

    /**
     * Sends this survey as a new row. When the server returns an id, that id becomes this entity's
     * id and the callback receives this same object; otherwise it receives null.
     */
    public void insertEntity(final PublicEntityInterface callback) {
        int clubId = AccountManager.sharedInstance().clubId();
        // The callback gets null here and no request is sent.
        if (clubId == 0) {
            callback.onInsert(null);
            return;
        }

        // The team and club ids are written into the map before serialization, so they travel
        // inside the data JSON as well as in the separate request parameters below.
        this.setAttribute(SurveyAttributes.Team_idTeam, AccountManager.sharedInstance().teamIdString());
        this.setAttribute(SurveyAttributes.Club_idClub, Integer.toString(clubId));

        JSONObject data;
        try {
            // Any error while converting the map is reported to the callback as null, and nothing
            // is sent.
            data = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable ex) {
            callback.onInsert(null);
            return;
        }

        HashMap<String,String> dataToSend = new HashMap<>();
        dataToSend.put("command", "new");
        dataToSend.put("table", mEntityName);
        dataToSend.put("data", data.toString());
        dataToSend.put("Club_idClub", Integer.toString(clubId));
        dataToSend.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        dataToSend.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParamsForEntity = new RequestParams(dataToSend);

        startInsert( requestParamsForEntity, new Entity.EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {}

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {}

            @Override
            public void onInsertFinished(Boolean success, String id) {
                // The returned id alone decides the outcome; the success flag is not read.
                if (id != null) {
                    setEntityID(id);
                    callback.onInsert(Survey.this);
                } else {
                    callback.onInsert(null);
                }
            }
        });
    }

    /**
     * Fetches the surveys whose Team_idTeam equals idTeam and delivers them as Survey objects
     * through onGet.
     */
    public static void getEntities(String idTeam, final PublicEntityInterface callback) {
        int clubId = AccountManager.sharedInstance().clubId();
        // Reports null and returns without starting the download.
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        try {
            // The filter is three parallel one-element arrays: data1 holds the column, data2 the
            // value and data3 the operator. Together they pair Team_idTeam with idTeam under "=".
            List<String> dataList = new ArrayList<>();
            dataList.add("Team_idTeam");
            JSONArray json_data = (JSONArray) JSONHelper.toJSON(dataList);

            List<String> dataList2 = new ArrayList<>();
            dataList2.add(idTeam);
            JSONArray json_data2 = (JSONArray) JSONHelper.toJSON(dataList2);

            List<String> dataList3 = new ArrayList<>();
            dataList3.add("=");
            JSONArray json_data3 = (JSONArray) JSONHelper.toJSON(dataList3);


            data.put("command", "get");
            data.put("table", "Survey");
            data.put("data1", json_data.toString());
            data.put("data2", json_data2.toString());
            data.put("data3", json_data3.toString());
            data.put("Team_idTeam", idTeam);
            data.put("userID", AccountManager.sharedInstance().getUserIdString());


        } catch (Throwable needToTellUser) {callback.onGet(null);return;}

        //do intenet call
        RequestParams requestParamsForEntity = new RequestParams(data);
        Entity.startDownload(requestParamsForEntity, new Entity.EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {
                //handle answer
                if (entities != null) {
                    // A non-null but empty list yields an empty result, not null, so null is kept
                    // for a missing entity list.
                    List<Entity> result = new ArrayList<>();

                    for (HashMap<String, String> dataSet : entities) {
                        // Each row goes into the constructor as a non-null map, so the new-survey
                        // defaults of end, shareLevel and title are not applied.
                        Survey answer = new Survey(dataSet);
                        result.add(answer);
                    }
                    callback.onGet(result);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {}

            @Override
            public void onInsertFinished(Boolean success, String id) {}
        });
    }

}
