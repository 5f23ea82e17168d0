/*
 * Stores one participation record as string attributes keyed by the TeilnahmeMatchesAttributes
 * names, and reads and writes such records remotely through the inherited startInsert and
 * startDownload helpers. A caller builds an instance with newInstance, fills it through
 * setAttribute, then calls insertEntity with the id that goes into Matches_idMatches. The static
 * getEntities fetches every record whose Matches_idMatches equals a given id. Both requests read
 * club, team and user ids from the AccountManager singleton and stop at once with a null result
 * when the club id is 0. Results arrive only through PublicEntityInterface callbacks, never as
 * return values.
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

public class TeilnahmeMatches extends Entity{

    /**
     * No method in this class assigns this field or mPlayer, so both stay null on new and
     * downloaded instances until a caller sets them.
     */
    public Matches mMatch;
    public VirtualPlayer mPlayer;

    /**
     * Wraps the given map as the attribute store and sets mEntityName, which insertEntity sends as
     * the table name; getEntities builds every downloaded row through this constructor as well.
     */
    public TeilnahmeMatches(HashMap<String, String> entityMap) {
        super(entityMap);
        mEntityName = TeilnahmeMatches.class.getSimpleName();
    }

    /**
     *
     * @return an instance of a Teilnahme Matches Object
     */
    public static TeilnahmeMatches newInstance(){
        HashMap<String,String> entityMap = new HashMap<>();
        return new TeilnahmeMatches(entityMap);
    }

    /**
     * Each constant's name is the same string getKey returns for it, which lets getEntities pass
     * name() straight in as a column name.
     */
    public enum TeilnahmeMatchesAttributes{
        teilnahme_enum,
        teilnahme_enum_trainer,
        Users_idUsers,
        Matches_idMatches,
        notiz,
        VirtualPlayer_idVirtualPlayer
    }

    /**
     * getAttribute and setAttribute both route through this lookup, so reads and writes always use
     * the same key for a constant.
     */
    private String getKey(TeilnahmeMatchesAttributes attrName) {
        String key;
        switch (attrName){
            case teilnahme_enum:
                key = "teilnahme_enum";
                break;
            case teilnahme_enum_trainer:
                key = "teilnahme_enum_trainer";
                break;
            case Users_idUsers:
                key = "Users_idUsers";
                break;
            case Matches_idMatches:
                key = "Matches_idMatches";
                break;
            case notiz:
                key = "notiz";
                break;
            case VirtualPlayer_idVirtualPlayer:
                key = "VirtualPlayer_idVirtualPlayer";
                break;
            default:
                key = "";
        }
        return key;
    }

    public String getAttribute(TeilnahmeMatchesAttributes attributeName){
        return super.getAttributeByKey(getKey(attributeName));
    }

    public void setAttribute(TeilnahmeMatchesAttributes attributeName, String value){
        super.setAttributeByKey(getKey(attributeName),value);

    }

    /**
     * Result rule: the callback receives this instance, with its id set, only when the server
     * returns a non-null id, and null otherwise; the success flag is not checked.
     */
    public void insertEntity(String EntityId, final PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        // A club id of 0 counts as no club: the callback gets null right away and nothing is sent.
        if(clubID == 0){
            entityInterface.onInsert(null);
            return;
        }

        // Must run before the map is serialized so the match id is part of the data sent; it
        // overwrites any earlier value for that key.
        this.setAttribute(TeilnahmeMatchesAttributes.Matches_idMatches,EntityId);


        JSONObject jsonObject;

        // Any Throwable from the conversion, including a failed cast to JSONObject, ends the call
        // with a null result instead of an exception.
        try{
            jsonObject = (JSONObject)JSONHelper.toJSON(mEntityMap);
        }catch (Throwable t){
            entityInterface.onInsert(null);
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "new");
        params.put("table", mEntityName);
        params.put("data", jsonObject.toString());
        params.put("Club_idClub",Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        // Only onInsertFinished is used for a single insert; the other two callbacks are left
        // empty on purpose.
        startInsert(new RequestParams(params), new EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String ID) {
                if(ID != null){
                    setEntityID(ID);
                    entityInterface.onInsert(TeilnahmeMatches.this);
                    return;
                }
                entityInterface.onInsert(null);
            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ID) {

            }
        });

    }

    /**
     * Builds three parallel one-element lists, so index 0 of names, values and operators together
     * form the single condition Matches_idMatches = EntityId, for example Matches_idMatches = 42
     * for EntityId "42".
     */
    @SuppressWarnings("unused")
    public static void getEntities(String EntityId, final PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            entityInterface.onGet(null);
            return;
        }

        JSONArray namesJson;
        JSONArray valuesJson;
        JSONArray operatorsJson;

        HashMap<String,String> params = new HashMap<>();
        try{
            List<String> names = new ArrayList<>();
            names.add(TeilnahmeMatchesAttributes.Matches_idMatches.name());
            namesJson = (JSONArray)JSONHelper.toJSON(names);

            List<String> values = new ArrayList<>();
            values.add(EntityId);
            valuesJson = (JSONArray)JSONHelper.toJSON(values);

            List<String> operators = new ArrayList<>();
            operators.add("=");
            operatorsJson = (JSONArray)JSONHelper.toJSON(operators);

        }catch (Throwable t){
            entityInterface.onGet(null);
            return;
        }

        // The table name comes from the class name because this static method has no instance
        // whose mEntityName it could read.
        params.put("command", "get");
        params.put("table",  TeilnahmeMatches.class.getSimpleName());
        params.put("data1", namesJson.toString());
        params.put("data2", valuesJson.toString());
        params.put("data3", operatorsJson.toString());
        params.put("Club_idClub",Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        startDownload(new RequestParams(params), new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {
                // Each row map becomes a new TeilnahmeMatches; an empty row list yields an empty,
                // non-null list, while a null list yields null.
                if(data != null){
                    List<Entity> teilnahme = new ArrayList<>();
                    for(HashMap<String, String> hash : data){
                        teilnahme.add(new TeilnahmeMatches(hash));
                    }
                    entityInterface.onGet(teilnahme);
                    return;
                }
                entityInterface.onGet(null);
            }

            @Override
            public void onInsertFinished(Boolean success, String ID) { }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ID) { }
        });

    }

}
