/*
 * Keeps a local SQLite cache of chat threads, chat messages and news items, and builds the
 * requests the app sends to the server endpoint rest/index.php. Instance methods read and write
 * the three local tables through SQLiteOpenHelper. Most static methods read the club and user ids
 * from AccountManager.sharedInstance(), report failure at once when the club id is 0, pack a
 * command, a table name and JSON-encoded data into POST parameters, and hand them to
 * startDownload. startDownload reduces each JSON object reply to a success flag plus a list of
 * string maps for a CallbackInterface. getAllFromTeam instead fills a Team object graph in place.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import backyard.de.Entities.Gegner;
import backyard.de.Entities.MatchAction;
import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.MatchNotes;
import backyard.de.Entities.Matches;
import backyard.de.Entities.Season;
import backyard.de.Entities.Team;
import backyard.de.Entities.TeilnahmeMatches;
import backyard.de.Entities.TeilnahmeTrainings;
import backyard.de.Entities.Trainings;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.Entities.nachrichten;
import backyard.de.Entities.nachrichten_parent;
import backyard.de.Entities.newsfeed;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has two roles. SQLiteOpenHelper supplies lazily opened database handles to the
 * instance methods. The static network helpers keep no state between calls; the state they read
 * and set lives in AccountManager and, for getAllFromTeam, in the Team object passed in.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag under which the read methods log each raw SQL query with Log.e before running it.
     */
    private static final String LOG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened. onUpgrade drops all three tables, so every locally cached thread, message and news
     * item is lost and has to be stored again.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * File name SQLiteOpenHelper opens in the app's database directory. A different name opens a
     * separate, empty database and leaves the old file where it is.
     */
    private static final String DATABASE_NAME = "amateurfussballspieler";

    /**
     * These three names are used by onUpgrade and by the insert, update and delete calls. The
     * CREATE strings below spell the table names out literally, so a rename has to be made in both
     * places.
     */
    private static final String TABLE_NACHRICHTEN_PARENT = "nachrichten_parent";
    private static final String TABLE_NACHRICHTEN = "nachrichten";
    private static final String TABLE_NEWSFEEDS = "newsfeeds";


    /**
     * IdTable is a local autoincrement key, separate from IdNachrichten, which holds the server's
     * message id. updateNachrichten and deleteNachrichten match rows on IdNachrichten, and
     * IdNachrichten_parent groups messages into a thread. time is a DOUBLE used only for ordering.
     * Because several columns are NOT NULL, db.insert returns -1 instead of a row id when one of
     * them is left null.
     */
    private static final String CREATE_TABLE_NACHRICHTEN = "CREATE TABLE nachrichten"
            + "('IdTable' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `IdNachrichten` INTEGER NOT NULL, `IdReceiver` INTEGER NOT NULL,"
            + " `IdSender` INTEGER NOT NULL, `aes` INTEGER NOT NULL, `SenderName` TEXT NOT NULL, `ReceiverName` TEXT NOT NULL, "
            + "`message` TEXT NOT NULL, `gelesen` INTEGER, `gesendet` INTEGER, `IdNachrichten_parent` INTEGER, "
            + "`time` DOUBLE)";
    /**
     * Holds one row per thread and local user (IdUser), with a neu flag and a DOUBLE time used to
     * sort threads. updateNachrichtenParent matches rows on the local IdTable key, while the two
     * delete methods match on IdNachrichten_parent or IdUser.
     */
    private static final String CREATE_TABLE_NACHRICHTEN_PARENT = "CREATE TABLE nachrichten_parent"
            + "(`IdTable` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `IdReceiver` INTEGER NOT NULL, "
            + "`IdUser` INTEGER NOT NULL, `IdSender` INTEGER NOT NULL, `SenderName` TEXT NOT NULL, "
            + "`ReceiverName` TEXT NOT NULL, `IdNachrichten_parent` INTEGER, `neu` INTEGER, "
            + "`time` DOUBLE)";
    /**
     * IdNewsFeed holds the server id; getNewsfeed, updateNewsfeeds and deleteNewsfeed all match on
     * it. IdVerein is the filter used for paging in getNewsfeedFromVereins. time and last_changed
     * are DOUBLE columns, and only time is used for ordering.
     */
    private static final String CREATE_TABLE_NEWSFEEDS= "CREATE TABLE newsfeeds" +
            "('IdTable' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `IdNewsFeed` INTEGER NOT NULL, `IdUser` INTEGER NOT NULL,"
            + " `IdVerein` INTEGER NOT NULL, `Username` TEXT, `Title` TEXT, "
            + "`Text` TEXT, `Link` TEXT, `Foto` TEXT, `time` DOUBLE, `bpublic` INTEGER, `count_likes` INTEGER, `last_changed` DOUBLE, `count_comments` INTEGER)";


    /**
     * Nothing is opened here. The first getReadableDatabase or getWritableDatabase call creates
     * the file through onCreate, or runs onUpgrade when the stored version is lower than
     * DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creating tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three tables have no foreign keys between them, so the creation order carries no
        // constraint. onUpgrade calls this method again after dropping them, which makes it the
        // single place where the schema is defined.
        db.execSQL(CREATE_TABLE_NACHRICHTEN);
        db.execSQL(CREATE_TABLE_NACHRICHTEN_PARENT);
        db.execSQL(CREATE_TABLE_NEWSFEEDS);
    }

    /**
     * Upgrading database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop tables if exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NACHRICHTEN);
        // oldVersion and newVersion are never read. Every upgrade, from any older version, is a
        // full drop and recreate rather than a migration of existing rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NACHRICHTEN_PARENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSFEEDS);

        // Create tables again
        onCreate(db);
    }

    /**
     * getReadableDatabase can itself open, create or upgrade the database just so it can be closed
     * here. After closing, the next get*Database call in any instance method reopens it, so the
     * helper stays usable.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Callers can receive four result shapes. True with a list of maps. True with null when the
     * server reported success without content or ids. False with null. False with a one-entry list
     * holding a "code" key for server-side errors. The result has to be null-checked in both the
     * success and the failure case.
     */
    public interface CallbackInterface{
        void onDownloadFinished(Boolean success,List<HashMap<String,String>> result);
    }

    /**
     * Shared sender for most static methods. It posts the parameters asynchronously and turns the
     * reply into a single onDownloadFinished call from the handler, so the callback runs after the
     * calling method has already returned.
     */
    private static void startDownload(final Activity activity, RequestParams params,final CallbackInterface callback)
    {
        // The path is relative, and every request in this class goes to the same path. The
        // "command" parameter is what selects the server action, with "table" and the data fields
        // as its arguments.
        HttpClient.sharedInstance(activity).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
                // Failed HTTP replies whose body is not JSON end here as false with null, so the
                // caller gets no error code.
                callback.onDownloadFinished(false,null);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                // A failed HTTP reply that does carry a JSON body is also reduced to false with
                // null. errorResponse is not inspected, so an error_php object inside it never
                // reaches the AccountManager handling below.
                callback.onDownloadFinished(false,null);
            }

            // A 200 reply whose body is plain text is passed to super only. The same holds for a
            // top-level JSON array in the overload below. Neither invokes callback; only a
            // top-level JSON object is parsed into a result.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The whole reply is printed to standard output before parsing, including any
                // content rows.
                System.out.println(response.toString());
                try {
                    // A reply is classified by its top-level key. "success" carries data,
                    // "error_php" carries a server error code, and anything else is treated as an
                    // unknown reply.
                    if(response.has("success")){
                        Log.d("Result",JSONHelper.getMap(response,"success").toString());
                        JSONObject jsonObject = response.getJSONObject("success");
                        if(jsonObject.has("content")){
                            // multi records whether "content" parsed as an array, so the object
                            // branch below runs only when the array parse failed.
                            boolean multi = false;
                            List<HashMap<String,String>> array = null;
                            //with multiple operation or command "get" a list is returned. Otherwise one map.
                            try {
                                // getJSONArray throws when "content" is an object rather than an
                                // array. The empty catch swallows that exception, multi stays
                                // false, and the single-object branch takes over.
                                array = JSONHelper.toList(jsonObject.getJSONArray("content"));
                                multi = true;
                            }catch(Throwable wb){};
                            if(!multi) {
                                // A single content object is not split into fields. Instead it is
                                // serialized back to text under the key "json" and returned as a
                                // one-element list. For example, content {"x":"1"} becomes
                                // [{"json":"{\"x\":\"1\"}"}], and the caller has to parse it
                                // again.
                                array = new ArrayList<HashMap<String, String>>();
                                JSONObject jsonObject2 = jsonObject.getJSONObject("content");
                                HashMap<String,String> single = new HashMap<String,String>();
                                single.put("json",jsonObject2.toString());
                                array.add(single);

                            }

                            // An empty content array counts as failure. A "get" whose filter
                            // matches no rows therefore reports false with null, not true with an
                            // empty list. Any non-empty result clears the no-club-permissions flag
                            // in AccountManager.
                            if(array.size()>0) {
                                AccountManager.sharedInstance().setNoClubPermissions(false);
                                callback.onDownloadFinished(true, array);
                            }
                            else
                                callback.onDownloadFinished(false,null);

                        }else if(jsonObject.has("id")){
                            //Only one content = id
                            HashMap<String,String> map = new HashMap<String,String>();
                            // Replies to "new" commands take this shape. The id comes back as the
                            // only map in the list under the key "id", and insertPlayer relies on
                            // that key to link the new player to a team.
                            map.put("id",jsonObject.getString("id"));
                            List<HashMap<String,String>> array = new ArrayList<HashMap<String,String>>();
                            array.add(map);
                            callback.onDownloadFinished(true,array);

                        }else if(jsonObject.has("ids")){
                            //Multiple content = ids
                            List<HashMap<String,String>> array = new ArrayList<HashMap<String,String>>();
                            // If "ids" cannot be read as an array, the error is swallowed and the
                            // callback still reports success, possibly with an empty list.
                            try{
                                //Try to parse as an array of ids.
                                List<String> ids = JSONHelper.toList(jsonObject.getJSONArray("ids"));
                                for(String id : ids)
                                {
                                    HashMap<String,String> map = new HashMap<String,String>();
                                    map.put("id",id);
                                    array.add(map);
                                }
                            }catch (Throwable e){}
                            callback.onDownloadFinished(true,array);
                        }else{
                            //Only success but no content and no ids
                            callback.onDownloadFinished(true,null);
                        }
                    }
                    else
                    if(response.has("error_php")){
                        // The error object is read as a raw Map. A missing "code" entry makes
                        // toString throw, so the outer catch turns that case into false with null.
                        Map map = JSONHelper.getMap(response,"error_php");
                        Log.d("Result",map.toString());
                        HashMap<String,String> array = new HashMap<String,String>();
                        // The code is copied as a string into a one-entry list, which is the form
                        // CallbackInterface callers and checkErrorResult receive.
                        array.put("code",map.get("code").toString());
                        List<HashMap<String,String>> array2 = new ArrayList<HashMap<String,String>>();
                        array2.add(array);
                        // The code is parsed again for each comparison. 600 calls setOffline and
                        // leaves the permission flag untouched. 901 and 900 both set the
                        // no-club-permissions flag. Every other code clears that flag.
                        if(Utilities.parseInt(map.get("code").toString()) == 600)
                        {
                            AccountManager.sharedInstance().setOffline();
                        }
                        else if(Utilities.parseInt(map.get("code").toString()) == 901)
                        {
                            AccountManager.sharedInstance().setNoClubPermissions(true);
                        }
                        else if(Utilities.parseInt(map.get("code").toString()) == 900)
                        {
                            AccountManager.sharedInstance().setNoClubPermissions(true);
                        }
                        else
                           AccountManager.sharedInstance().setNoClubPermissions(false);
                        // The caller's callback runs before checkErrorResult, so the caller sees
                        // the failure first. Both receive the same list instance.
                        callback.onDownloadFinished(false, array2);
                        AccountManager.checkErrorResult(activity,array2);

                    }else{
                        //Unknown Reply
                        callback.onDownloadFinished(false,null);
                    }
                } catch (Throwable t) {
                    // Any Throwable raised inside the try block is logged together with the raw
                    // reply and reported as false with null.
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onDownloadFinished(false,null);
                }
            }
        });
    }

    /**
     * Loads the current club's row and stores it in AccountManager. It uses its own reply handler
     * rather than startDownload, because it needs the first row for setClubDic and accepts only an
     * array under "content".
     */
    public static void getClub( final Activity activity, final CallbackInterface callback)
    {
        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        // The id is read into clubID once, and that copy is what the filter and the request use.
        // The zero check on the next line calls clubId() a second time.
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }
        // data1, data2 and data3 are parallel arrays: column i is compared with value i using
        // operator i. For club 7 they serialize to ["idClub"], ["7"] and ["="]. If any conversion
        // throws, the caller gets false with null and nothing is sent.
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("idClub");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(Integer.toString(clubID));
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Club");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        // The club id and user id go out as separate parameters, alongside the filter that already
        // names the club.
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(activity).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            // This override neither calls super nor invokes callback, so a top-level array reply
            // leaves the caller without any result.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    if(response.has("success")){
                        Log.d("Result",JSONHelper.getMap(response,"success").toString());
                        JSONObject jsonObject = response.getJSONObject("success");
                        // getJSONArray throws when "content" is missing or is an object. The catch
                        // below then reports false with null; this handler has no single-object
                        // fallback.
                        List<HashMap<String,String>> array = JSONHelper.toList(jsonObject.getJSONArray("content"));
                        if(array.size()>0) {
                            // Only the first row is stored as the club dictionary, even when the
                            // filter returns more than one. The full list still goes to the
                            // callback.
                            AccountManager.sharedInstance().setClubDic(array.get(0));
                            callback.onDownloadFinished(true, array);
                        }
                        else
                            callback.onDownloadFinished(false,null);

                    }else if(response.has("error_php")){
                        // Here the server error is only logged. No code is passed to the caller,
                        // and AccountManager's offline and permission state is left unchanged.
                        Log.d("Result",JSONHelper.getMap(response,"error_php").toString());
                        callback.onDownloadFinished(false,null);
                    }else{
                        //Unknown Reply
                        callback.onDownloadFinished(false,null);
                    }
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onDownloadFinished(false,null);
                }
            }
        });
    }

    /**
     * Sends one of two requests depending on isTrainer(). Both go through startDownload, so the
     * reply shapes are the same either way.
     */
    public static void getTeam( final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }
        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        // Trainer branch. It uses the server's getActionWithRelationship command, naming
        // TeamPermissions and Team as the two tables and Users_idUsers, Team_idTeam and idTeam as
        // the key columns. The user's own id is passed as "id", so the result is tied to that user
        // rather than to the whole club.
        if(AccountManager.sharedInstance().isTrainer())
        {
            HashMap<String, String> post = new HashMap<String, String>();
            post.put("command", "getActionWithRelationship");
            post.put("table1", "TeamPermissions");
            post.put("table2", "Team");
            post.put("idName","Users_idUsers");
            post.put("idName2","Team_idTeam");
            post.put("idName3","idTeam");
            post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
            post.put("userID", AccountManager.sharedInstance().getUserIdString());
            post.put("id", AccountManager.sharedInstance().getUserIdString());

            RequestParams params = new RequestParams(post);
            startDownload(activity,params,callback);

        }
        else
        {
            // Non-trainer branch. A plain "get" on Team filtered by Club_idClub = current club. A
            // conversion error reports false with null before any request is sent.
            try {
                List<String> columnsArray = new ArrayList<String>();
                columnsArray.add("Club_idClub");
                columns = (JSONArray) JSONHelper.toJSON(columnsArray);

                List<String> valuesArray = new ArrayList<String>();
                valuesArray.add(Integer.toString(AccountManager.sharedInstance().clubId()));
                values = (JSONArray) JSONHelper.toJSON(valuesArray);

                List<String> operatorArray = new ArrayList<String>();
                operatorArray.add("=");
                operators = (JSONArray) JSONHelper.toJSON(operatorArray);

            } catch (Throwable e) {
                callback.onDownloadFinished(false, null);
                return;
            }
            HashMap<String, String> post = new HashMap<String, String>();
            post.put("command", "get");
            post.put("table", "Team");
            post.put("data1", columns.toString());
            post.put("data2", values.toString());
            post.put("data3", operators.toString());
            post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
            post.put("userID", AccountManager.sharedInstance().getUserIdString());

            RequestParams params = new RequestParams(post);
            startDownload(activity,params,callback);

        }
    }
    /**
     * Uses the same relationship command as the trainer branch of getTeam, with VirtualPlayer_Team
     * as the link table and VirtualPlayer as the target. teamId is sent both as "id" and as
     * Team_idTeam.
     */
    public static void getTeamPlayer( final Activity activity,String teamId, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","getActionWithRelationship");
        post.put("table1","VirtualPlayer_Team");
        post.put("table2","VirtualPlayer");
        post.put("idName","Team_idTeam");
        post.put("idName2","VirtualPlayer_idVirtualPlayer");
        post.put("idName3","idVirtualPlayer");
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());
        post.put("id",teamId);

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);

    }
    /**
     * Only five keys are copied into a fresh map, so the caller's map is not modified and any
     * other keys it holds are not sent. The club id always comes from AccountManager, not from the
     * input.
     */
    public static void insertTeam(HashMap<String,String> inserTeam ,final Activity activity,  final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> newTeam = new HashMap<String,String>();
        newTeam.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        newTeam.put("shareLevel", inserTeam.get("shareLevel"));
        newTeam.put("name", inserTeam.get("name"));
        newTeam.put("logo", inserTeam.get("logo"));
        newTeam.put("hideOnlineTeilnahmen", inserTeam.get("hideOnlineTeilnahmen"));

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(newTeam);
        } catch (Throwable e) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "Team");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * idTeam is read from the input map but sent only as "id" and Team_idTeam, never inside
     * "data". The data object carries just the four editable fields.
     */
    public static void updateTeam(HashMap<String,String> updatedTeam ,final Activity activity,  final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> updateTeam = new HashMap<String,String>();
        updateTeam.put("shareLevel", updatedTeam.get("shareLevel"));
        updateTeam.put("name", updatedTeam.get("name"));
        updateTeam.put("logo", updatedTeam.get("logo"));
        updateTeam.put("hideOnlineTeilnahmen", updatedTeam.get("hideOnlineTeilnahmen"));

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updateTeam);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "Team");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",updatedTeam.get("idTeam"));
        post.put("id",updatedTeam.get("idTeam"));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Returns a new template map on each call, so callers can fill it in and send it to
     * insertPlayer without affecting later templates. All values are strings: text fields start as
     * "" and numeric fields as "0".
     */
    public static HashMap<String,String> getNewPlayer()
    {
        HashMap<String,String> new_player = new HashMap<String,String>();

        new_player.put("email","");
        new_player.put("geburtstag","0");
        new_player.put("email2","");
        new_player.put("hausnummer","");
        new_player.put("strasse","");
        new_player.put("plz","");
        new_player.put("notiz","");
        new_player.put("ort","");
        new_player.put("passnummer","");
        new_player.put("spitzname","");
        new_player.put("gesperrt","0");
        new_player.put("standard_position","0");
        new_player.put("standard_position_2","0");
        new_player.put("telefon_1","");
        new_player.put("telefon_2","");
        new_player.put("verletzt","0");
        new_player.put("vorname","");
        new_player.put("standard_nummer","0");
        new_player.put("staerken","");
        new_player.put("schwaechen","");
        new_player.put("trainingsziel","");
        new_player.put("nachname","");
        new_player.put("foto","");
        new_player.put("bewertung","0");
        new_player.put("beruf","");

        return new_player;
    }
    /**
     * Start and end both default to the current time in whole Unix seconds. The three count fields
     * start at "0", and shareLevel starts at "1".
     */
    public static HashMap<String,String> getNewSaison()
    {
        // Integer division drops the milliseconds. A clock reading of 1700000123456 ms gives
        // "1700000123".
        long now_unix = System.currentTimeMillis() / 1000L;
        String now_unix_string = Long.valueOf(now_unix).toString();

        HashMap<String,String> new_saison = new HashMap<String,String>();
        new_saison.put("enddatum",now_unix_string);
        new_saison.put("startdatum",now_unix_string);
        new_saison.put("liga","");
        new_saison.put("name","");
        new_saison.put("anzahl_absteigen","0");
        new_saison.put("anzahl_aufsteigen","0");
        new_saison.put("anzahl_relegation","0");
        new_saison.put("shareLevel","1");

        return new_saison;
    }
    /**
     * spielbeginn and treffpunkt both default to the current Unix second. Both score fields start
     * at "-1". Other numeric defaults are kept as strings, for example anzahlFeldspieler "11" and
     * spielzeit "45".
     */
    public static HashMap<String,String> getNewMatch()
    {
        long now_unix = System.currentTimeMillis() / 1000L;
        String now_unix_string = Long.valueOf(now_unix).toString();

        HashMap<String,String> new_match = new HashMap<String,String>();
        new_match.put("anzahlFeldspieler","11");
        new_match.put("art","0");
        new_match.put("gastscore","-1");
        new_match.put("heimscore","-1");
        new_match.put("heimspiel","0");
        new_match.put("gegner","NA");
        new_match.put("zuschauer","0");
        new_match.put("spielzeit","45");
        new_match.put("kampflos","0");
        new_match.put("notiz","");
        new_match.put("ort","");
        new_match.put("schiedsrichter","");
        new_match.put("spielbeginn",now_unix_string);
        new_match.put("treffpunkt",now_unix_string);
        new_match.put("calendarIdentifier","");
        new_match.put("spieltag","0");
        new_match.put("verhalten_abwehr","");
        new_match.put("verhalten_mittelfeld","");
        new_match.put("verhalten_sturm","");
        new_match.put("verhalten_standards","");
        new_match.put("vorbereitung","");
        new_match.put("spiel_ziel","");
        new_match.put("bestPlayer","");
        new_match.put("shareLevel","1");

        return new_match;
    }
    /**
     * datum defaults to the current Unix second, with dauer "90", intensitaet "50", art "1" and
     * prioritaet "1". No season key is set; that link is added when the map is sent.
     */
    public static HashMap<String,String> getNewTraining()
    {
        long now_unix = System.currentTimeMillis() / 1000L;
        String now_unix_string = Long.valueOf(now_unix).toString();

        HashMap<String,String> new_training = new HashMap<String,String>();
        new_training.put("ausruestung","");
        new_training.put("art","1");
        new_training.put("notiz","");
        new_training.put("datum",now_unix_string);
        new_training.put("ort","");
        new_training.put("schuhe","");
        new_training.put("calendarIdentifier","");
        new_training.put("spieler","");
        new_training.put("intensitaet","50");
        new_training.put("prioritaet","1");
        new_training.put("dauer","90");
        new_training.put("shareLevel","1");

        return new_training;
    }

    /**
     * The template has no match keys. insertAufstellung and insertAufstellungArr add
     * Matches_idMatches and Matches_Season_idSeason from the match map before sending. nummer and
     * position both start at "12".
     */
    public static HashMap<String,String> getNewFormation()
    {
        HashMap<String,String> new_formation = new HashMap<String,String>();
        new_formation.put("spielername","");
        new_formation.put("nummer","12");
        new_formation.put("position","12");
        new_formation.put("x","0");
        new_formation.put("y","0");

        return new_formation;
    }

    /**
     * The template has no match key; insertAuswechlung adds Matches_idMatches before sending.
     * Player names start empty and the minute starts at "0".
     */
    public static HashMap<String,String> getNewExchange()
    {
        HashMap<String,String> new_exchange = new HashMap<>();
        new_exchange.put("AusgewechseltName","");
        new_exchange.put("EingewechseltName","");
        new_exchange.put("spielminute","0");

        return new_exchange;
    }

    /**
     * isGegner starts at "0" and infoart at "1". Coordinates and minute start at "0".
     * insertSpielinfo adds Matches_idMatches before sending.
     */
    public static HashMap<String,String> getNewAction()
    {
        HashMap<String,String> new_action = new HashMap<>();
        new_action.put("spielername","");
        new_action.put("infoart","1");
        new_action.put("beschreibung","");
        new_action.put("spielminute","0");
        new_action.put("x","0");
        new_action.put("y","0");
        new_action.put("isGegner","0");

        return new_action;
    }

    /**
     * Holds only the note text and the minute. insertMatchNote adds Matches_idMatches before
     * sending.
     */
    public static HashMap<String,String> getNewMatchNote()
    {
        HashMap<String,String> new_matchNote = new HashMap<>();
        new_matchNote.put("note","");
        new_matchNote.put("spielminute","0");

        return new_matchNote;
    }

    /**
     * The whole map is serialized as "data", including idVirtualPlayer and any other keys the
     * caller left in it. Unlike most update methods, no Team_idTeam is sent.
     */
    public static void updatePlayer(HashMap<String,String> updatedPlayer ,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedPlayer);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "VirtualPlayer");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedPlayer.get("idVirtualPlayer"));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Makes two chained requests. The first creates the VirtualPlayer row. The second creates the
     * VirtualPlayer_Team row that links the new player to idTeam. The caller's callback sees only
     * the outcome of the second request.
     */
    public static void insertPlayer(HashMap<String,String> insertPlayer , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        // The caller's map is modified in place by adding Club_idClub, so a map reused for another
        // insert already carries the key.
        insertPlayer.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertPlayer);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "VirtualPlayer");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params, new CallbackInterface(){
            @Override
            public void onDownloadFinished(Boolean success,List<HashMap<String,String>> result) {
                // If creating the player fails, no link is attempted and the caller gets false
                // with null. Any error-code list from the first reply is not passed on.
                if(success)
                {
                    //player has been created -> now add him to the team
                    HashMap<String,String> newPlayer = result.get(0);

                    // The new player's id comes from the {"id": ...} map that startDownload builds
                    // for replies to "new" commands. All three link fields are strings.
                    HashMap<String,String> teamLink = new HashMap<String,String>();
                    teamLink.put("Team_Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
                    teamLink.put("Team_idTeam",idTeam);
                    teamLink.put("VirtualPlayer_idVirtualPlayer",newPlayer.get("id"));

                    JSONObject json;
                    try {
                        json = (JSONObject) JSONHelper.toJSON(teamLink);
                    } catch (Throwable e) {
                        callback.onDownloadFinished(false,null);
                        return;
                    }

                    HashMap<String,String> post = new HashMap<String,String>();
                    post.put("command", "new");
                    post.put("table", "VirtualPlayer_Team");
                    post.put("data", json.toString());
                    post.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
                    post.put("Team_idTeam", idTeam);
                    post.put("userID",AccountManager.sharedInstance().getUserIdString());
                    RequestParams params2 = new RequestParams(post);
                    // The caller's callback is handed straight to the second request. Its result
                    // is therefore the id of the link row, not the id of the player created first.
                    startDownload(activity,params2, callback);
                }
                else
                    callback.onDownloadFinished(false,null);
            }
        });
    }

    /**
     * Fetches every Season row whose Team_idTeam equals teamId. An empty match is reported as
     * false with null, as startDownload does for any empty content array.
     */
    public static void getSeason( final Activity activity,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Team_idTeam");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(teamId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Season");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * The whole map, including idSeason, is sent as "data", and idSeason is also sent as "id".
     * idTeam goes only into the Team_idTeam parameter.
     */
    public static void updateSeason(HashMap<String,String> updatedSeason , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedSeason);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "Season");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedSeason.get("idSeason"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Team_idTeam is written into the caller's map, so the new row is tied to the team through
     * "data" as well as through the parameter.
     */
    public static void insertSeason(HashMap<String,String> insertSeason , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertSeason.put("Team_idTeam",idTeam);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertSeason);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "Season");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Only Season_idSeason filters the rows. teamId travels solely as the Team_idTeam parameter
     * and does not narrow the result.
     */
    public static void getMatches( final Activity activity,final String seasonId,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Season_idSeason");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(seasonId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Matches");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Sends the full map, with idMatches as the row id. Matches does not change owner here; idTeam
     * is sent only as Team_idTeam.
     */
    public static void updateMatch(HashMap<String,String> updatedMatch , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedMatch);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "Matches");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedMatch.get("idMatches"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Season_idSeason is added to the caller's map. The team id is not written into "data"; it is
     * sent only as a parameter.
     */
    public static void insertMatch(HashMap<String,String> insertMatch , final String idTeam, final String idSeason, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertMatch.put("Season_idSeason",idSeason);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertMatch);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "Matches");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Filters Trainings by Season_idSeason only, with teamId sent only as Team_idTeam. There is no
     * matching insert or update method for trainings among these helpers; removeTraining deletes
     * them.
     */
    public static void getTrainings( final Activity activity,final String seasonId,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Season_idSeason");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(seasonId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Trainings");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Fetches every MatchNotes row of one match, filtered on Matches_idMatches.
     */
    public static void getSpielnotes( final Activity activity,final String matchesId,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Matches_idMatches");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(matchesId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","MatchNotes");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Fetches every MatchAction row of one match. The request has the same shape as getSpielnotes;
     * only the table differs.
     */
    public static void getSpielinfos( final Activity activity,final String matchesId,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Matches_idMatches");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(matchesId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","MatchAction");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * The row id comes from idMatchAction inside the map, which is also sent in full as "data".
     */
    public static void updateSpielinfo(HashMap<String,String> updatedInfo , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedInfo);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "MatchAction");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedInfo.get("idMatchAction"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * The row id comes from idMatchNotes inside the map, which is also sent in full as "data".
     */
    public static void updateMatchNote(HashMap<String,String> updatedNote , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedNote);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "MatchNotes");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedNote.get("idMatchNotes"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Matches_idMatches is written into the caller's map. That key links the action to its match
     * in "data", since the team id is only a parameter.
     */
    public static void insertSpielinfo(HashMap<String,String> insertInfo , final String idTeam, final String idMatch, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertInfo.put("Matches_idMatches",idMatch);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertInfo);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "MatchAction");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Matches_idMatches is written into the caller's map before it is serialized. The map returned
     * by getNewMatchNote is a typical input.
     */
    public static void insertMatchNote(HashMap<String,String> insertNote , final String idTeam, final String idMatch, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertNote.put("Matches_idMatches",idMatch);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertNote);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "MatchNotes");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Fetches every MatchExchange row for one match, filtered on Matches_idMatches.
     */
    public static void getAuswechslung( final Activity activity,final String matchId,final String teamId,final CallbackInterface callback)
    {
        //------------------------------- Auswechslung ----------------------------------

        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Matches_idMatches");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(matchId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","MatchExchange");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * The row id comes from idMatchExchange inside the map, which is also sent in full as "data".
     */
    public static void updateAuswechslungen(HashMap<String,String> updatedExchange , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedExchange);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "MatchExchange");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedExchange.get("idMatchExchange"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Matches_idMatches is written into the caller's map before it is sent, as with the other
     * child inserts of a match.
     */
    public static void insertAuswechlung(HashMap<String,String> insertExchange , final String idTeam, final String idMatch, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertExchange.put("Matches_idMatches",idMatch);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertExchange);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "MatchExchange");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Fetches every MatchFormations row for one match, filtered on Matches_idMatches.
     */
    public static void getAufstellung( final Activity activity,final String matchId,final String teamId,final CallbackInterface callback)
    {
        //------------------------------- Aufstellungen ----------------------------------

        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Matches_idMatches");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(matchId);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","MatchFormations");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * The row id comes from idMatchFormations inside the map, which is also sent in full as
     * "data".
     */
    public static void updateAufstellung(HashMap<String,String> updatedFormation , final String idTeam, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(updatedFormation);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "update");
        post.put("table", "MatchFormations");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("id",updatedFormation.get("idMatchFormations"));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Takes the whole match map rather than a single id, because a formation row needs both
     * Matches_idMatches and Matches_Season_idSeason, which are read from idMatches and
     * Season_idSeason.
     */
    public static void insertAufstellung(HashMap<String,String> insertFormation , final String idTeam, HashMap<String,String> match, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        insertFormation.put("Matches_idMatches",match.get("idMatches"));
        insertFormation.put("Matches_Season_idSeason",match.get("Season_idSeason"));

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(insertFormation);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "new");
        post.put("table", "MatchFormations");
        post.put("data", json.toString());
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Sends all formations in one "newArr" request instead of one "new" request each. Every map in
     * the list is modified in place. An empty list is still sent.
     */
    public static void insertAufstellungArr(List<HashMap<String,String>> formations,final String  idTeam, HashMap<String,String> match,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        for(HashMap<String,String> formation : formations)
        {
            formation.put("Matches_idMatches",match.get("idMatches"));
            formation.put("Matches_Season_idSeason",match.get("Season_idSeason"));
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "newArr");
        post.put("table", "MatchFormations");
        // The list is serialized by JSONHelper.listmap_to_json_string. Unlike the single inserts,
        // this conversion is not wrapped in a try, so no false callback is issued if it fails.
        post.put("data", JSONHelper.listmap_to_json_string(formations));
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam", idTeam);
        post.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Each remove method sends the row id with the "remove" command, the current club and
     * Team_idTeam. None of them sends a "data" field.
     */
    public static void removeAufstellung(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "MatchFormations");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one MatchExchange row by id, in the same request shape as removeAufstellung.
     */
    public static void removeAuswechslung(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "MatchExchange");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one MatchAction row by id.
     */
    public static void removeAction(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "MatchAction");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one MatchNotes row by id.
     */
    public static void removeNote(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "MatchNotes");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one Matches row by id. Its child rows are not removed by this call.
     */
    public static void removeMatch(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "Matches");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one Trainings row by id.
     */
    public static void removeTraining(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "Trainings");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }
    /**
     * Deletes one Season row by id.
     */
    public static void removeSeason(String id,final String idTeam,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "Season");
        post.put("id", id);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",idTeam);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * The team id is sent both as the row id and as Team_idTeam.
     */
    public static void removeTeam(String teamID, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "Team");
        post.put("id", teamID);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("Team_idTeam",teamID);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }


    /**
     * Unlike the other remove methods, no Team_idTeam is sent; only the player id and the club id.
     */
    public static void removePlayer(String idPlayer, final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command", "remove");
        post.put("table", "VirtualPlayer");
        post.put("id", idPlayer);
        post.put("Club_idClub", Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * IdTable is left out, so SQLite assigns the next autoincrement value. The return value is
     * that new row id, or -1 when SQLiteDatabase.insert fails, for example because a NOT NULL
     * column is null.
     */
    public long createNachrichtenParent(nachrichten_parent hashMapParent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IdNachrichten_parent", hashMapParent.getIdNachrichten_parent());
        values.put("IdSender", hashMapParent.getIdSender());
        values.put("IdReceiver", hashMapParent.getIdReceiver());
        values.put("ReceiverName", hashMapParent.getReceiverName());
        values.put("SenderName", hashMapParent.getSenderName());
        values.put("time", hashMapParent.getTime());
        values.put("neu", hashMapParent.getNeu());
        values.put("IdUser", hashMapParent.getIdUser());

        // insert row
        long parent_id = db.insert(TABLE_NACHRICHTEN_PARENT, null, values);

        return parent_id;
    }

    /**
     * Returns every thread of the given local user, newest first by time. Each object carries its
     * IdTable, which updateNachrichtenParent needs later.
     */
    public List<nachrichten_parent> getNachrichtenParentFromUser(int search_userid) {
        List<nachrichten_parent> nachrichten_parents = new ArrayList<nachrichten_parent>();
        // The int is concatenated into the SQL text. For user 5 the query is "SELECT  * FROM
        // nachrichten_parent WHERE IdUser = 5 ORDER BY time DESC".
        String selectQuery = "SELECT  * FROM " + TABLE_NACHRICHTEN_PARENT +" WHERE IdUser = "+search_userid+" ORDER BY time DESC";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The loop runs only after moveToFirst succeeded, so an empty result returns an empty
            // list, not null.
            do {
                nachrichten_parent obj = new nachrichten_parent();
                // Columns are looked up by name with getColumnIndex, so the column order of SELECT
                // * does not matter.
                obj.setIdNachrichten_parent(c.getInt(c.getColumnIndex("IdNachrichten_parent")));
                obj.setIdUser(c.getInt(c.getColumnIndex("IdUser")));
                obj.setIdReceiver(c.getInt(c.getColumnIndex("IdReceiver")));
                obj.setIdSender(c.getInt(c.getColumnIndex("IdSender")));
                obj.setIdTable(c.getInt(c.getColumnIndex("IdTable")));
                obj.setNeu(c.getInt(c.getColumnIndex("neu")));
                obj.setReceiverName(c.getString(c.getColumnIndex("ReceiverName")));
                obj.setSenderName(c.getString(c.getColumnIndex("SenderName")));
                obj.setTime(c.getDouble(c.getColumnIndex("time")));

                nachrichten_parents.add(obj);
            } while (c.moveToNext());
        }

        // Only the cursor is closed. The database handle stays open for later calls until closeDB.
        c.close();
        return nachrichten_parents;
    }

    /**
     * Matches on the local IdTable key, not on IdNachrichten_parent. The object must therefore
     * come from getNachrichtenParentFromUser or carry the right IdTable. Returns the number of
     * rows changed, which is 0 when no row matches.
     */
    public int updateNachrichtenParent(nachrichten_parent pa) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("IdNachrichten_parent", pa.getIdNachrichten_parent());
        values.put("IdUser", pa.getIdUser());
        values.put("IdReceiver", pa.getIdReceiver());
        values.put("IdSender", pa.getIdSender());
        values.put("neu", pa.getNeu());
        values.put("ReceiverName", pa.getReceiverName());
        values.put("SenderName", pa.getSenderName());
        values.put("time", pa.getTime());

        // updating row
        return db.update(TABLE_NACHRICHTEN_PARENT, values, "IdTable" + " = ?",
                new String[]{String.valueOf(pa.getIdTable())});
    }

    /**
     * Removes every thread row with this server parent id, whichever IdUser it belongs to.
     * Messages in the nachrichten table are left; deleteNachrichtenFromParent removes those.
     */
    public void deleteNachrichtenParent(int nachrichtenparent_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NACHRICHTEN_PARENT, "IdNachrichten_parent" + " = ?",
                new String[]{String.valueOf(nachrichtenparent_id)});
    }

    /**
     * Removes all thread rows of one local user. That user's messages in nachrichten are
     * untouched.
     */
    public void deleteNachrichtenParentFromUser(int iduser) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NACHRICHTEN_PARENT, "IdUser" + " = ?",
                new String[]{String.valueOf(iduser)});
    }

    /**
     * IdTable is assigned by SQLite. IdNachrichten is not checked for an existing row, so storing
     * the same server message twice creates two rows. Returns the new row id, or -1 on failure.
     */
    public long createNachrichten(nachrichten nachricht) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IdNachrichten_parent", nachricht.getIdNachrichten_parent());
        values.put("IdNachrichten", nachricht.getIdNachrichten());
        values.put("IdSender", nachricht.getIdSender());
        values.put("IdReceiver", nachricht.getIdReceiver());
        values.put("ReceiverName", nachricht.getReceiverName());
        values.put("SenderName", nachricht.getSenderName());
        values.put("time", nachricht.getTime());
        values.put("aes", nachricht.getAes());
        values.put("gelesen", nachricht.getGelesen());
        values.put("gesendet", nachricht.getGesendet());
        values.put("message", nachricht.getMessage());

        // insert row
        long nachrichten_id = db.insert(TABLE_NACHRICHTEN, null, values);

        return nachrichten_id;
    }

    /**
     * Picks the newest 50 messages of a thread by time and returns them oldest first. With 60
     * stored messages at times 1 to 60, the query returns 60 down to 11, and the list returned is
     * 11 up to 60.
     */
    public List<nachrichten> getNachrichtenFromParent(int search_id) {
        List<nachrichten> nachrichten_list = new ArrayList<nachrichten>();
        String selectQuery = "SELECT  * FROM " + TABLE_NACHRICHTEN +" WHERE IdNachrichten_parent = "+search_id+" ORDER BY time DESC LIMIT 50";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                nachrichten obj = new nachrichten();
                obj.setIdNachrichten_parent(c.getInt(c.getColumnIndex("IdNachrichten_parent")));
                obj.setIdNachrichten(c.getInt(c.getColumnIndex("IdNachrichten")));
                obj.setAes(c.getInt(c.getColumnIndex("aes")));
                obj.setIdReceiver(c.getInt(c.getColumnIndex("IdReceiver")));
                obj.setIdSender(c.getInt(c.getColumnIndex("IdSender")));
                obj.setGelesen(c.getInt(c.getColumnIndex("gelesen")));
                obj.setGesendet(c.getInt(c.getColumnIndex("gesendet")));
                obj.setMessage(c.getString(c.getColumnIndex("message")));
                obj.setReceiverName(c.getString(c.getColumnIndex("ReceiverName")));
                obj.setSenderName(c.getString(c.getColumnIndex("SenderName")));
                obj.setTime(c.getDouble(c.getColumnIndex("time")));

                nachrichten_list.add(obj);
            } while (c.moveToNext());
        }

        c.close();
        // The reverse is done on a copy so the list is in ascending time order. Older messages
        // beyond the 50 are not reachable through this method.
        List<nachrichten> reversed = new ArrayList<>(nachrichten_list);
        Collections.reverse(reversed);
        return reversed;
    }

    /**
     * Matches on the server id IdNachrichten rather than on IdTable. If the same message was
     * stored more than once, every copy receives these values. Returns the number of rows changed.
     */
    public int updateNachrichten(nachrichten nachricht) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("IdNachrichten_parent", nachricht.getIdNachrichten_parent());
        values.put("IdNachrichten", nachricht.getIdNachrichten());
        values.put("IdSender", nachricht.getIdSender());
        values.put("IdReceiver", nachricht.getIdReceiver());
        values.put("ReceiverName", nachricht.getReceiverName());
        values.put("SenderName", nachricht.getSenderName());
        values.put("time", nachricht.getTime());
        values.put("aes", nachricht.getAes());
        values.put("gelesen", nachricht.getGelesen());
        values.put("gesendet", nachricht.getGesendet());
        values.put("message", nachricht.getMessage());

        // updating row
        return db.update(TABLE_NACHRICHTEN, values, "IdNachrichten"
                        + " = ?",
                new String[]{String.valueOf(nachricht.getIdNachrichten())});
    }

    /**
     * Deletes by server message id, so duplicates stored under the same IdNachrichten are removed
     * together.
     */
    public void deleteNachrichten(int nachricht_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NACHRICHTEN, "IdNachrichten" + " = ?",
                new String[]{String.valueOf(nachricht_id)});
    }

    /**
     * Removes all messages of one thread. The thread row in nachrichten_parent stays until
     * deleteNachrichtenParent is called.
     */
    public void deleteNachrichtenFromParent(int parent_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NACHRICHTEN, "IdNachrichten_parent" + " = ?",
                new String[]{String.valueOf(parent_id)});
    }

    /**
     * No check for an existing IdNewsFeed is made. Inserting a feed item that is already stored
     * adds a second row, and later reads by IdNewsFeed return whichever row the cursor yields
     * first.
     */
    public long createNewsfeed(newsfeed neuigkeit) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IdNewsFeed", neuigkeit.getIdNewsFeed());
        values.put("IdUser", neuigkeit.getIdUser());
        values.put("IdVerein", neuigkeit.getIdVerein());
        values.put("Username", neuigkeit.getUsername());
        values.put("Title", neuigkeit.getTitle());
        values.put("Text", neuigkeit.getText());
        values.put("Link", neuigkeit.getLink());
        values.put("Foto", neuigkeit.getFoto());
        values.put("time", neuigkeit.gettime());
        values.put("bpublic", neuigkeit.getbpublic());
        values.put("count_comments", neuigkeit.getcount_comments());
        values.put("count_likes", neuigkeit.getcount_likes());
        values.put("last_changed", neuigkeit.getlast_changed());

        // insert row
        long newsfeed_id = db.insert(TABLE_NEWSFEEDS, null, values);

        return newsfeed_id;
    }

    /**
     * Counts every cached item across all clubs, not just those of one IdVerein. COUNT(*) always
     * yields exactly one row, so reading column 0 after moveToFirst is valid even for an empty
     * table.
     */
    public int getNewsfeedCount() {
        String countQuery = "SELECT  Count(*) FROM " + TABLE_NEWSFEEDS;
        Log.e(LOG, countQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Returns the first row whose IdNewsFeed equals id, or null when none exists. The cursor is
     * closed on both paths.
     */
    public newsfeed getNewsfeed(int id) {
        String selectQuery = "SELECT  * FROM " + TABLE_NEWSFEEDS +" WHERE IdNewsFeed = "+id;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            newsfeed neuigkeit = new newsfeed();
            neuigkeit.setIdNewsFeed(c.getInt(c.getColumnIndex("IdNewsFeed")));
            neuigkeit.setIdUser(c.getInt(c.getColumnIndex("IdUser")));
            neuigkeit.setIdVerein(c.getInt(c.getColumnIndex("IdVerein")));
            neuigkeit.setUsername(c.getString(c.getColumnIndex("Username")));
            neuigkeit.setTitle(c.getString(c.getColumnIndex("Title")));
            neuigkeit.setText(c.getString(c.getColumnIndex("Text")));
            neuigkeit.setLink(c.getString(c.getColumnIndex("Link")));
            neuigkeit.setFoto(c.getString(c.getColumnIndex("Foto")));
            neuigkeit.settime(c.getDouble(c.getColumnIndex("time")));
            neuigkeit.setbpublic(c.getInt(c.getColumnIndex("bpublic")));
            neuigkeit.setcount_comments(c.getInt(c.getColumnIndex("count_comments")));
            neuigkeit.setcount_likes(c.getInt(c.getColumnIndex("count_likes")));
            neuigkeit.setlast_changed(c.getDouble(c.getColumnIndex("last_changed")));

            c.close();
            return neuigkeit;
        }
        c.close();
        return null;
    }

    /**
     * Pages through one club's items, newest first, 20 per page. offset counts rows, not pages:
     * offset 40 skips the 40 newest and returns rows 41 to 60.
     */
    public List<newsfeed> getNewsfeedFromVereins(int search_IdVerein, int offset) {
        List<newsfeed> neuigkeiten = new ArrayList<newsfeed>();
        String selectQuery = "SELECT  * FROM " + TABLE_NEWSFEEDS +" WHERE IdVerein = "+search_IdVerein+" ORDER BY time DESC LIMIT 20 OFFSET "+offset;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                newsfeed obj = new newsfeed();
                obj.setIdNewsFeed(c.getInt(c.getColumnIndex("IdNewsFeed")));
                obj.setIdUser(c.getInt(c.getColumnIndex("IdUser")));
                obj.setIdVerein(c.getInt(c.getColumnIndex("IdVerein")));
                obj.setUsername(c.getString(c.getColumnIndex("Username")));
                obj.setTitle(c.getString(c.getColumnIndex("Title")));
                obj.setText(c.getString(c.getColumnIndex("Text")));
                obj.setLink(c.getString(c.getColumnIndex("Link")));
                obj.setFoto(c.getString(c.getColumnIndex("Foto")));
                obj.settime(c.getDouble(c.getColumnIndex("time")));
                obj.setbpublic(c.getInt(c.getColumnIndex("bpublic")));
                obj.setcount_comments(c.getInt(c.getColumnIndex("count_comments")));
                obj.setcount_likes(c.getInt(c.getColumnIndex("count_likes")));
                obj.setlast_changed(c.getDouble(c.getColumnIndex("last_changed")));

                neuigkeiten.add(obj);
            } while (c.moveToNext());
        }

        c.close();
        return neuigkeiten;
    }

    /**
     * Matches on IdNewsFeed, so counters such as likes and comments are overwritten from the
     * object on every row carrying that server id.
     */
    public int updateNewsfeeds(newsfeed neuigkeit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("IdNewsFeed", neuigkeit.getIdNewsFeed());
        values.put("IdUser", neuigkeit.getIdUser());
        values.put("IdVerein", neuigkeit.getIdVerein());
        values.put("Username", neuigkeit.getUsername());
        values.put("Title", neuigkeit.getTitle());
        values.put("Text", neuigkeit.getText());
        values.put("Link", neuigkeit.getLink());
        values.put("Foto", neuigkeit.getFoto());
        values.put("time", neuigkeit.gettime());
        values.put("bpublic", neuigkeit.getbpublic());
        values.put("count_comments", neuigkeit.getcount_comments());
        values.put("count_likes", neuigkeit.getcount_likes());
        values.put("last_changed", neuigkeit.getlast_changed());

        // updating row
        return db.update(TABLE_NEWSFEEDS, values, "IdNewsFeed"
                        + " = ?",
                new String[]{String.valueOf(neuigkeit.getIdNewsFeed())});
    }

    /**
     * Deletes every cached row with this server id.
     */
    public void deleteNewsfeed(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NEWSFEEDS, "IdNewsFeed" + " = ?",
                new String[]{String.valueOf(id)});
    }

    //------------------------------------- complex functions -------------------------------------

    public static void getUsers( final Activity activity, final CallbackInterface callback)
    {
        // Fetches every Users row whose Club_idClub equals the current club, with the same
        // three-array filter as getClub.
        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("Club_idClub");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(Integer.toString(clubID));
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Users");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Sends the club id as vereinID and the player's idUsers entry as userIDSpieler under the
     * server command deleteVerein2. The value used is the user account id, not a VirtualPlayer id.
     */
    public static void deletePlayerFromVerein(HashMap<String,String> player,final Activity activity, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","deleteVerein2");
        post.put("vereinID",Integer.toString(clubID));
        post.put("userIDSpieler",player.get("idUsers"));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Only notiz and teilnahme_enum are sent, so other keys in the map cannot be changed through
     * this call.
     */
    public static void updateTeilnahme(HashMap<String,String> teilnahme,final Activity activity, final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> formationToSend = new HashMap<String,String>();
        formationToSend.put("notiz",teilnahme.get("notiz"));
        formationToSend.put("teilnahme_enum",teilnahme.get("teilnahme_enum"));

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(formationToSend);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        // The training id is checked first. A map carrying both ids updates TeilnahmeTrainings. A
        // map carrying neither returns without a request and without invoking callback.
        if(teilnahme.get("idTeilnahmeTrainings") != null) {
            post.put("command", "update");
            post.put("table", "TeilnahmeTrainings");
            post.put("data", json.toString());
            post.put("id",teilnahme.get("idTeilnahmeTrainings"));
        }
        else if(teilnahme.get("idTeilnahmeMatches") != null) {
            post.put("command", "update");
            post.put("table", "TeilnahmeMatches");
            post.put("data", json.toString());
            post.put("id",teilnahme.get("idTeilnahmeMatches"));
        }
        else
            return;

        // Neither Club_idClub nor Team_idTeam is sent with this update, only the user id.
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * A single getMatchData request for one match. The reply is parsed by startDownload, so the
     * match data arrives in the generic list or "json" form.
     */
    public static void getAllMatchData( final Activity activity,final String matchId,final String teamId,final CallbackInterface callback)
    {
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false, null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","getMatchData");
        post.put("idMatch",matchId);
        post.put("Team_idTeam",teamId);
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Fire and forget. When the club id is 0 it returns silently, and the empty callback below
     * discards the server's reply, so callers never learn whether the push was sent.
     */
    public static void sendPushNotificationTeam(Activity activity, String team_id, String push_text)
    {
        if(AccountManager.sharedInstance().clubId() == 0)
            return;

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushNotificationTeam");
        post.put("message",push_text);
        post.put("idTeam",team_id);
        post.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, new CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
            }
        });

    }
    /**
     * Sends the push to all club members through the sendPushToAllVereinMember command, with the
     * club id as IdVerein. The reply is discarded.
     */
    public static void sendPushNotificationVerein(Activity activity, String push_text)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(clubID == 0)
            return;

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushToAllVereinMember");
        post.put("message",push_text);
        post.put("IdVerein",Integer.toString(clubID));
        post.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, new CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {
            }
        });

    }

    /**
     * Sends one receiver id as plain text under idReceiver. The list overload below reuses the
     * same key for a JSON array.
     */
    public static void sendPushNotification(Activity activity, String receiverID, String push_text)
    {
        if(AccountManager.sharedInstance().clubId() == 0)
            return;

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushNotification");
        post.put("message",push_text);
        post.put("idReceiver",receiverID);
        post.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, new CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

            }
        });
    }

    /**
     * Serializes the receiver ids to a JSON array string such as ["3","8"] and sends it under
     * idReceiver. If the conversion throws, the method returns without sending anything.
     */
    public static void sendPushNotification(Activity activity, List<String> receiverIDArray, String push_text)
    {
        if(AccountManager.sharedInstance().clubId() == 0)
            return;

        JSONArray json;
        try {
            json = (JSONArray) JSONHelper.toJSON(receiverIDArray);
        } catch (Throwable e) {
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushNotification");
        post.put("message",push_text);
        post.put("idReceiver",json.toString());
        post.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, new CallbackInterface() {
            @Override
            public void onDownloadFinished(Boolean success, List<HashMap<String, String>> result) {

            }
        });
    }

    /**
     * Sends the club id as vereinID and the count as numberOfPlayer with the addVerfuegbareSpieler
     * command. The reply comes back through startDownload.
     */
    public static void addPlayerWildcards(int player, final Activity activity, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0)
            callback.onDownloadFinished(false,null);

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","addVerfuegbareSpieler");
        post.put("vereinID",Integer.toString(clubID));
        post.put("numberOfPlayer",Integer.toString(player));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());
        RequestParams params = new RequestParams(post);

        startDownload(activity, params, callback);
    }

    /**
     * Loads everything for one team in a single request and writes it into teamObject. The
     * callback gets true with null on success, so callers read the result from the Team object.
     * HttpClient.sharedInstance receives null because no Activity is passed in.
     */
    public static void getAllFromTeam(final Team teamObject, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","getAllFromTeam");
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("Team_idTeam",Integer.toString(teamObject.getEntityIDInt()));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(null).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
                callback.onDownloadFinished(false,null);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if(response.has("success")){
                        Log.d("Result",JSONHelper.getMap(response,"success").toString());
                        JSONObject jsonObject = response.getJSONObject("success");
                        if(jsonObject.has("content")){
                            // Here "content" is expected to be an object keyed by section name.
                            // getJSONObject throws for an array, and the catch below then reports
                            // false with null.
                            JSONObject jsonContent = jsonObject.getJSONObject("content");

                            // The team-level permission value is parsed and stored in
                            // AccountManager before any entities are built.
                            if(jsonContent.has("Permission"))
                            {
                                int permission = Utilities.parseInt(jsonContent.getString("Permission"));
                                AccountManager.sharedInstance().setCurrentPermissions(permission);
                            }
                             // A present VirtualPlayer section replaces the player list, and each
                             // player gets mTeam set to teamObject. If the section is absent, the
                             // previous list is kept.
                             if(jsonContent.has("VirtualPlayer"))
                            {
                                teamObject.mPlayerList = new ArrayList<VirtualPlayer>();
                                List<HashMap<String,String>> array = JSONHelper.toList(jsonContent.getJSONArray("VirtualPlayer"));
                                for(HashMap<String,String> playerMap: array) {
                                    VirtualPlayer newPlayer = new VirtualPlayer(playerMap);
                                    newPlayer.mTeam = teamObject;
                                    teamObject.mPlayerList.add(newPlayer);
                                }
                            }
                            // A present Season section rebuilds the whole season tree. Child lists
                            // are created empty for each season, so a missing Gegner, Trainings or
                            // Matches key yields an empty list, not null.
                            if(jsonContent.has("Season"))
                            {
                                teamObject.mSeasonList = new ArrayList<Season>();
                                List<Map> seasonArray = JSONHelper.toList(jsonContent.getJSONArray("Season"));
                                for(Map seasonHashmap: seasonArray) {
                                    HashMap<String, String> seasonStringMap = new HashMap<String, String>();
                                    // Only String values are copied into the map given to the
                                    // entity constructor. Nested lists and non-String values are
                                    // left out; for example {"idSeason":"3","Matches":[...]}
                                    // becomes {"idSeason":"3"}. The nested lists are read from the
                                    // raw map below.
                                    for (String key : (Set<String>) seasonHashmap.keySet()) {
                                        if (seasonHashmap.get(key) instanceof String)
                                            seasonStringMap.put(key,(String)seasonHashmap.get(key));
                                    }

                                    Season newSeason = new Season(seasonStringMap);
                                    newSeason.mTeam = teamObject;
                                    newSeason.mTrainingsList = new ArrayList<Trainings>();
                                    newSeason.mGegnerList = new ArrayList<Gegner>();
                                    newSeason.mMatchesList = new ArrayList<Matches>();
                                    //Gegner
                                    if(seasonHashmap.get("Gegner")!=null)
                                    {
                                        // Gegner entries are cast straight to string maps without
                                        // the String filter the other sections use, and each
                                        // opponent is given its season as back reference.
                                        for(HashMap<String,String> gegner:(List<HashMap<String,String>>)seasonHashmap.get("Gegner"))
                                        {
                                            Gegner newGegner = new Gegner(gegner);
                                            newGegner.mSeason = newSeason;
                                            newSeason.mGegnerList.add(newGegner);
                                        }
                                    }
                                    //Trainings
                                    if(seasonHashmap.get("Trainings")!=null) {
                                        // Each training is built from its String values, linked to
                                        // its season, and given a fresh attendance list before any
                                        // TeilnahmeTrainings entries are added.
                                        for (Map trainingHash : (List<Map>) seasonHashmap.get("Trainings")) {
                                            HashMap<String, String> trainingStringMap = new HashMap<String, String>();
                                            for (String key : (Set<String>) trainingHash.keySet()) {
                                                if (trainingHash.get(key) instanceof String)
                                                    trainingStringMap.put(key,(String)trainingHash.get(key));
                                            }
                                            Trainings newTraining = new Trainings(trainingStringMap);
                                            newTraining.mSeason = newSeason;
                                            newTraining.mTeilnahmeTrainingsList = new ArrayList<TeilnahmeTrainings>();
                                            // Attendance rows of a training go through the same
                                            // String filter and point back to their training
                                            // through mTraining.
                                            if (trainingHash.get("TeilnahmeTrainings") != null) {
                                                for (Map teilnahmeHash : (List<Map>) trainingHash.get("TeilnahmeTrainings")) {
                                                    HashMap<String, String> teilnahmeStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) teilnahmeHash.keySet()) {
                                                        if (teilnahmeHash.get(key) instanceof String)
                                                            teilnahmeStringMap.put(key,(String)teilnahmeHash.get(key));
                                                    }
                                                    TeilnahmeTrainings newTeilnahme = new TeilnahmeTrainings(teilnahmeStringMap);
                                                    newTeilnahme.mTraining = newTraining;
                                                    newTraining.mTeilnahmeTrainingsList.add(newTeilnahme);
                                                }
                                            }
                                            newSeason.mTrainingsList.add(newTraining);
                                        }
                                    }

                                    //Matches
                                    if(seasonHashmap.get("Matches")!=null)
                                    {
                                        // Each match is built from its String values, linked to
                                        // its season, and given five fresh child lists that the
                                        // blocks below fill.
                                        for(Map matchHash:(List<Map>)seasonHashmap.get("Matches"))
                                        {
                                            HashMap<String, String> matchStringMap = new HashMap<String, String>();
                                            for (String key : (Set<String>) matchHash.keySet()) {
                                                if (matchHash.get(key) instanceof String)
                                                    matchStringMap.put(key,(String)matchHash.get(key));
                                            }
                                            if(Utilities.parseInt(matchStringMap.get("shareLevel"))>0)
                                            {
                                                Log.d("TAG","test");
                                                if(Utilities.parseInt(matchStringMap.get("shareLevel"))>1)
                                                    Log.d("TAG","test");
                                            }
                                            Matches newMatch = new Matches(matchStringMap);
                                            newMatch.mSeason = newSeason;
                                            newMatch.mTeilnahmeMatchesList = new ArrayList<TeilnahmeMatches>();
                                            newMatch.mMatchActionList = new ArrayList<MatchAction>();
                                            newMatch.mMatchFormationsList = new ArrayList<MatchFormations>();
                                            newMatch.mMatchExchangeList= new ArrayList<MatchExchange>();
                                            newMatch.mMatchNotesList = new ArrayList<MatchNotes>();

                                            //TeilnahmeMatches
                                            if(matchHash.get("TeilnahmeMatches")!=null) {
                                                // Attendance rows of a match point back to the match
                                                // through mMatch.
                                                for (Map teilnahmeHash : (List<Map>) matchHash.get("TeilnahmeMatches")) {
                                                    HashMap<String, String> teilnahmeStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) teilnahmeHash.keySet()) {
                                                        if (teilnahmeHash.get(key) instanceof String)
                                                            teilnahmeStringMap.put(key,(String)teilnahmeHash.get(key));
                                                    }
                                                    TeilnahmeMatches newTeilnahme = new TeilnahmeMatches(teilnahmeStringMap);
                                                    newTeilnahme.mMatch = newMatch;
                                                    newMatch.mTeilnahmeMatchesList.add(newTeilnahme);
                                                }
                                            }

                                            //MatchNotes
                                            if(matchHash.get("MatchNotes")!=null) {
                                                // Note rows point back to their match through
                                                // mMatch.
                                                for(Map noteHash:(List<Map>)matchHash.get("MatchNotes"))
                                                {
                                                    HashMap<String, String> noteStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) noteHash.keySet()) {
                                                        if (noteHash.get(key) instanceof String)
                                                            noteStringMap.put(key,(String)noteHash.get(key));
                                                    }
                                                    MatchNotes newNote = new MatchNotes(noteStringMap);
                                                    newNote.mMatch = newMatch;
                                                    newMatch.mMatchNotesList.add(newNote);
                                                }
                                            }

                                            // Formation rows are filtered and linked in the same
                                            // way as notes.
                                            if(matchHash.get("MatchFormations")!=null) {
                                                for(Map formationHash:(List<Map>)matchHash.get("MatchFormations"))
                                                {
                                                    HashMap<String, String> formationStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) formationHash.keySet()) {
                                                        if (formationHash.get(key) instanceof String)
                                                            formationStringMap.put(key,(String)formationHash.get(key));
                                                    }
                                                    MatchFormations newFormation = new MatchFormations(formationStringMap);
                                                    newFormation.mMatch = newMatch;
                                                    newMatch.mMatchFormationsList.add(newFormation);
                                                }
                                            }

                                            // Action rows are filtered and linked in the same way
                                            // as notes.
                                            if(matchHash.get("MatchAction")!=null) {
                                                for(Map actionHash:(List<Map>)matchHash.get("MatchAction"))
                                                {
                                                    HashMap<String, String> actionStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) actionHash.keySet()) {
                                                        if (actionHash.get(key) instanceof String)
                                                            actionStringMap.put(key,(String)actionHash.get(key));
                                                    }
                                                    MatchAction newAction = new MatchAction(actionStringMap);
                                                    newAction.mMatch = newMatch;
                                                    newMatch.mMatchActionList.add(newAction);
                                                }
                                            }

                                            // Exchange rows are filtered and linked in the same
                                            // way as notes, completing the five child lists of the
                                            // match.
                                            if(matchHash.get("MatchExchange")!=null) {
                                                for(Map exchangeHash:(List<Map>)matchHash.get("MatchExchange"))
                                                {
                                                    HashMap<String, String> exchangeStringMap = new HashMap<String, String>();
                                                    for (String key : (Set<String>) exchangeHash.keySet()) {
                                                        if (exchangeHash.get(key) instanceof String)
                                                            exchangeStringMap.put(key,(String)exchangeHash.get(key));
                                                    }
                                                    MatchExchange newExchange = new MatchExchange(exchangeStringMap);
                                                    newExchange.mMatch = newMatch;
                                                    newMatch.mMatchExchangeList.add(newExchange);
                                                }
                                            }
                                            //Attach
                                            newSeason.mMatchesList.add(newMatch);
                                        }

                                    }

                                    //Attach season to team
                                    teamObject.mSeasonList.add(newSeason);
                                }
                            }

                            // Success carries no list. The result is the mutated teamObject, whose
                            // fields are replaced on whatever thread the handler delivers to.
                            callback.onDownloadFinished(true,null);

                        }else {
                            // A success reply without "content" still reports true, and teamObject
                            // is left unchanged.
                            callback.onDownloadFinished(true, null);
                        }
                    }else if(response.has("error_php")){
                        Map map = JSONHelper.getMap(response,"error_php");
                        Log.d("Result",map.toString());
                        HashMap<String,String> array = new HashMap<String,String>();
                        array.put("code",map.get("code").toString());
                        List<HashMap<String,String>> array2 = new ArrayList<HashMap<String,String>>();
                        array2.add(array);
                        // Only code 600 is acted on here. Unlike startDownload, this handler never
                        // touches the no-club-permissions flag.
                        if(Utilities.parseInt(map.get("code").toString()) == 600)
                        {
                            AccountManager.sharedInstance().setOffline();
                        }
                        callback.onDownloadFinished(false, array2);
                        // checkErrorResult is given null for the activity, since this method has
                        // none.
                        AccountManager.checkErrorResult(null,array2);

                    }else{
                        //Unknown Reply
                        callback.onDownloadFinished(false,null);
                    }
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    callback.onDownloadFinished(false,null);
                }
            }
        });
    }

    /**
     * The team id comes from AccountManager.teamIdString(), not from a parameter. The comments
     * fetched are those whose TeilnahmeTrainings_idTeilnahmeTrainings equals the given id.
     */
    public static void getTrainingsTeilnahmeComments(Activity activity,String idTrainingsTeilnahmeMatches, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("TeilnahmeTrainings_idTeilnahmeTrainings");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(idTrainingsTeilnahmeMatches);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","TeilnahmeTrainingsComments");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity,params,callback);
    }

    /**
     * Creates a comment row with the current user as author and the current time. The team id
     * again comes from AccountManager rather than from a parameter.
     */
    public static void insertTrainingsTeilnahmeComment(String kommentar, String teilnahmeTrainingsMatches, Activity activity, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> newJson = new HashMap<String,String>();
        newJson.put("TeilnahmeTrainings_idTeilnahmeTrainings",teilnahmeTrainingsMatches);
        newJson.put("Text",kommentar);
        // The whole-second count is widened to double before formatting, so Double.toString uses
        // scientific notation for it. 1700000000 is sent as "1.7E9".
        newJson.put("time",Double.toString((System.currentTimeMillis() / 1000L)));
        newJson.put("Users_idUsers",AccountManager.sharedInstance().getUserIdString());

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(newJson);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","new");
        post.put("table","TeilnahmeTrainingsComments");
        post.put("data",json.toString());
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Fetches the comments of one match attendance row, filtered on
     * TeilnahmeMatches_idTeilnahmeMatches, with the team id taken from AccountManager.
     */
    public static void getMatchTeilnahmeComments(Activity activity,String idTeilnahmeMatches, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("TeilnahmeMatches_idTeilnahmeMatches");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(idTeilnahmeMatches);
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","TeilnahmeMatchesComments");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Has the same shape as insertTrainingsTeilnahmeComment, with the match attendance id and the
     * TeilnahmeMatchesComments table. The time value is formatted the same way.
     */
    public static void insertMatchTeilnahmeComment(String kommentar, String teilnahmeMatches, Activity activity, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> newJson = new HashMap<String,String>();
        newJson.put("TeilnahmeMatches_idTeilnahmeMatches",teilnahmeMatches);
        newJson.put("Text",kommentar);
        newJson.put("time", Double.toString((System.currentTimeMillis() / 1000L)));
        newJson.put("Users_idUsers",AccountManager.sharedInstance().getUserIdString());

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(newJson);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","new");
        post.put("table","TeilnahmeMatchesComments");
        post.put("data",json.toString());
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * Only the choice field is sent as data. The row is named by idSurveyUser, together with the
     * current club and team from AccountManager.
     */
    public static void updateSurveyUser(String choice,String idSurveyUser,Activity activity,final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> newJson = new HashMap<String,String>();
        newJson.put("choice",choice);

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(newJson);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","update");
        post.put("table","SurveyUser");
        post.put("data",json.toString());
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("id",idSurveyUser);
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * The new row carries team, club, survey and user ids inside "data". Club and team are also
     * repeated as parameters.
     */
    public static void insertSurveyUser(String idSurvey,String choice,Activity activity,final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> newJson = new HashMap<String,String>();
        newJson.put("choice",choice);
        newJson.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        newJson.put("Club_idClub",Integer.toString(clubID));
        newJson.put("Survey_idSurvey",idSurvey);
        newJson.put("Users_idUsers",AccountManager.sharedInstance().getUserIdString());

        JSONObject json;
        try {
            json = (JSONObject) JSONHelper.toJSON(newJson);
        } catch (Throwable e) {
            callback.onDownloadFinished(false,null);
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","new");
        post.put("table","SurveyUser");
        post.put("data",json.toString());
        post.put("Club_idClub",Integer.toString(clubID));
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * With a userID the filter has two pairs, Survey_idSurvey and Users_idUsers, each compared
     * with "=". A null userID drops the second pair and asks for all answers to the survey.
     */
    public static void getSurveyUser(Activity activity,String surveyID,String userID,final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0) {
            callback.onDownloadFinished(false,null);
            return;
        }

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            if(userID != null) {
                List<String> columnsArray = new ArrayList<String>();
                columnsArray.add("Survey_idSurvey");
                columnsArray.add("Users_idUsers");
                columns = (JSONArray) JSONHelper.toJSON(columnsArray);

                List<String> valuesArray = new ArrayList<String>();
                valuesArray.add(surveyID);
                valuesArray.add(userID);
                values = (JSONArray) JSONHelper.toJSON(valuesArray);

                List<String> operatorArray = new ArrayList<String>();
                operatorArray.add("=");
                operatorArray.add("=");
                operators = (JSONArray) JSONHelper.toJSON(operatorArray);
            }else
            {
                List<String> columnsArray = new ArrayList<String>();
                columnsArray.add("Survey_idSurvey");
                columns = (JSONArray) JSONHelper.toJSON(columnsArray);

                List<String> valuesArray = new ArrayList<String>();
                valuesArray.add(surveyID);
                values = (JSONArray) JSONHelper.toJSON(valuesArray);

                List<String> operatorArray = new ArrayList<String>();
                operatorArray.add("=");
                operators = (JSONArray) JSONHelper.toJSON(operatorArray);
            }
        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","SurveyUser");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("Team_idTeam",AccountManager.sharedInstance().teamIdString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }

    /**
     * This is the only request here without a club-id check. It sends the caller's id as IdUser
     * rather than userID, and the id to look up as RequestIdUser.
     */
    public static void loadNameFromUser(String requestIdUser, final Activity activity, final CallbackInterface callback)
    {
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","getUsername");
        post.put("RequestIdUser",requestIdUser);
        post.put("IdUser", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(activity).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                callback.onDownloadFinished(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if(response.has("success")){
                        Log.d("Result",JSONHelper.getMap(response,"success").toString());
                        JSONObject jsonObject = response.getJSONObject("success");
                        if(jsonObject.has("user")){
                            // The display name joins vorname and name with one space when both are
                            // present, and otherwise uses whichever one exists. Values "X" and "Y"
                            // give "X Y", only "X" gives "X", and neither gives "".
                            HashMap<String,String> array =JSONHelper.toHashpMap(jsonObject.getJSONObject("user"));
                            String finalName = "";
                            if(array.get("vorname") != null && array.get("name") != null)
                                finalName = array.get("vorname") + " " + array.get("name");
                            else if(array.get("vorname") != null)
                                finalName = array.get("vorname");
                            else if(array.get("name") != null)
                                finalName = array.get("name");
                            HashMap<String,String> map = new HashMap<String,String>();
                            map.put("name",finalName);
                            List<HashMap<String,String>> array2 = new ArrayList<HashMap<String,String>>();
                            array2.add(map);

                            // The caller receives one map holding only "name", not the user's
                            // other fields.
                            callback.onDownloadFinished(true, array2);

                        }else{
                            // A success reply without a "user" object is reported as failure.
                            callback.onDownloadFinished(false, null);

                        }
                    }else if(response.has("error_php")){
                        Map map = JSONHelper.getMap(response,"error_php");
                        Log.d("Result",map.toString());
                        HashMap<String,String> array = new HashMap<String,String>();
                        array.put("code",map.get("code").toString());
                        List<HashMap<String,String>> array2 = new ArrayList<HashMap<String,String>>();
                        array2.add(array);
                        if(Utilities.parseInt(map.get("code").toString()) == 600)
                        {
                            AccountManager.sharedInstance().setOffline();
                        }
                        callback.onDownloadFinished(false, array2);
                        AccountManager.checkErrorResult(activity, array2);

                    } else
                        callback.onDownloadFinished(false, null);
                }
                catch(Throwable e)
                    {
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        callback.onDownloadFinished(false, null);
                    }

                }
        });
    }

    /**
     * Fire and forget, with no club check and no callback. HTTP failures and replies are only
     * passed to super or printed. Team_idTeam is added only when team_ID is not 0, while
     * targetType and targetID are always sent.
     */
    public static void sendPushNotificationArr(ArrayList<String> receiverIds,String text,int targetType,String targetID,int team_ID)
    {
        JSONArray json;
        try {
            json = (JSONArray) JSONHelper.toJSON(receiverIds);
        } catch (Throwable e) {
            return;
        }

        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushNotification");
        post.put("idReceiver",json.toString());
        post.put("userID",AccountManager.sharedInstance().getUserIdString());
        post.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("targetType",Integer.toString(targetType));
        post.put("message",text);
        if(team_ID != 0)
            post.put("Team_idTeam",Integer.toString(team_ID));
        post.put("targetID",targetID);

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(null).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
            }
        });
    }

    /**
     * The same team id is sent both as idTeam and as Team_idTeam. The reply is only printed.
     */
    public static void sendPushNotificationTeam(String text,int targetType,String targetID,String team_ID) {
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("command", "sendPushNotificationTeam");
        post.put("userID", AccountManager.sharedInstance().getUserIdString());
        post.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("targetType", Integer.toString(targetType));
        post.put("idTeam",team_ID);
        post.put("Team_idTeam",team_ID);
        post.put("targetID", targetID);
        post.put("message", text);

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(null).post("rest/index.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
            }
        });
    }
    /**
     * Sends the club id as Club_idClub, not as IdVerein as the Activity overload above does. The
     * reply is only printed.
     */
    public static void sendPushNotificationVerein(String text,int targetType,String targetID)
    {
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","sendPushToAllVereinMember");
        post.put("userID",AccountManager.sharedInstance().getUserIdString());
        post.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("targetType",Integer.toString(targetType));
        post.put("targetID",targetID);
        post.put("message",text);

        RequestParams params = new RequestParams(post);
        HttpClient.sharedInstance(null).post("rest/index.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
            }
        });
    }

    /**
     * Builds a two-pair filter: single_receiverID equal to the current user and Team_idTeam equal
     * to the current team. The request also carries is_or "1", order_by update_time, order desc,
     * limit 20 and offset 0.
     */
    public static void getNotification(final Activity activity, final CallbackInterface callback)
    {
        int clubID = AccountManager.sharedInstance().clubId();
        if(AccountManager.sharedInstance().clubId() == 0)
            callback.onDownloadFinished(false,null);

        JSONArray columns;
        JSONArray values;
        JSONArray operators;
        try {
            List<String> columnsArray = new ArrayList<String>();
            columnsArray.add("single_receiverID");
            columnsArray.add("Team_idTeam");
            columns = (JSONArray) JSONHelper.toJSON(columnsArray);

            List<String> valuesArray = new ArrayList<String>();
            valuesArray.add(AccountManager.sharedInstance().getUserIdString());
            valuesArray.add(AccountManager.sharedInstance().teamIdString());
            values = (JSONArray)JSONHelper.toJSON(valuesArray);

            List<String> operatorArray = new ArrayList<String>();
            operatorArray.add("=");
            operatorArray.add("=");

            operators = (JSONArray)JSONHelper.toJSON(operatorArray);

        }catch(Throwable e)
        {
            callback.onDownloadFinished(false,null);
            return;
        }
        HashMap<String,String> post = new HashMap<String,String>();
        post.put("command","get");
        post.put("table","Notifications");
        post.put("data1",columns.toString());
        post.put("data2",values.toString());
        post.put("data3",operators.toString());
        post.put("is_or","1");
        post.put("order_by","update_time");
        post.put("order","desc");
        post.put("limit","20");
        post.put("offset","0");
        // The club id is read again from AccountManager here rather than from the clubID local.
        post.put("Club_idClub",Integer.toString(AccountManager.sharedInstance().clubId()));
        post.put("userID",AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(post);
        startDownload(activity, params, callback);
    }
}
