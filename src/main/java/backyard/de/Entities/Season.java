/*
 * Represents one season of a team as an attribute map that is read and written through the
 * SeasonAttributes enum, and keeps child lists of matches, trainings and Gegner objects.
 * insertEntity and the static getEntities build form parameters with a command and a table name.
 * They pass these to the inherited startInsert or startDownload and turn the EntityInterface reply
 * into a PublicEntityInterface callback. syncTrainingChecks and syncMatchChecks post only the IDs
 * of the loaded children and return attendance rows through SeasonInterface, so the child lists
 * must be filled before either is called.
 */
package backyard.de.Entities;

import android.util.Log;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Die Klasse {@link Season} dient zur Repräsentation einer Saison eines
 * Teams.
 * <p/>
 * Kindelemente sind Matches, Gegner, Trainings.
 */
public class Season extends Entity
{

    public interface SeasonInterface
    {
        /**
         * Receives one map per attendance row, holding an ID and "teilnahme_enum". The list is
         * empty when there are no children, when the request fails, or when the response is not a
         * JSON object with checks.
         */
        void onCheckSynced(List<HashMap<String, String>> attendedEntities);
    }

    /**
     * Each constant maps through getKey to its map key, which is the constant name without the
     * "ATTRIBUTES_" prefix; for example, ATTRIBUTES_startdatum maps to "startdatum".
     */
    public enum SeasonAttributes
    {
        ATTRIBUTES_name,
        ATTRIBUTES_notiz,
        ATTRIBUTES_shareLevel,
        ATTRIBUTES_Team_idTeam,
        ATTRIBUTES_anzahl_relegation,
        ATTRIBUTES_anzahl_aufsteigen,
        ATTRIBUTES_anzahl_absteigen,
        ATTRIBUTES_startdatum,
        ATTRIBUTES_enddatum,
        ATTRIBUTES_is_archived;
    }

    public Team mTeam;
    /**
     * Starts empty in the constructor; syncMatchChecks sends the entity ID of each element in list
     * order.
     */
    public List<Matches> mMatchesList;
    /**
     * Starts empty in the constructor; syncTrainingChecks reads the entity IDs from this list.
     */
    public List<Trainings> mTrainingsList;
    public List<Gegner> mGegnerList;

    /**
     * Basiskonstruktor.
     *
     * @param properties <code>HashMap<String,String></code> als Map für Objekteigenschaften von einem Objekt der Klasse.
     * @see Entity
     */
    public Season(HashMap<String, String> properties)
    {
        super(properties);
        // insertEntity sends this value as the "table" form field, so it must name the server
        // table.
        mEntityName = "Season";

        // Seasons built from downloaded rows also start with empty child lists, so children have
        // to be loaded separately.
        mMatchesList = new ArrayList<>();
        mTrainingsList = new ArrayList<>();
        mGegnerList = new ArrayList<>();
    }

    /**
     * Ziel: Gibt den Key, mithilfe des Attributs, zurück.
     * Vorgang: Eine Switchanweisung sucht den Schlüssel und gibt ggf. leeren String zurück.
     *
     * @param attribute Seasonenums wie ATTRIBUTES_name, ATTRIBUTES_notiz, ATTRIBUTES_shareLevel, ATTRIBUTES_Team_idTeam, ATTRIBUTES_anzahl_relegation, ATTRIBUTES_anzahl_aufsteigen, ATTRIBUTES_anzahl_absteigen, ATTRIBUTES_startdatum, ATTRIBUTES_enddatum, ATTRIBUTES_is_archived;
     * @return String, Schlüsselwert für Map
     */
    private String getKey(SeasonAttributes attribute)
    {
        // All ten constants have a case, so the empty string only comes back for a constant added
        // without a matching case here.
        String result = "";
        switch (attribute) {
            case ATTRIBUTES_name:
                result = "name";
                break;
            case ATTRIBUTES_notiz:
                result = "notiz";
                break;
            case ATTRIBUTES_is_archived:
                result = "is_archived";
                break;
            case ATTRIBUTES_shareLevel:
                result = "shareLevel";
                break;
            case ATTRIBUTES_Team_idTeam:
                result = "Team_idTeam";
                break;
            case ATTRIBUTES_anzahl_absteigen:
                result = "anzahl_absteigen";
                break;
            case ATTRIBUTES_anzahl_aufsteigen:
                result = "anzahl_aufsteigen";
                break;
            case ATTRIBUTES_anzahl_relegation:
                result = "anzahl_relegation";
                break;
            case ATTRIBUTES_startdatum:
                result = "startdatum";
                break;
            case ATTRIBUTES_enddatum:
                result = "enddatum";
                break;
        }

        return result;
    }

