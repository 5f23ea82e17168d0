/*
 * Represents one newsfeed post as a string map, and creates and fetches posts for the current
 * club. sendNewsFeed fills in the post's fields, first uploading an image through the blocking
 * uploadImage when one is given, and then sends a "new" request. When the server returns an id, it
 * is stored with setEntityID, a push notification goes out and the callback gets this object. The
 * three static fetch methods each build a "get" request on the Newsfeed table from parallel JSON
 * arrays of columns, values and operators, and wrap every returned map in a NewsfeedObj. Each of
 * these four methods passes null to its callback when AccountManager gives club id 0 or when JSON
 * conversion throws.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.DatabaseHelper;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpUploaderNewsfeed;
import backyard.de.afcoach.R;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsfeedObj extends Entity {

    /**
     * Names match the map keys exactly. Foto and foto are two separate keys, and sendNewsFeed
     * writes only Foto.
     */
    public enum NewsfeedObjAttributes {
        idNewsFeed,
        time,
        count_comments,
        Title,
        Text,
        Foto,
        foto,
        vorname,
        name,
        Users_idUsers,
        Club_idClub
    }


    /**
     * With a null map, time and count_comments start as "0" and Title, Text and Foto start as "",
     * so these keys exist before sendNewsFeed runs. Foto stays "" when no image is given. Maps
     * from downloads are used as they come, without these defaults.
     */
    public NewsfeedObj(HashMap<String, String> map) {
        super(map);
        this.mEntityName = "Newsfeed";
        if (map == null) {
            setAttribute(NewsfeedObjAttributes.time, "0");
            setAttribute(NewsfeedObjAttributes.count_comments, "0");
            setAttribute(NewsfeedObjAttributes.Title, "");
            setAttribute(NewsfeedObjAttributes.Text, "");
            setAttribute(NewsfeedObjAttributes.Foto, "");
        }
    }

    /**
     * Each of the eleven constants maps to its own name, case included. A constant added without a
     * case maps to "".
     */
    private String getKey(NewsfeedObjAttributes attribute) {
        String key = "";
        switch (attribute) {

            case time:
                key = "time";
                break;

            case idNewsFeed:
                key = "idNewsFeed";
                break;

            case count_comments:
                key = "count_comments";
                break;

            case Title:
                key = "Title";
                break;

            case Text:
                key = "Text";
                break;

            case Foto:
                key = "Foto";
                break;

            case vorname:
                key = "vorname";
                break;

            case name:
                key = "name";
                break;

            case Users_idUsers:
                key = "Users_idUsers";
                break;

            case foto:
                key = "foto";
                break;

            case Club_idClub:
                key = "Club_idClub";
                break;

        }

        return key;
    }

    /**
     * A post's id column is idNewsFeed, not "id" + mEntityName ("idNewsfeed").
     */
    @Override
    public String getEntityID() {
        return getAttributeByKey3(getKey(NewsfeedObjAttributes.idNewsFeed));
    }

    @Override
    public void setEntityID(String id) {
        // Writes the same idNewsFeed key that getEntityID reads, so after a successful insert the
        // post reports the server's id.
        setAttribute(NewsfeedObjAttributes.idNewsFeed, id);
    }

    public String getAttribute(NewsfeedObjAttributes attribute) {
        String key = this.getKey(attribute);
        return this.getAttributeByKey(key);
    }

    public void setAttribute(NewsfeedObjAttributes attribute, String value) {
        String key = this.getKey(attribute);
        this.setAttributeByKey(key, value);
    }

    /**
     * Uploads the local file at path under a new name "Newsfeed_<userId>_<16 random chars>" and
     * returns that name. The call blocks until the upload task ends. If the upload fails, is
     * interrupted or throws, "" is returned. Offline, it returns "" and nothing
     * is uploaded.
     */
    private String uploadImage(String path) {
        //checking if user is online
        if (!AccountManager.sharedInstance().isOnline())
            return "";

        //file name with a random suffix
        String path_new = "Newsfeed" + "_" + AccountManager.sharedInstance().getUserIdString() + "_" + Utilities.sharedInstance().randomStringWithLenght(16);

        HttpUploaderNewsfeed uploader = new HttpUploaderNewsfeed();

        //uploading the file
        try {
            // Only a null result counts as failure. Any other result, whatever it holds, leads to
            // path_new being returned; its content is not used.
            String result = uploader.execute(path, path_new).get();
            // The uploader gives null when the upload failed.
            if (result == null)
                return "";
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "";
        } catch (ExecutionException e) {
            e.printStackTrace();
            return "";
        }

        return path_new;
    }

    /**
     * Fills in and inserts this post. The callback gets onInsert(this) with the new id set, or
     * onInsert(null) when the club id is 0, JSON conversion throws or the server returns no id.
     * onlyTeam is stored under the raw key "public", which has no enum constant.
     */
    public void sendNewsFeed(String title, String text, String imageUrl, String onlyTeam, final Entity.PublicEntityInterface callback) {
        int clubID = AccountManager.sharedInstance().clubId();
        if (clubID == 0) {
            callback.onInsert(null);
            return;
        }

        // This is the same club id as clubID above, read again from AccountManager.
        this.setAttribute(NewsfeedObjAttributes.Club_idClub, Integer.toString(AccountManager.sharedInstance().clubId()));

        // The upload runs before anything is sent and blocks this thread. If it fails, Foto is set
        // to "" and the post is still inserted, without an image.
        if (imageUrl != null && !imageUrl.isEmpty())
            this.setAttribute(NewsfeedObjAttributes.Foto, uploadImage(imageUrl));

        this.setAttribute(NewsfeedObjAttributes.Text, text);
        this.setAttribute(NewsfeedObjAttributes.Title, title);
        // Stored in whole seconds: a clock reading of 1,234,567 ms gives "1234". The range version
        // of getEntities compares against this field, so its from and to must be in seconds too.
        this.setAttribute(NewsfeedObjAttributes.time, Long.toString(System.currentTimeMillis() / 1000L));

        this.setAttribute(NewsfeedObjAttributes.Users_idUsers, AccountManager.sharedInstance().getUserIdString());
        this.setAttributeByKey("public", onlyTeam);

        JSONObject en;
        try {
            // The whole map is sent, including any defaults set by the constructor.
            en = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable t) {
            callback.onInsert(null);
            return;
        }

        HashMap<String, String> kv = new HashMap<String, String>();
        // Insert uses the command "new" and sends no id. The server's id comes back in
        // onInsertFinished.
        kv.put("command", "new");
        kv.put("table", this.mEntityName);
        kv.put("data", en.toString());
        kv.put("Club_idClub", Integer.toString(clubID));
        kv.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(kv);
        this.startInsert(params, new Entity.EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {
                // Only id decides the outcome; success is not read.
                if (id != null) {
                    NewsfeedObj.this.setEntityID(id);

                    String message = AFApplication.getInstance().getCurrentActivity().getString(R.string.NewNewsfeed);
                    // The notification goes out before the callback runs. It carries a message
                    // from the current activity's string resources and the new post id.
                    DatabaseHelper.sendPushNotificationVerein(message, 9, id);

                    callback.onInsert(NewsfeedObj.this);
                } else
                    callback.onInsert(null);
            }

            // Not used for a single insert, so the method is left empty.
            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> objects) {

            }
        });
    }

    /**
     * Fetches one page of the club's posts. limit and offset are sent as given, together with
     * order_by time and order desc.
     */
    public static void getEntities(int limit, int offset, final Entity.PublicEntityInterface callback) {
        int clubID = AccountManager.sharedInstance().clubId();
        if (clubID == 0) {
            callback.onGet(null);
            return;
        }

        String cid = Integer.toString(clubID);

        JSONArray data1;
        JSONArray data2;
        JSONArray data3;

        try {
            List<String> temp1 = new ArrayList<String>();
            // data1, data2 and data3 are parallel arrays: entry i of each gives the column, value
            // and operator of one condition. Here there is one condition, Club_idClub = club id.
            temp1.add("Club_idClub");
            data1 = (JSONArray) JSONHelper.toJSON(temp1);

            List<String> temp2 = new ArrayList<String>();
            temp2.add(cid);
            data2 = (JSONArray) JSONHelper.toJSON(temp2);

            List<String> temp3 = new ArrayList<String>();
            temp3.add("=");
            data3 = (JSONArray) JSONHelper.toJSON(temp3);
        } catch (Throwable t) {
            // A conversion failure is reported the same way as a failed download, with null.
            callback.onGet(null);
            return;
        }

        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("command", "get");
        kv.put("table", "Newsfeed");
        kv.put("data1", data1.toString());
        kv.put("data2", data2.toString());
        kv.put("data3", data3.toString());
        kv.put("limit", Integer.toString(limit));
        kv.put("offset", Integer.toString(offset));
        kv.put("order_by", "time");
        kv.put("order", "desc");
        kv.put("Club_idClub", cid);
        kv.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(kv);
        startDownload(params, new Entity.EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> objects) {
                // A null list means failure and is passed on as null; success is not read. Each
                // map becomes a NewsfeedObj, and because the map is not null no defaults are
                // added.
                if (objects != null) {
                    List<Entity> newsfeedList = new ArrayList<Entity>();
                    for (HashMap<String, String> s : objects) {
                        NewsfeedObj n = new NewsfeedObj(s);
                        newsfeedList.add(n);
                    }
                    callback.onGet(newsfeedList);
                } else
                    callback.onGet(null);
            }
        });

    }

    /**
     * Fetches the club's posts with time strictly between from and to, following the > and <
     * operators. No limit, offset or order is sent.
     */
    public static void getEntities(long from, long to, final Entity.PublicEntityInterface callback) {
        int clubID = AccountManager.sharedInstance().clubId();
        if (clubID == 0) {
            callback.onGet(null);
            return;
        }

        String cid = Integer.toString(clubID);

        JSONArray data1;
        JSONArray data2;
        JSONArray data3;

        try {
            List<String> temp1 = new ArrayList<String>();
            temp1.add("Club_idClub");
            // time appears twice so that two conditions can bound it: index 1 pairs from with >
            // and index 2 pairs to with <.
            temp1.add("time");
            temp1.add("time");
            data1 = (JSONArray) JSONHelper.toJSON(temp1);

            List<String> temp2 = new ArrayList<String>();
            temp2.add(cid);
            temp2.add(Long.toString(from));
            temp2.add(Long.toString(to));
            data2 = (JSONArray) JSONHelper.toJSON(temp2);

            List<String> temp3 = new ArrayList<String>();
            temp3.add("=");
            temp3.add(">");
            temp3.add("<");
            data3 = (JSONArray) JSONHelper.toJSON(temp3);
        } catch (Throwable t) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("command", "get");
        kv.put("table", "Newsfeed");
        kv.put("data1", data1.toString());
        kv.put("data2", data2.toString());
        kv.put("data3", data3.toString());
        kv.put("Club_idClub", cid);
        kv.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(kv);
        startDownload(params, new Entity.EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> objects) {
                if (objects != null) {
                    List<Entity> newsfeedList = new ArrayList<Entity>();
                    for (HashMap<String, String> s : objects) {
                        NewsfeedObj n = new NewsfeedObj(s);
                        newsfeedList.add(n);
                    }
                    callback.onGet(newsfeedList);
                } else
                    callback.onGet(null);
            }
        });

    }

    /**
     * Fetches one post by its idNewsFeed within the current club. The result still arrives as a
     * list through onGet, not as a single object.
     */
    public static void getEntity(String entityID, final Entity.PublicEntityInterface callback) {
        int clubID = AccountManager.sharedInstance().clubId();
        if (clubID == 0) {
            callback.onGet(null);
            return;
        }

        String cid = Integer.toString(clubID);

        JSONArray data1;
        JSONArray data2;
        JSONArray data3;

        try {
            List<String> temp1 = new ArrayList<String>();
            temp1.add("Club_idClub");
            // Two conditions are sent, Club_idClub = club id and idNewsFeed = entityID, so the
            // club filter goes along with the id.
            temp1.add("idNewsFeed");
            data1 = (JSONArray) JSONHelper.toJSON(temp1);

            List<String> temp2 = new ArrayList<String>();
            temp2.add(cid);
            temp2.add(entityID);
            data2 = (JSONArray) JSONHelper.toJSON(temp2);

            List<String> temp3 = new ArrayList<String>();
            temp3.add("=");
            temp3.add("=");
            data3 = (JSONArray) JSONHelper.toJSON(temp3);
        } catch (Throwable t) {
            callback.onGet(null);
            return;
        }

        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("command", "get");
        kv.put("table", "Newsfeed");
        kv.put("data1", data1.toString());
        kv.put("data2", data2.toString());
        kv.put("data3", data3.toString());
        kv.put("Club_idClub", cid);
        kv.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(kv);
        startDownload(params, new Entity.EntityInterface() {
            @Override
            public void onInsertFinished(Boolean success, String id) {

            }

            @Override
            public void onInsertArrFinished(Boolean success, List<String> ids) {

            }

            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> objects) {
                // Same handling as the other fetches: a null list is passed on as null, and each
                // map is wrapped in a NewsfeedObj.
                if (objects != null) {
                    List<Entity> newsfeedList = new ArrayList<Entity>();
                    for (HashMap<String, String> s : objects) {
                        NewsfeedObj n = new NewsfeedObj(s);
                        newsfeedList.add(n);
                    }
                    callback.onGet(newsfeedList);
                } else
                    callback.onGet(null);
            }
        });

    }

}
