/*
 * Models a club record held as a string map and syncs it with a server through the inherited
 * request helpers. Typed enum attributes map to map keys. Each server call builds a flat parameter
 * map with a command, a table name and JSON data, then hands it to startUpdate, startInsert or
 * startDownload. save and remove run only when the current account is a trainer with a nonzero
 * club ID, and otherwise do nothing. insertEntity and getClubMembers report results through a
 * callback and pass null on any failure.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Club extends Entity {

    /**
     * Attribute names; each constant maps to a map key spelled exactly like the constant.
     */
    public enum ClubAttributes{
        name,
        ort,
        plz,
        strasse,
        hausnummer,
        password,
        availableUsers
    }

    /**
     * With a null map, the six editable attributes are seeded with empty strings so they exist
     * before a first insert. availableUsers is left unset, and a non-null map is used as given.
     */
    public Club(HashMap<String, String> clubMap){
        super(clubMap);
        mEntityName = "Club";
        if(clubMap == null){
            setAttribute(ClubAttributes.name, "");
            setAttribute(ClubAttributes.ort, "");
            setAttribute(ClubAttributes.plz, "");
            setAttribute(ClubAttributes.strasse, "");
            setAttribute(ClubAttributes.password, "");
            setAttribute(ClubAttributes.hausnummer, "");
        }
    }

    /**
     * Returns the constant's own name for every current constant, e.g. plz gives "plz". A constant
     * added later without a case would yield the empty string.
     */
    private String getKey(ClubAttributes clubAttr){
        String key = "";

        switch (clubAttr){
            case name:
                key = "name";
                break;
            case ort:
                key = "ort";
                break;
            case plz:
                key = "plz";
                break;
            case strasse:
                key = "strasse";
                break;
            case hausnummer:
                key = "hausnummer";
                break;
            case password:
                key = "password";
                break;
            case availableUsers:
                key = "availableUsers";
                break;
        };
        return key;
    }

    public String getAttribute(ClubAttributes clubAttr){
        String key = getKey(clubAttr);
        return getAttributeByKey(key);
    }

    public void setAttribute(ClubAttributes clubAttr, String value){
        String key = getKey(clubAttr);
        setAttributeByKey(key, value);
    }

    @Override
    public void save(){
        // Non-trainers and a club ID of 0 skip the save silently: there is no callback or return
        // value, so callers cannot tell that no update was sent.
        if(!AccountManager.sharedInstance().isTrainer()){
            return;
        }

        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            return;
        }

        JSONObject json;
        try {
            // The whole attribute map is serialized, including any fields that were loaded from
            // the server. A serialization failure ends the save without notice.
            json = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable e) {
            return;
        }

        HashMap<String, String> params = new HashMap<String,String>();
        params.put("command", "update");
        params.put("table", mEntityName);
        params.put("data", json.toString());
        //TODO: is passed twice
        params.put("id", getEntityID());
        params.put("Club_idClub", getEntityID());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams reqParams = new RequestParams(params);

        startUpdate(reqParams);
    }

    @Override
    public void remove(){
        if(!AccountManager.sharedInstance().isTrainer()){
            return;
        }

        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            return;
        }
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("command", "remove");
        params.put("table", mEntityName);
        params.put("Club_idClub", Integer.toString(clubID));
        //TODO: is passed twice
        params.put("id", getEntityID());
        params.put("Club_idClub", getEntityID());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams reqParams = new RequestParams(params);

        startUpdate(reqParams);
    }

    /**
     * Sends the whole attribute map as a new row. The callback receives this club with its
     * server-assigned ID, or null when serialization fails or no ID comes back.
     */
    public void insertEntity(final Entity.PublicEntityInterface callback){
        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable e) {
            callback.onInsert(null);
            return;
        }

        HashMap<String, String> params = new HashMap<String,String>();
        params.put("command", "new");
        params.put("table", mEntityName);
        params.put("data", json.toString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams reqParams = new RequestParams(params);

        startInsert(reqParams, new Entity.EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String entityID) {
                // The success flag is ignored and only a non-null ID decides the outcome. Storing
                // the ID lets a later save or remove address this row.
                if(entityID != null){
                    Club.this.setEntityID(entityID);
                    callback.onInsert(Club.this);
                }else{
                    callback.onInsert(null);
                }
            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {}

            @Override
            public void onInsertArrFinished(Boolean success, List<String> entityIDList) {}
        });
    }

    /**
     * Loads the users of the current account's club. The callback gets null when the club ID is 0,
     * when the filter cannot be serialized or when the download yields no list.
     */
    public static void getClubMembers(final Entity.PublicEntityInterface callback){

        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            callback.onGet(null);
            return;
        }

        HashMap<String, String> params = new HashMap<String,String>();

        // query filter: column names, values and comparison operators
        List<String> arr1 = new ArrayList<String>();
        // The three lists line up by index: for club ID 7 they form the single condition
        // Club_idClub = 7.
        arr1.add("Club_idClub");
        JSONArray json1;
        List<String> arr2 = new ArrayList<String>();
        arr2.add(Integer.toString(clubID));
        JSONArray json2;
        List<String> arr3 = new ArrayList<String>();
        arr3.add("=");
        JSONArray json3;

        try {
            json1 = (JSONArray) JSONHelper.toJSON(arr1);
            json2 = (JSONArray) JSONHelper.toJSON(arr2);
            json3 = (JSONArray) JSONHelper.toJSON(arr3);
        } catch (Throwable e) {
            callback.onGet(null);
            return;
        }

        params.put("command", "get");
        params.put("table", "Users");
        params.put("data1", json1.toString());
        params.put("data2", json2.toString());
        params.put("data3", json3.toString());
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams reqParams = new RequestParams(params);

        startDownload(reqParams, new Entity.EntityInterface(){
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {
                if(resultList != null){
                    List<Entity> trainerList = new ArrayList<Entity>();
                    for(HashMap<String, String> trainerMap : resultList){
                        // Rows come from the Users table, so they are wrapped as plain Entity
                        // objects rather than Club.
                        trainerList.add(new Entity(trainerMap));
                    }

                    callback.onGet(trainerList);
                }else{
                    callback.onGet(null);
                }
            }
            @Override
            public void onInsertFinished(Boolean success, String entityID){}
            @Override
            public void onInsertArrFinished(Boolean success, List<String> entityIDList) {}
        });
    }

}