    /**
     * Ziel: Gibt den eigentlichen Inhalt zurück.
     * Vorgang: Es wird der Key benötigt, dafür gibt es eine separate Methode.
     * Verwendung wird als Entwickler: Aufgrund der Verwendung von Enum wird mit diesem getter immer das Autocomplete benutzt und es fällt einem leicht alle
     * Möglichen Attribute durchzugehen.
     *
     * @param attribute Seasonenums wie ATTRIBUTES_name, ATTRIBUTES_notiz, ATTRIBUTES_shareLevel, ATTRIBUTES_Team_idTeam, ATTRIBUTES_anzahl_relegation, ATTRIBUTES_anzahl_aufsteigen, ATTRIBUTES_anzahl_absteigen, ATTRIBUTES_startdatum, ATTRIBUTES_enddatum, ATTRIBUTES_is_archived;
     * @return String, Inhalt des gewünschten Attributs
     */
    public String getAttribute(SeasonAttributes attribute)
    {
        // The lookup goes through the key string, so a missing case in getKey becomes a lookup
        // under "".
        String key = getKey(attribute);
        return getAttributeByKey(key);
    }

    /**
     * Ziel: Es soll der Inhalt für ein Attribut gesetzt werden können.
     * Vorgang: Es wird der Schlüssel benötigt, dafür gibt es eine separate Methode.
     * Daraufhin wird einfach die Methode der Elternklasse aufgerufen.
     * Verwendung wird als Entwickler: Aufgrund der Verwendung von Enum wird mit diesem getter immer das Autocomplete benutzt und es fällt einem leicht alle
     * Möglichen Attribute durchzugehen.
     *
     * @param attribute Seasonenums wie ATTRIBUTES_name, ATTRIBUTES_notiz, ATTRIBUTES_shareLevel, ATTRIBUTES_Team_idTeam, ATTRIBUTES_anzahl_relegation, ATTRIBUTES_anzahl_aufsteigen, ATTRIBUTES_anzahl_absteigen, ATTRIBUTES_startdatum, ATTRIBUTES_enddatum, ATTRIBUTES_is_archived;
     * @param content  String, Wert, welches zum Key passen soll.
     */
    public void setAttribute(SeasonAttributes attribute, String content)
    {
        // Writes under the mapped key; for example, ATTRIBUTES_notiz stores content under "notiz".
        String key = getKey(attribute);
        setAttributeByKey(key, content);
    }

    /**
     * Uploads this season as a new row for the given team. On success it reports this same object
     * with its server ID set; otherwise it reports null.
     */
    public void insertEntity(String idTeam, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        // A club ID of 0 reports null to the callback, and no request is made.
        if (clubId == 0) {
            callback.onInsert(null);
            return;
        }

        // This is set before serialization so the JSON row carries the team. It changes this
        // object even when the insert later fails.
        setAttribute(SeasonAttributes.ATTRIBUTES_Team_idTeam, idTeam);

        JSONObject jsonobject;
        try {
            // If the map cannot be turned into JSON, null is reported and no request is sent.
            jsonobject = (JSONObject) JSONHelper.toJSON(mEntityMap);
        }
        catch (Throwable t) {
            callback.onInsert(null);
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<>();
        // The "new" command carries the whole attribute map as JSON in "data"; the club, team and
        // user IDs travel as separate fields.
        valuesMap.put("command", "new");
        valuesMap.put("table", mEntityName);
        valuesMap.put("data", jsonobject.toString());
        valuesMap.put("Club_idClub", Integer.toString(clubId));
        valuesMap.put("Team_idTeam", idTeam);
        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);
        startInsert(params, new EntityInterface()
        {
            @Override
            public void onInsertFinished(Boolean succeeded, String insertID)
            {
                // Success depends only on a non-null insertID; the succeeded flag is not read.
                if (insertID != null) {
                    setEntityID(insertID);
                    callback.onInsert(Season.this);
                } else {
                    callback.onInsert(null);
                }
            }

            // An insert only ever needs onInsertFinished, so the array and download callbacks do
            // nothing here.
            @Override
            public void onInsertArrFinished(Boolean succeeded, List<String> attendedEntities) {}

            @Override
            public void onDownloadFinished(Boolean succeeded, List<HashMap<String, String>> downloadedEntities) {}
        });
    }

