/*
 * Holds one match as a string map of attributes and writes it back to the server. getKey turns
 * each MatchesAttributes constant into its key, and getAttribute and setAttribute read and write
 * the inherited map through that key. save turns the whole map into JSON and sends an "update"
 * request for the table named in mEntityName, but only for a trainer with a nonzero club id.
 * updateScores reads heimspiel and both scores, adds one goal, calls save, and then copies the map
 * onto the matching Matches object in AccountManager's season list, so that copy holds the new
 * values.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Matches extends Entity {

    /**
     * Related records kept with the match. They start empty, and nothing in this class fills or
     * reads them.
     */
    public List<MatchFormations> mMatchFormationsList = new ArrayList<>();
    public List<MatchAction> mMatchActionList = new ArrayList<>();
    public List<MatchExchange> mMatchExchangeList = new ArrayList<>();
    public List<MatchNotes> mMatchNotesList = new ArrayList<>();
    public List<TeilnahmeMatches> mTeilnahmeMatchesList = new ArrayList<>();
    /**
     * The constructor does not set this, so it is null until a caller assigns it. updateScores
     * finds the season through the Season_idSeason attribute, not through this field.
     */
    public Season mSeason;

    public Matches(HashMap<String, String> map) {
        super(map);
        // save sends this value as the "table" entry of its update request.
        this.mEntityName = "Matches";
    }

    /**
     * Each constant's name is also its map key, and getKey returns that same string for each one.
     */
    public enum MatchesAttributes {
        art,
        anzahlFeldspieler,
        gastscore,
        heimscore,
        gegner,
        heimspiel,
        zuschauer,
        spielzeit,
        kampflos,
        notiz,
        ort,
        schiedsrichter,
        spielbeginn,
        treffpunkt,
        spieltag,
        verhalten_abwehr,
        verhalten_mittelfeld,
        verhalten_sturm,
        verhalten_standards,
        vorbereitung,
        spiel_ziel,
        Season_idSeason,
        bestPlayer,
        shareLevel,
        disableFormation
    }

    /**
     * Every current constant has its own case, which returns its exact name. A constant added
     * without a case gets "" as its key, so each new attribute also needs a case here. A null
     * attribute throws NullPointerException at the switch.
     */
    private String getKey(MatchesAttributes attribute) {
        String key = "";
        switch (attribute) {
            case shareLevel:
                key = "shareLevel";
                break;

            case disableFormation:
                key = "disableFormation";
                break;

            case bestPlayer:
                key = "bestPlayer";
                break;

            case Season_idSeason:
                key = "Season_idSeason";
                break;

            case spiel_ziel:
                key = "spiel_ziel";
                break;

            case vorbereitung:
                key = "vorbereitung";
                break;

            case art:
                key = "art";
                break;

            case anzahlFeldspieler:
                key = "anzahlFeldspieler";
                break;

            case gastscore:
                key = "gastscore";
                break;

            case heimscore:
                key = "heimscore";
                break;

            case gegner:
                key = "gegner";
                break;

            case heimspiel:
                key = "heimspiel";
                break;

            case zuschauer:
                key = "zuschauer";
                break;

            case spielzeit:
                key = "spielzeit";
                break;

            case kampflos:
                key = "kampflos";
                break;

            case notiz:
                key = "notiz";
                break;

            case ort:
                key = "ort";
                break;

            case schiedsrichter:
                key = "schiedsrichter";
                break;

            case spielbeginn:
                key = "spielbeginn";
                break;

            case spieltag:
                key = "spieltag";
                break;

            case treffpunkt:
                key = "treffpunkt";
                break;

            case verhalten_abwehr:
                key = "verhalten_abwehr";
                break;

            case verhalten_mittelfeld:
                key = "verhalten_mittelfeld";
                break;

            case verhalten_sturm:
                key = "verhalten_sturm";
                break;

            case verhalten_standards:
                key = "verhalten_standards";
                break;
        }

        return key;
    }

    /**
     * Goes through getKey, so reading heimscore is the same as calling
     * getAttributeByKey("heimscore").
     */
    public String getAttribute(MatchesAttributes attribute) {
        String key = this.getKey(attribute);
        return this.getAttributeByKey(key);
    }

    /**
     * Changes only the in-memory map. Nothing reaches the server until save is called.
     */
    public void setAttribute(MatchesAttributes attribute, String value) {
        String key = this.getKey(attribute);
        this.setAttributeByKey(key, value);
    }

    //method to save changes to server
    @Override
    public void save() {
        // A non-trainer returns here silently, with no request and no error. Values set with
        // setAttribute stay in memory only.
        if (!AccountManager.sharedInstance().isTrainer()) {
            return;
        }

        int clubID = AccountManager.sharedInstance().clubId();
        // A club id of 0 counts as no club, so nothing is sent.
        if (clubID == 0) {
            return;
        }

        JSONObject en;
        try {
            // The whole map is sent, not only the fields that changed. If the conversion throws,
            // save gives up silently.
            en = (JSONObject) JSONHelper.toJSON(mEntityMap);
        } catch (Throwable t) {
            return;
        }

        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("command", "update");
        kv.put("table", this.mEntityName);
        kv.put("data", en.toString());
        kv.put("Club_idClub", Integer.toString(clubID));
        // id tells the server which row to update. The club, team and user ids go along with it.
        kv.put("id", this.getEntityID());
        kv.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
        kv.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(kv);
        this.startUpdate(params);
    }

    /**
     * Counts one goal for the opponent when score is 1 and win (the action's isGegner) is 1, or for
     * the team when score is 1 and win is 0. Which stored column that is depends on heimspiel. With
     * heimspiel 1, win 1 raises gastscore and win 0 raises heimscore. An own goal (7) counts for the
     * other side. Any other score value changes no goal count.
     */
    public void updateScores(int score, int win) {
        // All three values are parsed from the stored strings on each call, so the result depends
        // on what the map holds at that moment.
        int iHeimspiel = Utilities.parseInt(getAttribute(MatchesAttributes.heimspiel));
        int iHeimscore = Utilities.parseInt(getAttribute(MatchesAttributes.heimscore));
        int iGastscoroe = Utilities.parseInt(getAttribute(MatchesAttributes.gastscore));

        // An own goal is a goal for the other side.
        if (score == 7) {
            score = 1;
            win = 1 - win;
        }

        if (win == 1) {
            if (score == 1) {
                if (iHeimspiel == 1) {
                    int goalCount = iGastscoroe;
                    // A negative stored score counts as no goals yet. The first goal therefore
                    // sets it to 1 instead of adding to it, so -1 becomes 1, not 0.
                    if (goalCount < 0) {
                        iGastscoroe = 1;
                    } else {
                        iGastscoroe++;
                    }
                    this.setAttribute(MatchesAttributes.gastscore, Integer.toString(iGastscoroe));
                } else {
                    if (iHeimscore < 0) {
                        iHeimscore = 1;
                    } else {
                        iHeimscore++;
                    }
                    this.setAttribute(MatchesAttributes.heimscore, Integer.toString(iHeimscore));
                }
            }
        } else {
            if (score == 1) {
                if (iHeimspiel == 1) {
                    int goalCount = iHeimscore;
                    if (goalCount < 0) {
                        iHeimscore = 1;
                    } else {
                        iHeimscore++;
                    }
                    this.setAttribute(MatchesAttributes.heimscore, Integer.toString(iHeimscore));
                } else {
                    int goalCount = iGastscoroe;
                    if (goalCount < 0) {
                        iGastscoroe = 1;
                    } else {
                        iGastscoroe++;
                    }
                    this.setAttribute(MatchesAttributes.gastscore, Integer.toString(iGastscoroe));
                }
            }
        }

        //goal count mit 0 starten für die statistik
        if (iGastscoroe >= 0 && iHeimscore < 0) {
            this.setAttribute(MatchesAttributes.heimscore, Integer.toString(0));
        } else if (iHeimscore >= 0 && iGastscoroe < 0) {
            this.setAttribute(MatchesAttributes.gastscore, Integer.toString(0));
        }

        // save returns early for a non-trainer, but the map still keeps the new scores and the
        // cached copy below is still updated.
        this.save();

        //update the matches array in account manager
        for (Season s : AccountManager.sharedInstance().mTeamObject.mSeasonList) {
            // Finds the season by this match's Season_idSeason, then finds the match in that
            // season by entity id. Each break stops at the first hit, and if nothing matches the
            // cache stays as it is.
            if (s.getEntityIDInt() == Utilities.parseInt(this.getAttribute(MatchesAttributes.Season_idSeason))) {
                for (Matches m : s.mMatchesList) {
                    if (m.getEntityIDInt() == this.getEntityIDInt()) {
                        m.setEntity(this.getmEntityMap());
                        break;
                    }
                }
                break;
            }
        }

    }
}
