package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Die Klasse {@link Strafen} dient zur Repräsentation der Strafen
 * welche einem VirtualPlayer zugeordnet werden.
 */
public class Strafen extends Entity
{
    /**
     * The constant names match the server keys exactly, and getKey returns them one to one.
     */
    public enum StrafenAttributes
    {
        geldstrafe,
        shareLevel,
        Matches_idMatches,
        Trainings_idTrainings,
        bei_was,
        Season_idSeason,
        erledigt,
        strafe,
        verstossart,
        isGeldstrafe,
        wann,
        VirtualPlayer_idVirtualPlayer
    }

    /**
     * A null property map means a new penalty. The defaults below are only filled in for that
     * case, never for downloaded rows.
     */
    public Strafen(HashMap<String, String> properties)
    {
        super(properties);
        mEntityName = "Strafen";

        if (properties == null) {
            // The creation time is in seconds since the epoch, e.g. 1700000000123 ms becomes
            // "1700000000". getEntities sorts by this value.
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();

            setAttribute(StrafenAttributes.wann, ts);
            setAttribute(StrafenAttributes.geldstrafe, "0");
            setAttribute(StrafenAttributes.bei_was, "0");
            setAttribute(StrafenAttributes.erledigt, "0");
            setAttribute(StrafenAttributes.strafe, "");
            setAttribute(StrafenAttributes.verstossart, "");
            // A new penalty starts flagged as a fine with amount "0", not settled, and with empty
            // text fields.
            setAttribute(StrafenAttributes.isGeldstrafe, "1");
        }
    }

    /**
     * Ziel: Gibt den Key, mithilfe des Attributs, zurück.
     * Vorgang: Eine Switchanweisung sucht den Schlüssel und gibt ggf. leeren String zurück.
     *
     * @param attribute Strafenenums wie isGeldstrafe, Season_idSeason, erledigt, wann, bei_was, geldstrafe, strafe, verstossart, shareLevel, VirtualPlayer_idVirtualPlayer, Trainings_idTrainings, Matches_idMatches
     * @return String, Schlüsselwert für Map
     */
    private String getKey(StrafenAttributes attribute)
    {
        // The empty string is returned only if a constant has no case. All current constants are
        // covered.
        String result = "";
        switch (attribute) {
            case isGeldstrafe:
                result = "isGeldstrafe";
                break;
            case Season_idSeason:
                result = "Season_idSeason";
                break;
            case erledigt:
                result = "erledigt";
                break;
            case wann:
                result = "wann";
                break;
            case bei_was:
                result = "bei_was";
                break;
            case geldstrafe:
                result = "geldstrafe";
                break;
            case strafe:
                result = "strafe";
                break;
            case verstossart:
                result = "verstossart";
                break;
            case shareLevel:
                result = "shareLevel";
                break;
            case VirtualPlayer_idVirtualPlayer:
                result = "VirtualPlayer_idVirtualPlayer";
                break;
            case Trainings_idTrainings:
                result = "Trainings_idTrainings";
                break;
            case Matches_idMatches:
                result = "Matches_idMatches";
                break;
        }

        return result;
    }

    /**
     * Ziel: Gibt den eigentlichen Inhalt zurück.
     * Vorgang: Es wird der Key benötigt, dafür gibt es eine separate Methode.
     * Verwendung wird als Entwickler: Aufgrund der Verwendung von Enum wird mit diesem getter immer das Autocomplete benutzt und es fällt einem leicht alle
     * Möglichen Attribute durchzugehen.
     *
     * @param attribute Strafenenums wie isGeldstrafe, Season_idSeason, erledigt, wann, bei_was, geldstrafe, strafe, verstossart, shareLevel, VirtualPlayer_idVirtualPlayer, Trainings_idTrainings, Matches_idMatches
     * @return String, Inhalt des gewünschten Attributs
     */
    public String getAttribute(StrafenAttributes attribute)
    {
        String key = getKey(attribute);
        return getAttributeByKey(key);
    }

    /**
     * Ziel: Es soll der Inhalt für ein Attribut gesetzt werden können.
     * Vorgang: Es wird der Schlüssel benötigt, dafür gibt es eine separate Methode.
     * Daraufhin wird einfach die Methode der Elternklasse aufgerufen.
     * Verwendung wird als Entwickler: Aufgrund der Verwendung von Enum wird mit diesem getter immer das Autocomplete benutzt und es fällt einem leicht alle
     * Möglichen Attribute durchzugehen.
     *
     * @param attribute Strafenenums wie isGeldstrafe, Season_idSeason, erledigt, wann, bei_was, geldstrafe, strafe, verstossart, shareLevel, VirtualPlayer_idVirtualPlayer, Trainings_idTrainings, Matches_idMatches
     * @param content   String, Wert, welches zum Key passen soll.
     */
    public void setAttribute(StrafenAttributes attribute, String content)
    {
        String key = getKey(attribute);
        setAttributeByKey(key, content);
    }

