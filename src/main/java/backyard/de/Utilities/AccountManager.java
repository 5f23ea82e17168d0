/*
 * Holds the logged-in session as one shared instance: the user map from login, the loaded club
 * map, the selected team map with a Team object built from it, and a permission level. setUserDic
 * starts a session, and passing null ends it, because isOnline only checks that the user map is
 * non-null. Every player lookup goes through getTeamPlayerList, which sorts the Team's list in
 * place on each call. checkAccount asks the server whether the session is still valid. Each
 * failing outcome calls setOffline, which clears the user, opens LoginActivity at most once while
 * the mLoginActivityIsOpen guard is set, and posts "noLogin" on TinyBus.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.content.Intent;

import backyard.de.Account.LoginActivity;
import backyard.de.Entities.Team;
import backyard.de.Entities.VirtualPlayer;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.halfbit.tinybus.TinyBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountManager {
    /**
     * checkAccount passes true only when the server reply has a "success" key, and false on every
     * other outcome.
     */
    public interface AccountManagerInterface {
        void onSuccess(boolean success);
    }

    /**
     * Created lazily on the first sharedInstance call and then reused by every caller.
     */
    private static AccountManager mySingelton = null;
    /**
     * Session data from login, with values read as Strings except "idVirtualPlayer", which holds a
     * nested map; null means offline.
     */
    private Map<String, Object> userDic;
    /**
     * The selected team; setTeamDic keeps mTeamObject built from this same map.
     */
    private HashMap<String, String> teamDic;
    /**
     * When set, clubId, clubHolder and getPlayerWildcards read this map instead of the user map.
     */
    private HashMap<String, String> clubDic;
    public Team mTeamObject;

    /**
     * Stops a second LoginActivity from starting; only LoginActivityResult and restart set it back
     * to false.
     */
    private boolean mLoginActivityIsOpen = false;
    /**
     * Compared against Constants.HAS_PERMISSION and HAS_PANALTIES_PERMISSION by the permission
     * checks below.
     */
    private int mCurrentPermissions = 0;
    private boolean mNoClubPermissions = false;

    public List<HashMap<String, String>> mTeamList = new ArrayList<>();
    private List<VirtualPlayer> mTeamPlayerList2 = new ArrayList<VirtualPlayer>();

    /**
     * Stays "0" until a login supplies a nested virtual player id, and returns to "0" on logout.
     */
    private String mIdVirtualPlayer = "0";

    private AccountManager() {
    }

    public static AccountManager sharedInstance() {
        if (mySingelton == null)
            mySingelton = new AccountManager();
        return mySingelton;
    }

    public void setUserDic(Map<String, Object> userDic) {
        this.userDic = userDic;
        // A new login must not keep the club loaded for the previous one (clubId() prefers it).
        this.clubDic = null;
        if(userDic != null) {
            // The id sits at userDic["idVirtualPlayer"]["idVirtualPlayer"], and the outer value
            // must be a Map for the cast to succeed. If either level is missing, mIdVirtualPlayer
            // keeps the value it already had.
            if(this.userDic.get("idVirtualPlayer") != null) {
                Map<String, Object> vPlayer = (Map<String, Object>) this.userDic.get("idVirtualPlayer");
                if(vPlayer.get("idVirtualPlayer") != null) {
                    mIdVirtualPlayer = (String) vPlayer.get("idVirtualPlayer");
                }
            }
        } else {
            mIdVirtualPlayer = "0";
        }

    }

    public boolean hasNoClubPermissions() {
        return mNoClubPermissions;
    }

    public void setNoClubPermissions(boolean mNoClubPermissions) {
        this.mNoClubPermissions = mNoClubPermissions;
    }

    public String getIdVirtualPlayer() {
        return mIdVirtualPlayer;
    }

    public Map<String, Object> getUserDic() {
        return userDic;
    }

    public void setClubDic(HashMap<String, String> clubDic) {
        this.clubDic = clubDic;
    }

    public HashMap<String, String> getClubDic() {
        return this.clubDic;
    }

    /**
     * Returns true only when the team was stored: the first team, or one whose parsed idTeam
     * differs. For example, with team "7" held, passing "7" returns false and changes nothing,
     * while passing "9" replaces both maps and returns true. A null map or an offline session
     * clears the team and returns false.
     */
    public boolean setTeamDic(HashMap<String, String> teamDic) {
        if(teamDic != null && isOnline()) {
            if (this.teamDic == null) {
                this.teamDic = teamDic;
                this.mTeamObject = new Team(this.teamDic);
            } else {
                if (Utilities.parseInt(this.teamDic.get("idTeam")) != Utilities.parseInt(teamDic.get("idTeam"))) {
                    this.teamDic = teamDic;
                    this.mTeamObject = new Team(this.teamDic);
                } else {
                    return false;
                }
            }
        } else {
            this.teamDic = null;
            this.mTeamObject = null;
            return false;
        }
        return true;
    }

    public HashMap<String, String> getTeamDic() {
        return this.teamDic;
    }

    public Team getTeam() {
        // Builds a new Team on every call, separate from mTeamObject, so changes made to it do not
        // reach getTeamPlayerList.
        if(this.teamDic == null) {
            return null;
        }
        return new Team(this.teamDic);
    }

    public List<VirtualPlayer> getTeamPlayerList() {
        // Sorts and returns the Team's own list. Without a team it returns a fresh empty list, so
        // callers never receive null.
        if (this.mTeamObject != null && this.mTeamObject.mPlayerList != null) {
            this.mTeamObject.sortTeamPlayerList();
            return this.mTeamObject.mPlayerList;
        }
        return new ArrayList<>();
    }

    public void setOffline() {
        // Clearing the user first makes isOnline false before the login screen opens.
        setUserDic(null);
        openLoginActivity();
        // The app state machine goes back to its login state, so the next login loads its club.
        TinyBus.from(AFApplication.getContext().getApplicationContext()).post("noLogin");
    }

    public Boolean isOnline() {
        // Returns a boxed Boolean, so a primitive comparison unboxes it.
        if (this.userDic != null)
            return true;
        else
            return false;
    }

    public String getUserIdString() {
        // While offline this returns "0", not an empty string, which affects the check in
        // checkAccount.
        if (this.userDic != null)
            return (String) this.userDic.get("idUsers");
        else
            return "0";
    }

    public int getUserId() {
        // The id is stored as a String and parsed on each call; offline returns 0.
        if (this.userDic != null)
            return Utilities.parseInt((String) this.userDic.get("idUsers"));
        else
            return 0;
    }

    public String getUserVorname() {
        if (this.userDic != null)
            return (String) this.userDic.get("vorname");
        else
            return "";
    }

    public String getUserNachname() {
        if (this.userDic != null)
            return (String) this.userDic.get("name");
        else
            return "";
    }

    //read full name
    public String getUserFullname() {
        if (this.userDic != null) {
            // Both "vorname" and "name" must be present, since concat throws NullPointerException
            // on a null receiver or argument.
            String nachName = (String) this.userDic.get("name");
            return ((String) this.userDic.get("vorname")).concat(" ").concat(nachName);
        } else
            return "";
    }

    public String getUsername() {
        if (this.userDic != null)
            return (String) this.userDic.get("username");
        else
            return "";
    }

    public String getUserFotoUrl() {
        if (this.userDic != null)
            return (String) this.userDic.get("foto");
        else
            return "";
    }

    public void setUserFotoUrl(String url) {
        // Has no effect while offline.
        if (this.userDic != null)
            this.userDic.put("foto", url);
    }

    public boolean isTrainer() {
        boolean isTrainer = false;
        if (this.userDic != null) {
            // Role is a String decoded with Integer.decode; a missing role throws
            // NullPointerException. Values 1 and 4 match ROLE_TRAINER and ROLE_ADMIN in Constants.
            String role = (String) this.userDic.get("role");
            if (Integer.decode(role) == 1 || Integer.decode(role) == 4)
                isTrainer = true;
        }
        return isTrainer;
    }

    public boolean isTrainer2() {
        if (this.userDic != null) {
            // Unlike isTrainer, this accepts only role 1 (ROLE_TRAINER).
            String role = (String) this.userDic.get("role");
            if (Integer.decode(role) == 1)
                return true;
        }
        return false;
    }

    public boolean isFan() {
        if (this.userDic != null) {
            // Role 3 matches Constants.ROLE_FAN.
            String role = (String) this.userDic.get("role");
            if (Integer.decode(role) == 3)
                return true;
        }
        return false;
    }

    public boolean isSpieler() {
        if (this.userDic != null) {
            // Role 0 matches Constants.ROLE_PLAYER.
            String role = (String) this.userDic.get("role");
            if (Integer.decode(role) == 0)
                return true;
        }
        return false;
    }

    public void setClubId(String clubId) {
        // Does nothing while offline.
        if (this.userDic != null) {
            this.userDic.put("Club_idClub", clubId);
            // The loaded club is an earlier one now; clubId() reads the new id until it is loaded.
            this.clubDic = null;
        }
    }

    /**
     * A loaded club takes precedence. For example, with clubDic idClub "12" and user Club_idClub
     * "5", this returns 12; after setClubId("8") clears the club, it returns 8. A non-String
     * Club_idClub gives 0.
     */
    public int clubId() {
        if (this.clubDic != null) {
            return Integer.decode(this.clubDic.get("idClub"));
        } else if (this.userDic != null && this.userDic.get("Club_idClub") != null && this.userDic.get("Club_idClub").getClass().equals(String.class)) {
            return Integer.decode((String) this.userDic.get("Club_idClub"));
        } else
            return 0;
    }

    public int clubHolder() {
        // Returns 0 until a club map is set.
        if (this.clubDic != null) {
            return Integer.decode(this.clubDic.get("idHolder"));
        } else
            return 0;
    }

    public String getPlayerWildcards() {
        // Returns the raw string, or "0" when no club is loaded; a club map without
        // "availableUsers" returns null.
        if (this.clubDic != null) {
            return this.clubDic.get("availableUsers");
        } else
            return "0";
    }

    public int teamHolder() {
        // Unlike teamId, this does not check for the key first, so a team map without "idHolder"
        // makes Integer.decode throw.
        if (this.teamDic != null) {
            return Integer.decode(this.teamDic.get("idHolder"));
        } else
            return 0;
    }

    public int teamId() {
        if (this.teamDic != null && this.teamDic.containsKey("idTeam"))
            return Integer.decode(this.teamDic.get("idTeam"));
        else
            return 0;
    }

    public String teamIdString() {
        if (this.teamDic != null && this.teamDic.containsKey("idTeam"))
            return this.teamDic.get("idTeam");
        else
            return "0";
    }


    public int getNumberOfPlayers() {
        // Sorts the list as a side effect, through getTeamPlayerList.
        return getTeamPlayerList().size();
    }

    //OPTIMIZE -> sort list every time is called
    public List<HashMap<String, String>> getPlayerNames() {

        // Builds one map per player in sorted order, with display name, id, number and the injured
        // and suspended flags copied from the player's attributes.
        List<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();

        for (VirtualPlayer player : getTeamPlayerList()) {
            HashMap<String, String> entity = new HashMap<>();
            entity.put("name", Utilities.getUserName(player.getmEntityMap()));
            entity.put("idVirtualPlayer", player.getAttributeByKey("idVirtualPlayer"));
            entity.put("standard_nummer", player.getAttributeByKey("standard_nummer"));
            entity.put("verletzt", player.getAttributeByKey("verletzt"));
            entity.put("gesperrt", player.getAttributeByKey("gesperrt"));

            array.add(entity);
        }

        return array;
    }

    public List<String> getPlayerNames2() {

        // Same order as getPlayerNames, with names only.
        List<String> array = new ArrayList<String>();

        for (VirtualPlayer player : getTeamPlayerList()) {
            HashMap<String, String> entity = new HashMap<>();
            array.add(Utilities.getUserName(player.getmEntityMap()));
        }

        return array;
    }


    //return playerId of player in the row for which we want the id
    public String getPlayerIdFromPosition(int position) {
        // The position indexes the sorted list; positions at or past the end give "0", but a
        // negative position throws IndexOutOfBoundsException.
        if (position >= getTeamPlayerList().size())
            return "0";

        VirtualPlayer virtualPlayer = getTeamPlayerList().get(position);
        return virtualPlayer.getAttributeByKey("idVirtualPlayer");
    }

    public String getPlayerName(int idVirtualPlayer) {
        // Linear scan comparing parsed ids; returns "" when no player matches.
        for (VirtualPlayer player : getTeamPlayerList()) {
            int playerId = Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"));
            if (playerId == idVirtualPlayer) {
                return Utilities.getUserName(player.getmEntityMap());
            }
        }
        return "";
    }

    public HashMap<String, String> getPlayer(int idVirtualPlayer) {
        // Returns the player's entity map, or null when no id matches.
        for (VirtualPlayer player : getTeamPlayerList()) {
            int playerId = Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"));
            if (playerId == idVirtualPlayer) {
                return player.getmEntityMap();
            }
        }
        return null;
    }

    public VirtualPlayer getVirtualPlayerObject(String idVirtualPlayer) {
        // Parses both sides before comparing, so the argument is matched as a number, not as text.
        for (VirtualPlayer player : getTeamPlayerList()) {
            int playerId = Utilities.parseInt(player.getAttributeByKey("idVirtualPlayer"));
            if (playerId == Utilities.parseInt(idVirtualPlayer)) {
                return player;
            }
        }
        return null;
    }


    //TEST IF SESSION IS STILL VALID
    public static void checkAccount(final AccountManagerInterface callback) {

        // Offline, getUserIdString gives "0", which is not empty, so the request is still sent.
        // The else branch runs only when the stored id is the empty string.
        if (AccountManager.sharedInstance().getUserIdString().isEmpty() == false) {

            String userId = AccountManager.sharedInstance().getUserIdString();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("command", "checkSession");
            params.put("userID", userId.trim());
            RequestParams requestParams;
            requestParams = new RequestParams(params);
            // Posts command "checkSession" with the trimmed user id to rest/index.php.
            HttpClient.sharedInstance(null).post("rest/index.php", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    sharedInstance().setOffline();
                    callback.onSuccess(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    sharedInstance().setOffline();
                    callback.onSuccess(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject resultObject) {
                    super.onSuccess(statusCode, headers, resultObject);
                    System.out.println(resultObject);

                    try {
                        // Only the presence of the "success" key is checked, not its value.
                        if(resultObject.has("success")) {
                            callback.onSuccess(true);
                        } else {
                            sharedInstance().setOffline();
                            callback.onSuccess(false);
                        }
                    } catch (Throwable t) {
                        sharedInstance().setOffline();
                        callback.onSuccess(false);
                    }
                }
            });
        } else {
            sharedInstance().setOffline();
            callback.onSuccess(false);
        }
    }

    public static void checkErrorResult(Activity activity, List<HashMap<String, String>> list) {
        // Only the first entry is checked: code 600 opens the login screen, and other codes or
        // entries are ignored.
        if(list != null && list.size() > 0) {
            HashMap<String, String> map = list.get(0);
            if (map.get("code") != null && Utilities.parseInt(map.get("code")) == 600) {
                sharedInstance().openLoginActivity();
            }
        }
    }

    public void LoginActivityResult(int resultCode) {
        // Only result code 5000 (Constants.LoginActivityRequestResultCode) releases the guard; any
        // other result leaves it set.
        if(resultCode == Constants.LoginActivityRequestResultCode) {
            mLoginActivityIsOpen = false;
        }
    }

    public void restart() {
        // Releases the guard so the next openLoginActivity can start the login screen again.
        mLoginActivityIsOpen = false;
    }

    public void openLoginActivity() {
        final Activity currentActivity = ((AFApplication)(AFApplication.getContext().getApplicationContext())).getCurrentActivity();
        // The guard is tested and set on the UI thread, so repeated calls start one LoginActivity
        // with request code 2. Without a current activity, a Timer retries once after 2000 ms and
        // cancels itself in run. If there is still no activity, nothing opens, and the guard stays
        // false.
        if(currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mLoginActivityIsOpen) {
                        mLoginActivityIsOpen = true;
                        Intent loginScreenIntenet = new Intent(currentActivity, LoginActivity.class);
                        currentActivity.startActivityForResult(loginScreenIntenet, 2);
                    }
                }
            });
        } else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    final Activity activity = ((AFApplication)(AFApplication.getContext().getApplicationContext())).getCurrentActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mLoginActivityIsOpen) {
                                    mLoginActivityIsOpen = true;
                                    Intent loginScreenIntenet = new Intent(activity, LoginActivity.class);
                                    activity.startActivityForResult(loginScreenIntenet, 2);
                                }
                            }
                        });
                    }
                }
            }, 2000);
        }
    }


    //*#HAS PERMISSIONS
    public void setCurrentPermissions(int permission) {
        // Expected to be one of Constants NO_PERMISSION (1), HAS_PERMISSION (2) or
        // HAS_PANALTIES_PERMISSION (3).
        mCurrentPermissions = permission;
    }

    public boolean hasTeamPermissions() {
        // A level of 2 or 3 both pass, so penalties permission also grants team permission, while
        // 1 does not.
        if(mCurrentPermissions >= Constants.HAS_PERMISSION)
            return true;
        return false;
    }

    public boolean hasPenaltiesPermissions() {
        // Exact match: only level 3 passes.
        if(mCurrentPermissions == Constants.HAS_PANALTIES_PERMISSION)
            return true;
        return false;
    }

    public boolean expirationCheck(Activity activity) {
        // Returns false for every activity, and the argument is not read.
        return false;
    }
}
