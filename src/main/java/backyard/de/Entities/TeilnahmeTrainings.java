/*
 * Stores one participation record for a training as string attributes keyed by the
 * TeilnahmeTrainingsAttributes names, and syncs it with the remote store through the inherited
 * startInsert and startDownload helpers. Callers create it with newInstance, set attributes, and
 * call insertEntity with the id that becomes Trainings_idTrainings. The static getEntities
 * downloads all records whose Trainings_idTrainings equals a given id and wraps each row as an
 * instance. Every request pulls club, team and user ids from AccountManager and returns a null
 * result without sending when the club id is 0.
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

public class TeilnahmeTrainings extends Entity{

    /**
     * Never assigned by code in this class, so it stays null on new or downloaded instances until
     * a caller links the training.
     */
    public Trainings mTraining;

    /**
     * Constant names double as column names: getEntities sends Trainings_idTrainings.name() as the
     * filter column.
     */
    public enum TeilnahmeTrainingsAttributes{
        teilnahme_enum,
        teilnahme_enum_trainer,
        Users_idUsers,
        Trainings_idTrainings,
        notiz,
        VirtualPlayer_idVirtualPlayer,

    }

    /**
     * The map passed in becomes the attribute store; mEntityName is set here because insertEntity
     * sends it as the table name.
     */
    public TeilnahmeTrainings(HashMap<String, String> entityMap) {
        super(entityMap);
        mEntityName = TeilnahmeTrainings.class.getSimpleName();
    }

    /**
     *
     * @return an instance of a Teilnahme Trainings Object
     */
    public static TeilnahmeTrainings newInstance(){
        HashMap<String,String> entityMap = new HashMap<>();
        return new TeilnahmeTrainings(entityMap);
    }

    /**
     * Each of the six constants maps to a key spelled exactly like its name, keeping getAttribute,
     * setAttribute and the name()-based query in agreement.
     */
    private String getKey(TeilnahmeTrainingsAttributes attrName) {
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
            case Trainings_idTrainings:
                key = "Trainings_idTrainings";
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

    public String getAttribute(TeilnahmeTrainingsAttributes attributeName){
        return super.getAttributeByKey(getKey(attributeName));
    }

    public void setAttribute(TeilnahmeTrainingsAttributes attributeName, String value){
        super.setAttributeByKey(getKey(attributeName),value);

    }

    /**
     * The callback gets this instance with its new id when the server returns a non-null id, and
     * null in every other case, including a null id reported as success.
     */
    public void insertEntity(String EntityId, final PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        // With a club id of 0 no request is made and the caller immediately receives null.
        if(clubID == 0){
            entityInterface.onInsert(null);
            return;
        }

        // Set before serialization so the training id is included in the data; any earlier value
        // for that key is replaced.
        this.setAttribute(TeilnahmeTrainingsAttributes.Trainings_idTrainings,EntityId);

        JSONObject jsonObject;
        // A Throwable from conversion or from the cast to JSONObject is caught and reported as a
        // null result rather than thrown.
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

        // Only the insert callback carries meaning here; the download and array callbacks do
        // nothing.
        startInsert(new RequestParams(params), new EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String ID) {
                if(ID != null){
                    setEntityID(ID);
                    entityInterface.onInsert(TeilnahmeTrainings.this);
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
     * Index 0 of the names, values and operators arrays together make the one filter
     * Trainings_idTrainings = EntityId; for EntityId "7" that is Trainings_idTrainings = 7.
     */
    @SuppressWarnings("unused")
    public static void getEntities(String EntityId, final PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            entityInterface.onGet(null);
            return;
        }

        HashMap<String,String> params = new HashMap<>();

        JSONArray namesJson;
        JSONArray valuesJson;
        JSONArray operatorsJson;

        // If building any of the three arrays throws, the caller gets null and no request is sent.
        try{
            List<String> names = new ArrayList<>();
            names.add(TeilnahmeTrainingsAttributes.Trainings_idTrainings.name());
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

        params.put("command", "get");
        // Uses the class name as the table because a static method has no mEntityName to read.
        params.put("table",  TeilnahmeTrainings.class.getSimpleName());
        params.put("data1", namesJson.toString());
        params.put("data2", valuesJson.toString());
        params.put("data3", operatorsJson.toString());
        params.put("Club_idClub",Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());


        startDownload(new RequestParams(params), new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {
                // A null row list gives the caller null; otherwise each row becomes a
                // TeilnahmeTrainings, so zero rows give an empty list.
                if(data != null){
                    List<Entity> teilnahme = new ArrayList<>();
                    for(HashMap<String, String> hash : data){
                        teilnahme.add(new TeilnahmeTrainings(hash));
                    }
                    entityInterface.onGet(teilnahme);
                    return;
                }
                entityInterface.onGet(null);
            }

            @Override
            public void onInsertFinished(Boolean success, String ID) { }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ID) {

            }
        });



    }
}
