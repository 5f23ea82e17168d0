/*
 * Holds one record as a map of string attributes and sends changes for it to the server. Entity
 * types are ordered by compareTo using keys specific to each kind of record. Fields are read and
 * written through the attribute getters and setters. save and remove check the current account
 * through AccountManager, turn the map into JSON with JSONHelper, and POST a command with the
 * table name and the club, team and user ids to rest/index.php. The protected static helpers each
 * send a prepared request and turn the JSON reply into calls on EntityInterface. The shared state
 * is the map and mEntityName, which picks both the id key and the server table.
 */
package backyard.de.Entities;

import android.util.Log;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable holds because both fields are a String and a HashMap of Strings.
 */
public class Entity implements Serializable, Comparable<Entity> {

/**
 * Attribute store keyed by field name. Every value is a String, so numbers and timestamps are
 * parsed on each read. getmEntityMap hands out this same map, so callers can change it directly.
 */
protected HashMap<String, String> mEntityMap;
/**
 * Table name sent with save and remove, and the suffix of the id key. It is not set in this class;
 * when it is null, string concatenation makes the id key "idnull".
 */
protected String mEntityName;

    /**
     * Any pair that no branch below handles returns 0. This includes mixed kinds such as a Matches
     * against a Gegner, so such a list keeps no defined order between those groups.
     */
    @Override
    public int compareTo(Entity o) {

        // Matches, Trainings and posts are ordered together on one timeline, ascending. A match
        // uses "spielbeginn", a training "datum" and a post "time", so a mixed list sorts by each
        // item's own start value.
        if((this instanceof Matches || this instanceof Trainings || this instanceof NewsfeedObj) && (o instanceof Matches || o instanceof Trainings || o instanceof NewsfeedObj)) {

            // Both values go through Double.parseDouble and nothing here catches its exceptions. A
            // missing key passes null and throws NullPointerException, and non-numeric text throws
            // NumberFormatException.
            Double diff1 = 0d;
            Double diff2 = 0d;

            // Own start time
            if (this instanceof Matches) {
                diff1 = Double.parseDouble(getAttributeByKey("spielbeginn"));
            } else if (this instanceof NewsfeedObj) {
                diff1 = Double.parseDouble(getAttributeByKey("time"));
            } else {
                diff1 = Double.parseDouble(getAttributeByKey("datum"));
            }

            // Start time of the other entity

            if (o instanceof Matches) {
                diff2 = Double.parseDouble(o.getAttributeByKey("spielbeginn"));
            } else if (o instanceof NewsfeedObj) {
                diff2 = Double.parseDouble(o.getAttributeByKey("time"));
            } else {
                diff2 = Double.parseDouble(o.getAttributeByKey("datum"));
            }

            // Ascending order: a match with spielbeginn 1500 against a post with time 1400 returns
            // 1, so the post sorts first.
            if (diff1 < diff2) {
                return -1;
            }
            if (diff1 > diff2) {
                return 1;
            }
            return 0;
        }
        else if(this instanceof VirtualPlayer && o instanceof VirtualPlayer) {

            // Compares nachname with String.compareTo, which is ordinal and case-sensitive. If
            // either value is missing, the branch falls through to the final return 0.
            VirtualPlayer compator = (VirtualPlayer) o;

                String nachname1 = this.getAttributeByKey("nachname");
                String nachname2 = compator.getAttributeByKey("nachname");
                if (nachname1 != null && nachname2 != null) {
                    return nachname1.compareTo(nachname2);
                }
            }

            else if(this instanceof Survey && o instanceof Survey) {

                Survey compator = (Survey) o;

                // Sorts by end, latest first: 200 against 100 returns -1. Equal values fall
                // through to the final return 0. A missing end throws, as in the timeline branch.
                Double fDatum1 = Double.parseDouble(getAttributeByKey("end"));
                Double fDatum2 = Double.parseDouble(o.getAttributeByKey("end"));
                if (fDatum1 < fDatum2) {
                    return 1;
                }
                if (fDatum1 > fDatum2){
                    return -1;
                }
        }
        else if(this instanceof MatchFormations && o instanceof MatchFormations) {

                // Ascending by nummer, so 2 returns -1 against 5; the values are parsed by
                // Utilities.parseInt rather than Double.parseDouble.
                int iNummer1 = Utilities.parseInt(getAttributeByKey("nummer"));
                int iNummer2 = Utilities.parseInt(o.getAttributeByKey("nummer"));
                if (iNummer1 < iNummer2) {
                    return -1;
                }
                if (iNummer1 > iNummer2) {
                    return 1;
                }
                return 0;

        }
        else if((this instanceof MatchAction || this instanceof MatchExchange || this instanceof MatchNotes) && (o instanceof MatchAction || o instanceof MatchExchange || o instanceof MatchNotes)) {

                // Actions, exchanges and notes share one order by spielminute, so minute 12
                // returns -1 against minute 30 whatever the kind.
                int iNummer1 = Utilities.parseInt(getAttributeByKey("spielminute"));
                int iNummer2 = Utilities.parseInt(o.getAttributeByKey("spielminute"));
                if (iNummer1 < iNummer2) {
                    return -1;
                }
                if (iNummer1 > iNummer2){
                    return 1;
                }
                return 0;

            }
        else if(this instanceof Gegner && o instanceof Gegner) {
                {
                    // Punkte
                    int Punkte1 = Utilities.parseInt(getAttributeByKey("punkte"));
                    int Punkte2 = Utilities.parseInt(o.getAttributeByKey("punkte"));
                    // A higher punkte value comes first, so 30 against 27 returns -1. Only equal
                    // punkte go on to tordifferenz, again larger first. Equal in both falls
                    // through to the final return 0.
                    if(Punkte1 < Punkte2) {
                        return 1;
                    }
                    if(Punkte1 > Punkte2){
                        return -1;
                    }
                    {
                        // Tordifferenz
                        int Tore1 = Utilities.parseInt(getAttributeByKey("tordifferenz"));
                        int Tore2 = Utilities.parseInt(o.getAttributeByKey("tordifferenz"));
                        if(Tore1 < Tore2) {
                            return 1;
                        }
                        if(Tore1 > Tore2){
                            return -1;
                        }
                    }
                }
            }
            // Reached by unhandled pairs, by the Survey and Gegner branches once their keys tie,
            // and by the nachname branch when a value is missing.
            return 0;
        }