    /**
     * Ziel: Diese Methode dient dazu alle Saisons eines Teams zu erhalten.
     * Vorgang: Holt alle Saisons eines Teams.
     *
     * @param idTeam   String, Id des Teams
     * @param callback PublicEntityInterface Callback, wenn Daten heruntergeladen wurden
     */
    public static void getEntities(String idTeam, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        // A club ID of 0 reports null to the callback, and no download is started.
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<>();

        // The three arrays line up by position: data1 holds column names, data2 the values and
        // data3 the operators. For idTeam "7", this gives ["Team_idTeam"], ["7"] and ["="], one
        // filter for team equals 7.
        JSONArray jsonarray1;
        JSONArray jsonarray2;
        JSONArray jsonarray3;
        try {
            List<String> content1 = new ArrayList<>();
            content1.add("Team_idTeam");
            jsonarray1 = (JSONArray) JSONHelper.toJSON(content1);

            List<String> content2 = new ArrayList<>();
            content2.add(idTeam);
            jsonarray2 = (JSONArray) JSONHelper.toJSON(content2);

            List<String> content3 = new ArrayList<>();
            content3.add("=");
            jsonarray3 = (JSONArray) JSONHelper.toJSON(content3);
        } catch (Throwable t) {
            // A conversion failure reports null and no download starts.
            callback.onGet(null);
            return;
        }

        valuesMap.put("command", "get");
        // Literal table name, the same as mEntityName in the constructor.
        valuesMap.put("table", "Season");
        valuesMap.put("data1", jsonarray1.toString());
        valuesMap.put("data2", jsonarray2.toString());
        valuesMap.put("data3", jsonarray3.toString());
        valuesMap.put("Team_idTeam", idTeam);
        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);
        startDownload(params, new EntityInterface()
        {
            @Override
            public void onDownloadFinished(Boolean succeeded, List<HashMap<String, String>> downloadedEntities)
            {
                // A null download is passed on as null; an empty list gives an empty result list,
                // so callers can tell failure from no seasons.
                if (downloadedEntities != null) {
                    List<Entity> result = new ArrayList<>();
                    for (HashMap<String, String> hash : downloadedEntities) {
                        // Each row becomes a new Season whose attributes come from the downloaded
                        // map.
                        Season obj = new Season(hash);
                        result.add(obj);
                    }
                    callback.onGet(result);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean succeeded, List<String> attendedEntities) {}

            @Override
            public void onInsertFinished(Boolean succeeded, String insertID) {}
        });
    }

