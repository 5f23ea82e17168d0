/*
 * Keeps a club team's name, logo, share level, club id and hideOnlineTeilnahmen flag in the
 * inherited Entity map, and also holds season and player lists that no method here fills.
 * Attribute access goes through TeamAttributes and getKey to the inherited by-key methods. save
 * and insertEntity write the map, and getEntities and getTeamTrainer read from the server. Each of
 * them builds a string parameter map with a command and a table name, then passes it to Entity's
 * startUpdate, startInsert or startDownload. Results come back through PublicEntityInterface where
 * a callback exists. Every network method first checks AccountManager for a non-zero club id, and
 * save also requires the current user to be a trainer.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Team extends Entity {

    public enum TeamAttributes {
        name,
        logo,
        shareLevel,
        Club_idClub,
        hideOnlineTeilnahmen,
    }

    /**
     * Both lists live only in memory and are not in mEntityMap, so they are never part of the JSON
     * that save or insertEntity sends.
     */
    public List<Season> mSeasonList = new ArrayList<>();
    public List<VirtualPlayer> mPlayerList = new ArrayList<>();

    public Team(HashMap<String, String> hm) {
        super(hm);
        mEntityName = "Team";
    }

    /**
     * The switch covers all five constants, so the key always equals the constant's name.
     */
    private String getKey(TeamAttributes atr) {
        String key = "";
        switch (atr) {
            case name: key = "name"; break;
            case logo: key = "logo"; break;
            case shareLevel: key = "shareLevel"; break;
            case Club_idClub: key = "Club_idClub"; break;
            case hideOnlineTeilnahmen: key = "hideOnlineTeilnahmen"; break;
        }
        return key;
    }

    public String getAttribute(TeamAttributes atr) {
        return this.getAttributeByKey(getKey(atr));
    }

    public void setAttribute(TeamAttributes atr, String value) {
        this.setAttributeByKey(getKey(atr), value);
    }

    /**
     * Sends the whole map as an update. A non-trainer, a zero club id or a JSON conversion failure
     * each returns silently, because this method has no callback to report to.
     */
    @Override
    public void save() {
        if (!AccountManager.sharedInstance().isTrainer()) {return;}
        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {return;}

        JSONObject data;
        try {
            data = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable ex) {return;}

        HashMap<String,String> dataToSend = new HashMap<>();
        dataToSend.put("command", "update");
        dataToSend.put("table", mEntityName);
        dataToSend.put("data", data.toString());
        dataToSend.put("Club_idClub", Integer.toString(clubId));
        // The team's own entity id is sent both as the row id and as Team_idTeam.
        dataToSend.put("id", this.getEntityID());
        dataToSend.put("Team_idTeam", this.getEntityID());
        dataToSend.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParamsForEntity = new RequestParams(dataToSend);
        // startUpdate is given no listener, so the caller learns nothing about the outcome.
        startUpdate( requestParamsForEntity);
    }

    /**
     * The clubId argument is stored in the map, but the request's Club_idClub parameter comes from
     * AccountManager. The two values are not compared.
     */
    public void insertEntity(String clubId, final PublicEntityInterface callback) {
       int clubId2 = AccountManager.sharedInstance().clubId();
        // Reports null and stops when no club is set.
        if (clubId2 == 0) {
            callback.onInsert(null);
            return;
        }

        this.setAttribute(Team.TeamAttributes.Club_idClub, clubId);

        JSONObject data;
        try {
            data = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable ex) {
            callback.onInsert(null);
            return;
        }

        HashMap<String,String> dataToSend = new HashMap<>();
        dataToSend.put("command", "new");
        dataToSend.put("table", mEntityName);
        dataToSend.put("data", data.toString());
        dataToSend.put("Club_idClub", Integer.toString(clubId2));
        dataToSend.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams requestParamsForEntity = new RequestParams(dataToSend);

        startInsert( requestParamsForEntity, new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {}

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {}

            @Override
            public void onInsertFinished(Boolean success, String id) {
                // A non-null id alone marks success: it is adopted as this team's id and this
                // object is returned.
                if (id != null) {
                    setEntityID(id);
                    callback.onInsert(Team.this);
                } else {
                    callback.onInsert(null);
                }
            }
        });
    }

    /**
     * Trainers get their teams through a relationship query over TeamPermissions and Team.
     * Everyone else gets every Team row of the current club. Both branches share one response
     * handler.
     */
    public static void getEntities(final PublicEntityInterface callback) {
        int clubId = AccountManager.sharedInstance().clubId();
        // Reports null and stops when no club is set.
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> data = new HashMap<>();

        if (AccountManager.sharedInstance().isTrainer()) {
            // This branch names both tables and three id columns and passes the user id as id. It
            // builds no JSON, so it needs no try block and cannot fail before the download.
            data.put("command", "getActionWithRelationship");

            data.put("table1", "TeamPermissions");
            data.put("table2", "Team");
            data.put("idName", "Users_idUsers");
            data.put("idName2", "Team_idTeam");
            data.put("idName3", "idTeam");

            data.put("Club_idClub", Integer.toString(clubId));
            data.put("userID", AccountManager.sharedInstance().getUserIdString());
            data.put("id", AccountManager.sharedInstance().getUserIdString());

        } else {
            try {

                // This filter pairs Club_idClub with the club id under "=". For example, club 7
                // gives data1 with Club_idClub, data2 with "7" and data3 with "=".
                List<String> dataList = new ArrayList<>();
                dataList.add("Club_idClub");
                JSONArray json_data = (JSONArray) JSONHelper.toJSON(dataList);

                List<String> dataList2 = new ArrayList<>();
                dataList2.add(Integer.toString(clubId));
                JSONArray json_data2 = (JSONArray) JSONHelper.toJSON(dataList2);

                List<String> dataList3 = new ArrayList<>();
                dataList3.add("=");
                JSONArray json_data3 = (JSONArray) JSONHelper.toJSON(dataList3);


                data.put("command", "get");
                data.put("table", "Team");
                data.put("data1", json_data.toString());
                data.put("data2", json_data2.toString());
                data.put("data3", json_data3.toString());
                data.put("Club_idClub", Integer.toString(clubId));
                data.put("userID", AccountManager.sharedInstance().getUserIdString());


            } catch (Throwable needToTellUser) {callback.onGet(null);return;}
        }

        //do intenet call
        RequestParams requestParamsForEntity = new RequestParams(data);
        Entity.startDownload(requestParamsForEntity, new EntityInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> entities) {
                //handle answer
                if (entities != null) {
                    List<Entity> result = new ArrayList<>();

                    for (HashMap<String, String> dataSet : entities) {
                        // Each downloaded row becomes a Team whose map is exactly the returned
                        // columns. A null entity list becomes a null result.
                        Team answer = new Team(dataSet);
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

    /**
     * Queries the TeamPermissions rows of idTeam and reports through onGet. Unlike the static
     * TeamPermission.getTeamTrainer, it sends no Club_idClub parameter.
     */
    public void getTeamTrainer(String idTeam, final PublicEntityInterface callback) {

        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {
            // Uses onGet, like every other path of this method.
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
                    ArrayList<Entity> teampermission = new ArrayList<>();

                    // entries are not collected; the result stays empty
                    for (HashMap<String, String> dataSet : entities) {
                    }
                    callback.onGet(teampermission);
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


    /**
     * Sorts the list in place by VirtualPlayer's natural ordering. The null check is needed
     * because the field is public and can be reassigned to null.
     */
    public void sortTeamPlayerList() {
        if (mPlayerList != null) {
            Collections.sort(mPlayerList);
        }
    }

}