    /**
     * Copies the given entries into a fresh map, so later puts on the caller's map do not reach
     * this entity. A null argument gives an empty entity. mEntityName stays null here.
     */
    public Entity(HashMap<String,String> hmEntity) {

        mEntityMap = new HashMap<String, String>();
        if(hmEntity != null){
            mEntityMap.putAll(hmEntity);
        }
    }

    /**
     * Returns the live map, not a copy, so edits through it change this entity and what a later
     * save sends as data.
     */
    public HashMap<String, String> getmEntityMap() {
        return mEntityMap;
    }

    /**
     * The existing map is cleared before the new one is copied in, so keys absent from the
     * argument do not survive. The argument is copied first, so passing this entity's own map
     * (a screen editing the cached object itself) keeps its values. A null argument throws.
     */
    public void setEntity(HashMap<String,String> hmEntity){

        HashMap<String,String> newEntity = new HashMap<String, String>(hmEntity);
        mEntityMap.clear();
        mEntityMap.putAll(newEntity);
    }

    /**
     * The id is stored under "id" plus the table name, so with mEntityName "Team" it is read from
     * "idTeam". A missing or null id reads as "0", and save and remove then send that as the id.
     */
    public String getEntityID(){
        String id ="id";
        String entity = id+mEntityName;
        if(mEntityMap.get(entity) != null){

            return mEntityMap.get(entity);
        }else{
            return "0";
        }
    }

    /**
     * Writes under the same key that getEntityID reads; the two match only while mEntityName keeps
     * the same value.
     */
    public void setEntityID(String id){
        String ID ="id";
        String entity = ID+mEntityName;
        mEntityMap.put(entity,id);
    }
    /**
     * An entity without an id passes "0" to Utilities.parseInt.
     */
    public int getEntityIDInt(){
        return Utilities.parseInt(getEntityID());
    }

