/*
 * Holds one training's attributes plus lists of linked exercises and participations, and syncs
 * them with the remote store through the inherited startInsert, startDownload and startUpdate
 * helpers. getEntities loads every training whose Season_idSeason equals a given id, insertEntity
 * and insertEntityArr create one or many rows, and addExerciseObject and removeExerciseObject
 * manage rows in the Exercises_Trainings link table while keeping mExerciseList in step. Every
 * request first reads club, team and user ids from AccountManager and stops when the club id is 0.
 * The link methods use this training's getEntityID, so they need an instance that already has an
 * id from an insert or download.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trainings extends Entity{

    /**
     * Starts empty and changes only through addExerciseObject, after the server confirms the link,
     * and removeExerciseObject; no method here loads it from the server.
     */
    public List<Exercise> mExerciseList = new ArrayList<>();
    /**
     * Neither this list nor mSeason is assigned in this class, so both stay null until a caller
     * sets them.
     */
    public List<TeilnahmeTrainings> mTeilnahmeTrainingsList;
    public Season mSeason;

    public Trainings(HashMap<String, String> entityMap) {
        super(entityMap);
        mEntityName = Trainings.class.getSimpleName();
    }

    /**
     * Season_idSeason is the one attribute getEntities filters on.
     */
    public enum TrainingsAttributes {
        art,
        ausruestung,
        datum,
        notiz,
        ort,
        schuhe,
        intensitaet,
        prioritaet,
        dauer,
        Season_idSeason, // ForeignKey
        shareLevel
    }

    /**
     * The cases are not in declaration order, but all eleven constants have a case mapping to
     * their own name, so the key always equals the constant's name().
     */
    private String getKey(TrainingsAttributes attrName) {
        String key;
        switch (attrName){
            case shareLevel:
                key = "shareLevel";
                break;
            case ausruestung:
                key = "ausruestung";
                break;
            case Season_idSeason:
                key = "Season_idSeason";
                break;
            case datum:
                key = "datum";
                break;
            case schuhe:
                key = "schuhe";
                break;
            case art:
                key = "art";
                break;
            case intensitaet:
                key = "intensitaet";
                break;
            case prioritaet:
                key = "prioritaet";
                break;
            case dauer:
                key = "dauer";
                break;
            case notiz:
                key = "notiz";
                break;
            case ort:
                key = "ort";
                break;
            default:
                key = "";
        }
        return key;
    }

    public String getAttribute(TrainingsAttributes attributeName){
        return super.getAttributeByKey(getKey(attributeName));
    }

    public void setAttribute(TrainingsAttributes attributeName, String value){
        super.setAttributeByKey(getKey(attributeName),value);

    }

    /**
     * Three parallel one-element arrays, matched by index, form the filter Season_idSeason =
     * EntityId; a club id of 0 or a conversion failure gives the callback null without a request.
     */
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

        try{
            List<String> names = new ArrayList<>();
            names.add(Trainings.TrainingsAttributes.Season_idSeason.name());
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
        // The class name serves as the table because this static method has no instance
        // mEntityName.
        params.put("table",  Trainings.class.getSimpleName());
        params.put("data1", namesJson.toString());
        params.put("data2", valuesJson.toString());
        params.put("data3", operatorsJson.toString());
        params.put("Club_idClub",Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        startDownload(new RequestParams(params), new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {
                // Each downloaded row becomes a Trainings whose mExerciseList is empty and whose
                // other list and season fields stay null; a null row list yields null, an empty
                // one an empty list.
                if(data != null){
                    List<Entity> teilnahme = new ArrayList<>();
                    for(HashMap<String, String> hash : data){
                        teilnahme.add(new Trainings(hash));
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

    /**
     * Takes no foreign-key argument, unlike the participation inserts, so Season_idSeason and
     * every other column must be set through setAttribute before calling.
     */
    public void insertEntity(final PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            entityInterface.onInsert(null);
            return;
        }

        JSONObject jsonObject;
        // A Throwable from the conversion or the cast to JSONObject ends the call with a null
        // result.
        try{
            jsonObject = (JSONObject) JSONHelper.toJSON(mEntityMap);
        }catch (Throwable t){
            entityInterface.onInsert(null);
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "new");
        params.put("table", mEntityName);
        params.put("data",jsonObject.toString());
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        startInsert(new RequestParams(params), new EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {

                // Only a non-null id counts: the id is stored on this instance, which is then
                // passed back; otherwise the caller gets null.
                if(id != null){
                    setEntityID(id);
                    entityInterface.onInsert(Trainings.this);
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
     * Sends every training in one "newArr" request and, on success, pairs the returned ids with
     * the list by position.
     */
    public static void insertEntityArr(final List<Trainings> trainingArr, PublicEntityInterface entityInterface){

        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            entityInterface.onInsertArr(null);
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for(Trainings training: trainingArr){
            // Each JSONObject is built straight from the entity map rather than through
            // JSONHelper, so no failure path exists before the request.
            JSONObject jsonObject = new JSONObject(training.getmEntityMap());
            jsonArray.put(jsonObject);
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "newArr");
        params.put("table", Trainings.class.getSimpleName());
        params.put("data",jsonArray.toString());
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        startInsert(new RequestParams(params), new EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String ID) {}

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> data) {}

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ID) {

                // Ids are assigned in order and the loop stops at the shorter list: with three
                // trainings and two ids, only the first two get ids and are passed to the
                // callback; surplus ids are ignored.
                if(success){

                    Iterator<String> IDIter = ID.iterator();
                    int idx = 0;

                    List<Entity> models = new ArrayList<>();
                    while (IDIter.hasNext() && idx < trainingArr.size()) {
                        String value = IDIter.next();
                        Trainings training = trainingArr.get(idx);
                        training.setEntityID(value);
                        models.add(training);
                        idx++;
                    }

                    entityInterface.onInsertArr(models);
                    return;
                }
                // A false success flag gives null even if some ids were returned.
                entityInterface.onInsertArr(null);
            }
        });

    }

    /*
     * Exercises_Trainings.
     */

    /**
     * 1. Appends Exercise Object to mExerciseList of this instance
     * 2. Appends the connection between this instance and the Exercise in Remote-Database (Exercises_Trainings)
     * @param exercise Exercise
     * @param entityInterface PublicEntityInterface
     */
    public void addExerciseObject(final Exercise exercise, PublicEntityInterface entityInterface){

        // On a club id of 0 the caller gets null and the exercise is neither linked remotely nor
        // added locally.
        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            entityInterface.onInsert(null);
            return;
        }

        // The link row holds only the two ids, read through getEntityID at call time; the key
        // Extercises_idExtercises must stay identical to the one removeExerciseObject matches on.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("Trainings_idTrainings", this.getEntityID());
        hashMap.put("Extercises_idExtercises", exercise.getEntityID());

        JSONObject jsonObject;
        try{
            jsonObject = (JSONObject) JSONHelper.toJSON(hashMap);
        }catch (Throwable t){
            entityInterface.onInsert(null);
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("command", "new");
        params.put("table", "Exercises_Trainings");
        params.put("data",jsonObject.toString());
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        startInsert(new RequestParams(params), new EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {

                // The exercise joins mExerciseList only once the server returns an id, so a failed
                // link leaves the list unchanged; the callback receives this training, not the
                // link row.
                if(id != null){
                    mExerciseList.add(exercise);
                    entityInterface.onInsert(Trainings.this);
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
     * Removes the connection between this instance and the Exercise from the Exercises_Trainings table
     * and the Exercise from mExerciseList
     * @param exercise Exercise
     * @return boolean whether the remove request was sent
     */
    public boolean removeExerciseObject(Exercise exercise){

        // Returns false with no request and no local change when the club id is 0 or when building
        // the JSON arrays throws.
        final int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            return false;
        }

        JSONArray namesJson;
        JSONArray valuesJson;
        JSONArray operatorsJson;

        try{
            // Two conditions matched by index: Trainings_idTrainings = this training's id and
            // Extercises_idExtercises = the exercise's id, so the request names both ends of the
            // link.
            List<String> names = new ArrayList<>();
            names.add("Trainings_idTrainings");
            names.add("Extercises_idExtercises");
            namesJson = (JSONArray)JSONHelper.toJSON(names);

            List<String> values = new ArrayList<>();
            values.add(this.getEntityID());
            values.add(exercise.getEntityID());
            valuesJson = (JSONArray)JSONHelper.toJSON(values);

            List<String> operators = new ArrayList<>();
            operators.add("=");
            operators.add("=");
            operatorsJson = (JSONArray)JSONHelper.toJSON(operators);


        }catch (Throwable t){
            return false;
        }

        HashMap<String,String> params = new HashMap<>();

        params.put("command", "remove");
        params.put("table", "Exercises_Trainings");
        params.put("data1", namesJson.toString());
        params.put("data2", valuesJson.toString());
        params.put("data3", operatorsJson.toString());
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());

        // startUpdate takes no callback, so the true returned below means only that the request
        // was started, not that the row was removed.
        startUpdate(new RequestParams(params));

        // The local list changes right away, whatever the server does; List.remove uses equals, so
        // an exercise not equal to any element leaves the list as it is.
        mExerciseList.remove(exercise);

        return true;
    }

}
