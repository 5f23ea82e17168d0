/*
 * Models a club permission row that links a user to a club with a state, plus user fields such as
 * foto, vorname and name read alongside it. Enum attributes map to map keys of the same spelling.
 * save pushes an update for the current club and reports the result through a callback.
 * getClubTrainer downloads every permission row of the current club as ClubPermission objects.
 * Both need a nonzero club ID from the account manager, and save also needs a trainer account.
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

public class ClubPermission extends Entity {

    /**
     * Creates a permission whose state defaults to "2". save uses it to build a reduced copy for
     * the update payload.
     */
    public static ClubPermission newInstance(){
        HashMap<String, String> entityMap = new HashMap<String,String>();
        entityMap.put("state", "2");
        return new ClubPermission(entityMap);
    }

    public enum ClubPermissionAttributes{
        Club_idClub,
        Users_idUsers,
        state,
        foto,
        vorname,
        name
    }

    public ClubPermission(HashMap<String, String> permissionMap){
        super(permissionMap);
        mEntityName = "ClubPermissions";
    }

    /**
     * Returns the constant's own name for every current constant. An unhandled constant would
     * yield the empty string.
     */
    private String getKey(ClubPermissionAttributes clubPermAttr){
        String key = "";

        switch (clubPermAttr){
            case Club_idClub:
                key = "Club_idClub";
                break;
            case Users_idUsers:
                key = "Users_idUsers";
                break;
            case state:
                key = "state";
                break;
            case foto:
                key = "foto";
                break;
            case vorname:
                key = "vorname";
                break;
            case name:
                key = "name";
                break;
        };
        return key;
    }

    public String getAttribute(ClubPermissionAttributes clubPermAttr){
        String key = getKey(clubPermAttr);
        return getAttributeByKey(key);
    }

    public void setAttribute(ClubPermissionAttributes clubPermAttr, String value){
        String key = getKey(clubPermAttr);
        setAttributeByKey(key, value);
    }

    @Override
    public void save(final Entity.SuccessEntityInterface callback){
        if(!AccountManager.sharedInstance().isTrainer()){
            callback.onSuccess(false);
            return;
        }

        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            callback.onSuccess(false);
            return;
        }

        // only the permission columns are sent, not the joined user fields
        ClubPermission clubPermission = ClubPermission.newInstance();
        clubPermission.setEntityID(getEntityID());
        clubPermission.setAttribute(ClubPermissionAttributes.Club_idClub,
                getAttribute(ClubPermissionAttributes.Club_idClub));
        clubPermission.setAttribute(ClubPermissionAttributes.Users_idUsers,
                getAttribute(ClubPermissionAttributes.Users_idUsers));
        // Copying state replaces the "2" default set by newInstance.
        clubPermission.setAttribute(ClubPermissionAttributes.state,
                getAttribute(ClubPermissionAttributes.state));


        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(clubPermission.getmEntityMap());
        } catch (Throwable e) {
            callback.onSuccess(false);
            return;
        }



        HashMap<String, String> params = new HashMap<String,String>();
        params.put("command", "update");
        params.put("table", mEntityName);
        params.put("data", json.toString());
        // Unlike Club.save, Club_idClub here carries the account's club ID, while id carries this
        // row's ID.
        params.put("Club_idClub", Integer.toString(clubID));
        params.put("id", getEntityID());
        params.put("userID", AccountManager.sharedInstance().getUserIdString());


        RequestParams reqParams = new RequestParams(params);

        // The update result arrives through onDownloadFinished, and its success flag is passed
        // straight to the caller. The other callbacks are unused.
        startUpdateWithCallback(reqParams, new Entity.EntityInterface() {

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> resultList) {

                callback.onSuccess(success);

            }

            @Override
            public void onInsertFinished(Boolean success, String entityID) {}
            @Override
            public void onInsertArrFinished(Boolean success, List<String> entityIDList) {}
        });
    }

    /**
     * Loads all permission rows of the current account's club. The callback gets null when the
     * club ID is 0, when the filter cannot be serialized or when no list comes back.
     */
    public static void getClubTrainer(final Entity.PublicEntityInterface callback){

        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0){
            callback.onGet(null);
            return;
        }

        HashMap<String, String> params = new HashMap<String,String>();

        // query filter: column names, values and comparison operators
        List<String> arr1 = new ArrayList<String>();
        // Columns, values and operators line up by index, so club ID 7 yields the one condition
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
        // This is the same filter as Club.getClubMembers, applied to the ClubPermissions table
        // instead of Users.
        params.put("table", "ClubPermissions");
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
                        // Each row becomes a ClubPermission, so callers can read its state and
                        // user fields through the typed attribute enum.
                        trainerList.add(new ClubPermission(trainerMap));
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