    /**
     * Ziel: Diese Methode dient dazu eine neue Strafe zu erstellen
     * Vorgang: Die Strafe wird in der Datenbank neu erstellt.
     * Parameter idTeam & idSeason erklären auf welche Mannschaft die Strafe bezogen ist.
     *
     * @param idTeam   String, Id des Teams
     * @param idSeason String, Id der Saison
     * @param callback PublicEntityInterface Callback, wenn Insert ausgeführt wurde
     */
    public void insertEntity(String idTeam, String idSeason, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        // A club ID of 0 reports null to the callback and the insert does not continue.
        if (clubId == 0) {
            callback.onInsert(null);
            return;
        }

        // The season ID is set in the map before it is serialised into "data".
        setAttribute(StrafenAttributes.Season_idSeason, idSeason);

        JSONObject jsonobject;
        try {
            jsonobject = (JSONObject) JSONHelper.toJSON(mEntityMap);
        }
        catch (Throwable t) {
            callback.onInsert(null);
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("command", "new");
        valuesMap.put("table", mEntityName);
        valuesMap.put("data", jsonobject.toString());
        valuesMap.put("Club_idClub", Integer.toString(clubId));
        valuesMap.put("Team_idTeam", idTeam);
        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);
        startInsert(params, new EntityInterface()
        {
            @Override
            public void onInsertFinished(Boolean succeeded, String insertID)
            {
                // The insert ID alone decides success. On success the ID is stored before the
                // callback receives this object.
                if (insertID != null) {
                    setEntityID(insertID);
                    callback.onInsert(Strafen.this);
                } else {
                    callback.onInsert(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean succeeded, List<String> attendedEntities) {}

            @Override
            public void onDownloadFinished(Boolean succeeded, List<HashMap<String, String>> downloadedEntities) {}
        });
    }

    /**
     * Ziel: Diese Methode dient dazu alle Strafen zu erhalten, nach einer Prüfung ob Trainer oder Spieler angemeldet ist.
     * Vorgang: Es wird geprüft ob Trainer (bzw. Nutzer mit Strafenrechten) unterwegs ist, oder der Spieler selbst. Bei Trainer wird nach idSeason gesucht, bei Spieler nach idSeason und idVirtualPlayer.
     *
     * @param idTeam   String, Id des Teams
     * @param idSeason String, Id der Saison
     * @param callback PublicEntityInterface Callback, wenn Daten heruntergeladen wurden
     */
    public static void getEntities(String idTeam, String idSeason, String erledigt, String idVirtualPlayer, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {
            callback.onGet(null);
            return;
        }
        HashMap<String, String> valuesMap = new HashMap<>();

        JSONArray jsonArray1;
        JSONArray jsonArray2;
        JSONArray jsonArray3;
        try {
            // The three lists must stay the same length and in the same order, because the server
            // pairs column, value and operator by index. Every branch below therefore adds to all
            // three.
            List<String> content1 = new ArrayList<>();
            content1.add("Season_idSeason");
            // When erledigt is null the settled state is not filtered, so both settled and open
            // penalties are returned.
            if (erledigt != null) {
                content1.add("erledigt");
            }
            // Example: a trainer with erledigt "0" and no player gives [Season_idSeason, erledigt]
            // and [idSeason, "0"] with [=, =].
            if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
                if (idVirtualPlayer != null) {
                    content1.add("VirtualPlayer_idVirtualPlayer");
                }
            }
            else {
                content1.add("VirtualPlayer_idVirtualPlayer");
            }
            jsonArray1 = (JSONArray) JSONHelper.toJSON(content1);

            List<String> content2 = new ArrayList<>();
            content2.add(idSeason);
            if (erledigt != null) {
                content2.add(erledigt);
            }
            if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
                if (idVirtualPlayer != null) {
                    content2.add(idVirtualPlayer);
                }
            }
            else {
                // Regular users are limited to their own virtual player, whatever the caller
                // passes.
                content2.add(AccountManager.sharedInstance().getIdVirtualPlayer());
            }
            jsonArray2 = (JSONArray) JSONHelper.toJSON(content2);

            List<String> content3 = new ArrayList<>();
            content3.add("=");
            if (erledigt != null) {
                content3.add("=");
            }
            if (AccountManager.sharedInstance().isTrainer() || AccountManager.sharedInstance().hasPenaltiesPermissions()) {
                if (idVirtualPlayer != null) {
                    content3.add("=");
                }
            }
            else {
                content3.add("=");
            }
            jsonArray3 = (JSONArray) JSONHelper.toJSON(content3);

        } catch (Throwable t) {
            callback.onGet(null);
            return;
        }

        valuesMap.put("command", "get");
        valuesMap.put("table", "Strafen");
        valuesMap.put("data1", jsonArray1.toString());
        valuesMap.put("data2", jsonArray2.toString());
        valuesMap.put("data3", jsonArray3.toString());
        // Only the first 50 penalties are requested, sorted by creation time with the oldest
        // first. Any beyond that are not fetched.
        valuesMap.put("limit", "50");
        valuesMap.put("offset", "0");
        valuesMap.put("order_by", "wann");
        valuesMap.put("order", "asc");
        valuesMap.put("Team_idTeam", idTeam);

        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);
        startDownload(params, new EntityInterface()
        {
            @Override
            public void onDownloadFinished(Boolean succeeded, List<HashMap<String, String>> downloadedEntities)
            {
                // A null list reports null; an empty list reports an empty result.
                if (downloadedEntities != null) {
                    List<Entity> result = new ArrayList<>();
                    for (HashMap<String, String> hash : downloadedEntities) {
                        Strafen obj = new Strafen(hash);
                        result.add(obj);
                    }
                    callback.onGet(result);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean succeeded, List<String> insertedEntities) {}

            @Override
            public void onInsertFinished(Boolean succeeded, String insertID) {}
        });
    }
}