    public void syncTrainingChecks(final SeasonInterface callback)
    {
        // With no trainings there is nothing to ask about, so an empty list is delivered at once
        // without a request.
        if ((mTrainingsList == null) || mTrainingsList.isEmpty()) {
            callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            return;
        }

        // IDs are collected in list order; the server receives them as one JSON array string.
        List<String> idTrainingArr = new ArrayList<String>();
        for (Trainings tranining : mTrainingsList) {
            idTrainingArr.add(tranining.getEntityID());
        }

        JSONArray jsonarray1 = null;
        try {
            jsonarray1 = (JSONArray) JSONHelper.toJSON(idTrainingArr);
        } catch (Throwable t) {
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<String, String>();
        // The getAllTrainingCheck command takes the ID array under "IdTrainingArr" together with
        // the user ID.
        valuesMap.put("command", "getAllTrainingCheck");
        valuesMap.put("IdTrainingArr", jsonarray1.toString());
        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);

        // The post goes to the shared HttpClient created for the current activity. The handler
        // chosen depends on how the library parses the response body.
        HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The superclass handler runs first, and then the caller gets an empty list, so a
                // network or parse failure still ends the sync.
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            // The string and array success variants and the JSON failure variants deliver an
            // empty list; only an object response can carry rows.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The raw response is printed before parsing, including responses without
                // "success".
                System.out.println(response.toString());

                List<HashMap<String, String>> attendedEntities = new ArrayList<HashMap<String, String>>();
                try {
                    // The expected shape is {"success": {"checks": [rows]}}. A row
                    // {"Trainings_idTrainings":"12","teilnahme_enum":"1"} becomes
                    // {"idTraining":"12","teilnahme_enum":"1"}.
                    if (response.has("success")) {
                        // This map is used only for the debug log; rows are read again from the
                        // JSON object below.
                        HashMap<String, String> returnHash = JSONHelper.getMap(response, "success");
                        Log.d("Result", returnHash.toString());

                        JSONObject jsonObject = response.getJSONObject("success");
                        if (jsonObject.has("checks")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("checks");

                            // The conversion gives raw maps, so the values are put into the result
                            // unchecked as whatever types the helper produced.
                            List<HashMap> list = (List<HashMap>) JSONHelper.toList(jsonArray);

                            for (HashMap hash : list) {
                                Object idTraining = hash.get("Trainings_idTrainings");
                                // Rows without a training ID are skipped rather than delivered
                                // with a null key.
                                if (idTraining != null) {
                                    HashMap attendedEntity = new HashMap();
                                    attendedEntity.put("idTraining", hash.get("Trainings_idTrainings"));
                                    attendedEntity.put("teilnahme_enum", hash.get("teilnahme_enum"));
                                    attendedEntities.add(attendedEntity);
                                }
                            }
                        }
                    } else if (response.has("error_php")) {
                        HashMap<String, String> returnHash = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", returnHash.toString());
                    }
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                }
                // Every path through this handler ends in exactly one callback, with whatever rows
                // were collected.
                callback.onCheckSynced(attendedEntities);
            }
        });
    }

    /**
     * Works like syncTrainingChecks, but sends match IDs under "IdMatchArr" with the
     * getAllMatchCheck command, and delivers rows keyed "idMatches".
     */
    public void syncMatchChecks(final SeasonInterface callback)
    {
        // An empty or null match list delivers an empty list at once without a request.
        if ((mMatchesList == null) || mMatchesList.isEmpty()) {
            callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            return;
        }

        List<String> idMatchArr = new ArrayList<String>();
        // Elements are read as Entity because only getEntityID is needed.
        for (Entity matches : mMatchesList) {
            idMatchArr.add(matches.getEntityID());
        }

        JSONArray jsonarray1 = null;
        try {
            jsonarray1 = (JSONArray) JSONHelper.toJSON(idMatchArr);
        } catch (Throwable t) {
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<String, String>();
        valuesMap.put("command", "getAllMatchCheck");
        valuesMap.put("IdMatchArr", jsonarray1.toString());
        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);

        HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).post("rest/index.php", params, new JsonHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The superclass runs first, and then an empty list is reported, so a failed
                // request still ends the sync.
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            // Only the JSONObject variant below can deliver rows; the string, array and JSON
            // failure variants deliver an empty list.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onCheckSynced(new ArrayList<HashMap<String, String>>());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The raw response is printed before parsing.
                System.out.println(response.toString());

                List<HashMap<String, String>> attendedEntities = new ArrayList<HashMap<String, String>>();
                try {
                    // The expected shape is {"success": {"checks": [rows]}}. A row
                    // {"Matches_idMatches":"5","teilnahme_enum":"2"} becomes
                    // {"idMatches":"5","teilnahme_enum":"2"}.
                    if (response.has("success")) {
                        HashMap<String, String> returnHash = JSONHelper.getMap(response, "success");
                        Log.d("Result", returnHash.toString());

                        JSONObject jsonObject = response.getJSONObject("success");
                        if (jsonObject.has("checks")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("checks");

                            List<HashMap> list = (List<HashMap>) JSONHelper.toList(jsonArray);

                            for (HashMap hash : list) {
                                Object idMatches = hash.get("Matches_idMatches");
                                // Rows without a match ID are skipped.
                                if (idMatches != null) {
                                    HashMap attendedEntity = new HashMap();
                                    attendedEntity.put("idMatches", hash.get("Matches_idMatches"));
                                    attendedEntity.put("teilnahme_enum", hash.get("teilnahme_enum"));
                                    attendedEntities.add(attendedEntity);
                                }
                            }
                        }
                    } else if (response.has("error_php")) {
                        HashMap<String, String> returnHash = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", returnHash.toString());
                    }
                } catch (Throwable t) {
                    // Rows added before the exception stay in the list that is passed on below.
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                }
                // A single callback closes every branch of the object response handler.
                callback.onCheckSynced(attendedEntities);
            }
        });
    }
}