    /**
     * The three getters differ only in what a missing or null value returns: null here, "" in
     * getAttributeByKey2 and "0" in getAttributeByKey3.
     */
    public String getAttributeByKey(String key){
        if(mEntityMap.get(key) != null){
         return mEntityMap.get(key);
        }else {
         return null;
        }
    }

    public String getAttributeByKey2(String key){
        if(mEntityMap.get(key) != null){
            return mEntityMap.get(key);
        }else {
            return "";
        }
    }

    public String getAttributeByKey3(String key) {
        if (mEntityMap.get(key) != null) {
            return mEntityMap.get(key);
        } else {
            return "0";
        }
    }

    /**
     * A key mapped to null is left in the map; only entries with a non-null value are removed.
     */
    public void remove(String key) {
        if (mEntityMap.get(key) != null) {
            mEntityMap.remove(key);
        }
    }

    /**
     * Reads through getAttributeByKey3, so a missing key is parsed as "0" instead of passing null
     * to the parser.
     */
    public int getAttributeAsInterger(String key){
        return Utilities.parseInt(getAttributeByKey3(key));
    }

    /**
     * Overwrites any existing value. Storing null makes each getter return its default for this
     * key.
     */
    public void setAttributeByKey(String key,String value){
        mEntityMap.put(key, value);
    }

