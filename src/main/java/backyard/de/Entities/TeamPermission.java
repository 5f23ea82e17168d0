/*
 * Holds a TeamPermissions row that links a user id to a team id, with a state and foto, vorname
 * and name fields, all kept in the inherited Entity map. Attributes are read and written through
 * TeamPermissionAttributes and getKey. save sends a trimmed copy of the record as an update and
 * reports a boolean. insertEntity creates a row for a given user and team and returns this object
 * or null. The two static lookups download the same rows for a team and split them by the role
 * column: 1 and 4 go to getTeamTrainer, and any other non-null role goes to getTeamPlayer. Each
 * network method needs a non-zero club id from AccountManager.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamPermission extends Entity {

    /**
     * The six constant names are also the map keys. getKey returns each name unchanged, and no
     * constant falls through to the empty default.
     */
    public enum TeamPermissionAttributes {
        Team_idTeam,
        Users_idUsers,
        state,
        foto,
        vorname,
        name
    }

    public TeamPermission(HashMap<String, String> hm) {
        super(hm);
        // The table name is plural, unlike the class; save and insertEntity send it as the table
        // parameter.
        mEntityName = "TeamPermissions";
    }

    /**
     * Starts a record whose only entry is state "2". insertEntity on such an instance therefore
     * sends state 2 unless the state is changed first.
     */
    public static TeamPermission newInstance() {
        HashMap<String,String> entityMap = new HashMap<>();
        entityMap.put("state", "2");
        return new TeamPermission(entityMap);
    }

    private String getKey(TeamPermissionAttributes atr) {
        String key = "";
        switch (atr) {
            case Team_idTeam: key = "Team_idTeam"; break;
            case Users_idUsers: key = "Users_idUsers"; break;
            case state: key = "state"; break;
            case foto: key = "foto"; break;
            case vorname: key = "vorname"; break;
            case name: key = "name"; break;

        }
        return key;
    }

    public String getAttribute(TeamPermissionAttributes atr) {
        return getAttributeByKey(getKey(atr));
    }

    public void setAttribute(TeamPermissionAttributes atr, String value) {
        setAttributeByKey(getKey(atr), value);
    }

    /**
     * Sends only id, team, user and state; foto, vorname and name are left out of the update.
     * Non-trainers and a missing club report false to the callback.
     */
    public void save(String teamIdSeason, final SuccessEntityInterface callback) {

        if (!AccountManager.sharedInstance().isTrainer()) {callback.onSuccess(false); return;}
        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {callback.onSuccess(false); return;}

        // A new instance is used so that only the id and the three attributes copied below reach
        // the JSON. Its default state of "2" is overwritten by the setAttribute call that copies
        // this record's state.
        TeamPermission teamPerm = TeamPermission.newInstance();
        
        teamPerm.setEntityID(this.getEntityID());
        teamPerm.setAttribute(TeamPermissionAttributes.Team_idTeam, this.getAttribute(TeamPermissionAttributes.Team_idTeam));
        teamPerm.setAttribute(TeamPermissionAttributes.Users_idUsers, this.getAttribute(TeamPermissionAttributes.Users_idUsers));
        teamPerm.setAttribute(TeamPermissionAttributes.state, this.getAttribute(TeamPermissionAttributes.state));




        JSONObject data;
        try {
            // Serializes the trimmed copy's map, not this record's own mEntityMap. A conversion
            // error reports false.
            data = (JSONObject) JSONHelper.toJSON(teamPerm.getmEntityMap());
        } catch (Throwable ex) {
            callback.onSuccess(false);
            return;
        }

        HashMap<String, String> dataToSend = new HashMap<>();
        dataToSend.put("command", "update");
        dataToSend.put("table", this.mEntityName);
        dataToSend.put("data", data.toString());
        dataToSend.put("Club_idClub", Integer.toString(clubId));
        // Team_idTeam comes from the teamIdSeason argument, not from this record's Team_idTeam
        // attribute, so the two can differ.
        dataToSend.put("Team_idTeam", teamIdSeason);
        dataToSend.put("id", this.getEntityID());
        dataToSend.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParamsForEntity = new RequestParams(dataToSend);

        // The update's result arrives through onDownloadFinished, and its success flag is passed
        // straight to the callback. The two insert hooks are never used by this request.
        startUpdateWithCallback( requestParamsForEntity, new Entity.EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {
                callback.onSuccess(success);
            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

        });

    }

    /**
     * Returns only those rows of idTeam whose role is 1 or 4. getTeamPlayer sends the same request
     * and keeps the remaining rows.
     */
    public static void getTeamTrainer(String idTeam, final PublicEntityInterface callback) {

        int clubId = AccountManager.sharedInstance().clubId();
        // Reports null and returns without running the lookup.
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        try {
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
            data.put("table", "TeamPermissions");
            data.put("data1", json_data.toString());
            data.put("data2", json_data2.toString());
            data.put("data3", json_data3.toString());
            data.put("Club_idClub", Integer.toString(clubId));
            data.put("Team_idTeam", idTeam);
            data.put("userID", AccountManager.sharedInstance().getUserIdString());

        } catch (Throwable needToTellUser) {callback.onGet(null);return;}

        //do intenet call
        RequestParams requestParamsForEntity = new RequestParams(data);
        Entity.startDownload(requestParamsForEntity, new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {

                //handle answer
                if (entities != null) {
                    List<Entity> teampermission = new ArrayList<Entity>();

                    for (HashMap<String, String> dataSet : entities) {
                        // Rows without a role are skipped. Example: for rows with roles 1, 2, 4
                        // and one with no role, this keeps the first and third, and getTeamPlayer
                        // keeps only the second.
                        if ((dataSet.get("role"))!= null  && (Utilities.parseInt(dataSet.get("role")) == 1 || Utilities.parseInt(dataSet.get("role")) == 4)) {
                        TeamPermission teamper = new TeamPermission(dataSet);
                        teampermission.add(teamper);}
                    }
                    callback.onGet(teampermission);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

        });
    }

    /**
     * Builds the same request as getTeamTrainer; only the role test in the response handler
     * differs.
     */
    public static void getTeamPlayer(String idTeam, final PublicEntityInterface callback) {

        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        try {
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
            data.put("table", "TeamPermissions");
            data.put("data1", json_data.toString());
            data.put("data2", json_data2.toString());
            data.put("data3", json_data3.toString());
            data.put("Club_idClub", Integer.toString(clubId));
            data.put("Team_idTeam", idTeam);
            data.put("userID", AccountManager.sharedInstance().getUserIdString());

        } catch (Throwable needToTellUser) {callback.onGet(null);return;}

        //do intenet call
        RequestParams requestParamsForEntity = new RequestParams(data);
        Entity.startDownload(requestParamsForEntity, new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {

                //handle answer
                if (entities != null) {
                    List<Entity> teampermission = new ArrayList<Entity>();

                    for (HashMap<String, String> dataSet : entities) {
                        // Both tests require a non-null role, so a row without one appears in
                        // neither list. A non-null entity list always gives a list, even an empty
                        // one.
                        if ((dataSet.get("role"))!= null  && Utilities.parseInt(dataSet.get("role")) != 1 && Utilities.parseInt(dataSet.get("role")) != 4 ) {
                        TeamPermission teamper = new TeamPermission(dataSet);
                        teampermission.add(teamper);}
                    }
                    callback.onGet(teampermission);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

        });
    }



    /**
     * Writes userId and teamId into this record's map and inserts it. A club id is required, yet
     * the request carries only Team_idTeam and the current user's id and has no Club_idClub
     * parameter.
     */
    public void insertEntity(String userId, String teamId, final PublicEntityInterface callback) {
        int clubId2 = AccountManager.sharedInstance().clubId();
        // Reports null and stops when no club is set.
        if (clubId2 == 0) {
            callback.onInsert(null);
            return;
        }

        this.setAttribute(TeamPermissionAttributes.Users_idUsers, userId);
        this.setAttribute(TeamPermissionAttributes.Team_idTeam, teamId);

        JSONObject data;
        try {
            // Unlike save, this serializes the full map, so foto, vorname, name and any state set
            // by newInstance are all sent.
            data = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable ex) {
            callback.onInsert(null);
            return;
        }

        HashMap<String,String> dataToSend = new HashMap<>();
        dataToSend.put("command", "new");
        dataToSend.put("table", mEntityName);
        dataToSend.put("data", data.toString());
        dataToSend.put("Team_idTeam", teamId);
        dataToSend.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParamsForEntity = new RequestParams(dataToSend);

        startInsert( requestParamsForEntity, new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {}

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {}

            @Override
            public void onInsertFinished(Boolean success, String id) {
                // A non-null id alone marks success: it becomes this record's id and this object
                // is returned.
                if (id != null) {
                    setEntityID(id);
                    callback.onInsert(TeamPermission.this);
                } else {
                    callback.onInsert(null);
                }
            }
        });
    }


}