    /**
     * Fire-and-forget update: nothing reports back to the caller, and each early return below also
     * ends without any signal.
     */
    public void save(){

        // The check uses the exact class, so a subclass of Strafen or Strafenkatalog goes to the
        // trainer-only branch. These two classes also accept hasPenaltiesPermissions; every other
        // type needs isTrainer.
        if(this.getClass() == Strafen.class || this.getClass() == Strafenkatalog.class) {
            if (AccountManager.sharedInstance().isTrainer()||(AccountManager.sharedInstance().hasPenaltiesPermissions())) {

            }
            else {
                return;
            }
        }
        else {
            if (AccountManager.sharedInstance().isTrainer()) {

            }
            else {
                return;
            }
        }

        // A club id of 0 stops the call before any request is built.
        int iClubID = AccountManager.sharedInstance().clubId();
        if(iClubID == 0){
            return;
        }

        // If the map cannot be converted to JSON, any Throwable is swallowed and the update is
        // dropped.
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject)JSONHelper.toJSON(mEntityMap);
        }catch (Throwable tx){
            return;
        }

        // The whole map goes as the data JSON, with the table, club, team and user ids. The id
        // comes from getEntityID, so an entity without one sends "0".
        HashMap<String,String> params = new HashMap<>();
        params.put("command", "update");
        params.put("table", mEntityName);
        params.put("data",jsonObject.toString());
        params.put("Club_idClub",Integer.toString(iClubID));
        params.put("id",getEntityID());
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParams = new RequestParams(params);

        startUpdate(requestParams);

    }

    /**
     * Same checks and request as save(), but the reply reaches callback.onSuccess. The early
     * returns for a missing role, club id 0 or a map that cannot be converted never call the
     * callback, so the caller gets no answer in those cases.
     */
    public void save(SuccessEntityInterface callback){

        if(this.getClass() == Strafen.class || this.getClass() == Strafenkatalog.class) {
            if (AccountManager.sharedInstance().isTrainer()||(AccountManager.sharedInstance().hasPenaltiesPermissions())) {

            }
            else {
                return;
            }
        }
        else{
            if(AccountManager.sharedInstance().isTrainer()){

            }
            else{
                return;
            }
        }

        int iClubID = AccountManager.sharedInstance().clubId();
        if(iClubID == 0){
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject)JSONHelper.toJSON(mEntityMap);
        }catch (Throwable tx){
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "update");
        params.put("table", mEntityName);
        params.put("data",jsonObject.toString());
        params.put("Club_idClub", Integer.toString(iClubID));
        params.put("id", getEntityID());
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParams = new RequestParams(params);

        // The update reply arrives through onDownloadFinished. The two insert methods are left
        // empty because startUpdateWithCallback never calls them.
        startUpdateWithCallback(requestParams, new EntityInterface() {


            @Override
            public void onInsertFinished(Boolean success, String newID) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> arrIDs) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> arrEntities) {
                callback.onSuccess(success);
            }
        });

    }

    /**
     * Sends a remove command for this entity's id, with the same permission and club checks as
     * save. No data field is sent, and the local map is not changed.
     */
    public void remove() {
        if(this.getClass() == Strafen.class || this.getClass() == Strafenkatalog.class) {
            if (AccountManager.sharedInstance().isTrainer()||(AccountManager.sharedInstance().hasPenaltiesPermissions())) {

            }
            else {
                return;
            }
        }
        else{
            if(AccountManager.sharedInstance().isTrainer()){

            }
            else{
                return;
            }
        }

        int iClubID = AccountManager.sharedInstance().clubId();
        if(iClubID == 0){
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "remove");
        params.put("table", mEntityName);
        params.put("Club_idClub",Integer.toString(iClubID));
        params.put("id",getEntityID());
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParams = new RequestParams(params);

        startUpdate(requestParams);
    }

    /**
     * Callback form of remove(). As with save(callback), the early returns end without calling the
     * callback.
     */
    public void remove(SuccessEntityInterface callback) {
        if(this.getClass() == Strafen.class || this.getClass() == Strafenkatalog.class) {
            if (AccountManager.sharedInstance().isTrainer()||(AccountManager.sharedInstance().hasPenaltiesPermissions())) {

            }
            else {
                return;
            }
        }
        else{
            if(AccountManager.sharedInstance().isTrainer()){

            }
            else{
                return;
            }
        }

        int iClubID = AccountManager.sharedInstance().clubId();
        if(iClubID == 0){
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "remove");
        params.put("table", mEntityName);
        params.put("Club_idClub",Integer.toString(iClubID));
        params.put("id",getEntityID());
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParams = new RequestParams(params);

        startUpdateWithCallback(requestParams, new EntityInterface() {

            @Override
            public void onInsertFinished(Boolean success, String newID) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> arrIDs) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> arrEntities) {
                callback.onSuccess(success);
            }
        });
    }

    /**
     * Posts to rest/index.php on the shared HttpClient and only logs the reply. Failures go to the
     * base handler, and no outcome reaches the caller.
     */
    protected static void startUpdate(RequestParams requestParams) {
        HttpClient.sharedInstance(null).post("rest/index.php", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Every JSON object reply is printed to standard output before it is parsed.
                System.out.println(response.toString());
                try {
                    if (response.has("success")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", responseMap.toString());
                    } else if (response.has("error_php")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", responseMap.toString());
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("code", responseMap.get("code").toString());
                        List<HashMap<String,String>> arrEntitys = new ArrayList<>();
                        arrEntitys.add(hashMap);
                    }
                }catch (Throwable tx){
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                }
            }

        });
    }

    /**
     * Each failure overload reports false. A JSON object containing "success" reports true, and
     * one containing "error_php" reports false. An object with neither key, or a success body that
     * is a plain string or an array, calls nothing.
     */
    protected static void startUpdateWithCallback(RequestParams requestParams, final EntityInterface callback) {
        HttpClient.sharedInstance(null).post("rest/index.php", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onDownloadFinished(false,null);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                System.out.println(response.toString());
                try {
                    if (response.has("success")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", responseMap.toString());
                        callback.onDownloadFinished(true,null);
                    } else if (response.has("error_php")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", responseMap.toString());
                        HashMap<String,String> hashMap = new HashMap<>();
                        // An error_php object without "code" throws here, and the catch turns that
                        // into a false report.
                        hashMap.put("code", responseMap.get("code").toString());
                        List<HashMap<String,String>> arrEntitys = new ArrayList<>();
                        arrEntitys.add(hashMap);
                        callback.onDownloadFinished(false,null);
                    }
                }catch (Throwable tx){
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onDownloadFinished(false,null);

                }
            }

        });

    }

    /**
     * A single new id is reported through onInsertFinished and a list of ids through
     * onInsertArrFinished. A failure, a string or array body, error_php, an unknown object or a
     * parse error all give onInsertFinished(false, null).
     */
    protected static void startInsert(RequestParams prms, final EntityInterface callback) {

        HttpClient.sharedInstance(null).post("rest/index.php", prms, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onInsertFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onInsertFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onInsertFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                callback.onInsertFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onInsertFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if (response.has("success")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", responseMap.toString());
                        JSONObject object = response.getJSONObject("success");
                        // A success object with "id" yields that id as a string, and one with
                        // "ids" yields a list. A success object with neither key calls no
                        // callback.
                        if(object.has("id")){
                            String id = object.getString("id");
                            HashMap<String,String> mHashmap = new HashMap<>();
                            mHashmap.put("id",id);
                            callback.onInsertFinished(true,id);
                        }else if(object.has("ids")){
                            try {
                                JSONArray contentArr = object.getJSONArray("ids");
                                // The ids are read as Integer values and turned into strings, so
                                // {"success":{"ids":[4,7]}} gives ["4","7"]. An element that is
                                // not an Integer makes the loop throw, and the inner catch reports
                                // onInsertArrFinished(false, null).
                                List<Integer> erg2 = JSONHelper.toList(contentArr);
                                List<String> erg = new ArrayList<>(erg2.size());
                                for(Integer myInt : erg2)
                                {
                                    erg.add(String.valueOf(myInt));
                                }
                                callback.onInsertArrFinished(true,erg);
                            }catch (Throwable tx){
                                callback.onInsertArrFinished(false,null);
                            }
                        }
                    } else if (response.has("error_php")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", responseMap.toString());
                        callback.onInsertFinished(false,null);
                    }else{
                        callback.onInsertFinished(false,null);
                    }
                }catch (Throwable tx){
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onInsertFinished(false,null);

                }
            }
        });
    }

    /**
     * Delivers the rows under success.content as string maps. A failure, a string or array body,
     * error_php, an unknown object or a parse error all report false with null.
     */
    protected static void startDownload(RequestParams prms, final EntityInterface callback) {

        HttpClient.sharedInstance(null).post("rest/index.php", prms, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if (response.has("success")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "success");
                        Log.d("Result", responseMap.toString());
                        JSONObject object = response.getJSONObject("success");
                        if(object.has("content")){
                            JSONArray contentArr = object.getJSONArray("content");
                            List<HashMap<String,String>> contentArrList = JSONHelper.toList(contentArr);
                            // An empty content array is reported as false with null, the same as
                            // an error. A success object without content calls no callback.
                            if(contentArrList.size()>0) {
                                callback.onDownloadFinished(true, contentArrList);
                            }else{
                                callback.onDownloadFinished(false,null);
                            }
                        }

                    } else if (response.has("error_php")) {
                        Map<String, Object> responseMap = JSONHelper.getMap(response, "error_php");
                        Log.d("Result", responseMap.toString());
                        callback.onDownloadFinished(false,null);
                    }else{
                        callback.onDownloadFinished(false,null);

                    }
                }catch (Throwable tx){
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onDownloadFinished(false,null);

                }
            }
        });
    }

/**
 * Result channel between the request helpers and entity code. Update and remove outcomes also
 * arrive through onDownloadFinished, always with a null list.
 */
protected static interface EntityInterface {

    public void onInsertFinished(Boolean success,String newID);
    public void onInsertArrFinished(Boolean success, List<String> arrIDs);
    public void onDownloadFinished(Boolean success, List<HashMap<String,String>> arrEntities);

    }
/**
 * Callback shape that takes Entity objects rather than raw attribute maps, for single inserts,
 * list inserts and fetched lists.
 */
public static interface PublicEntityInterface {

    public void onInsert(Entity entity);
        public void onInsertArr(List<Entity> entitys);
    public void onGet(List<Entity> entitys);

    }
/**
 * Receives the flag that save(callback) and remove(callback) pass on from onDownloadFinished; it
 * is true only when the reply held "success".
 */
public static interface SuccessEntityInterface {

    public void onSuccess(boolean success);

    }


}
