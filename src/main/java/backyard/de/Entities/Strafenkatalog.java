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
 * Die Klasse {@link Strafenkatalog} dient zur Repräsentation eines Strafenkataloges eines Teams.
 */
public class Strafenkatalog extends Entity
{
    /**
     * The constant names match the server keys one to one.
     */
    public enum StrafenkatalogAttributes
    {
        geldstrafe,
        grund,
        art,
        strafe,
        isGeldstrafe,
        Team_idTeam
    }

    /**
     * Only a new catalogue entry gets defaults, isGeldstrafe "0" and art "0". Downloaded rows keep
     * their server values.
     */
    public Strafenkatalog(HashMap<String, String> properties)
    {
        super(properties);
        mEntityName = "Strafenkatalog";

        if (properties == null) {
            setAttribute(StrafenkatalogAttributes.isGeldstrafe, "0");
            setAttribute(StrafenkatalogAttributes.art, "0");
        }
    }

    /**
     * Ziel: Gibt den Key, mithilfe des Attributs, zurück.
     * Vorgang: Eine Switchanweisung sucht den Schlüssel und gibt ggf. leeren String zurück.
     *
     * @param attribute Strafenkatalogenums wie isGeldstrafe, grund, art, geldstrafe, strafe, Team_idTeam
     * @return String, Schlüsselwert für Map
     */
    private String getKey(StrafenkatalogAttributes attribute)
    {
        // The empty string is returned only for a constant without a case. All six are covered.
        String result = "";
        switch (attribute) {
            case isGeldstrafe:
                result = "isGeldstrafe";
                break;
            case grund:
                result = "grund";
                break;
            case art:
                result = "art";
                break;
            case geldstrafe:
                result = "geldstrafe";
                break;
            case strafe:
                result = "strafe";
                break;
            case Team_idTeam:
                result = "Team_idTeam";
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
     * @param attribute Strafenkatalogenums wie isGeldstrafe, grund, art, geldstrafe, strafe, Team_idTeam
     * @return String, Inhalt des gewünschten Attributs
     */
    public String getAttribute(StrafenkatalogAttributes attribute)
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
     * @param attribute Strafenkatalogenums wie isGeldstrafe, grund, art, geldstrafe, strafe, Team_idTeam
     * @param content   String, Wert, welches zum Key passen soll.
     */
    public void setAttribute(StrafenkatalogAttributes attribute, String content)
    {
        String key = getKey(attribute);
        setAttributeByKey(key, content);
    }

    /**
     * Ziel: Diese Methode dient dazu einen neuen Strafenkatalog eines Teams anzulegen.
     * Vorgang: Nur Servereintrag, der ein Insert in die dazugehörige Datenbank mit idTeam ausführt.
     *
     * @param idTeam   String, Id des Teams
     * @param callback PublicEntityInterface Callback, wenn Insert ausgeführt wurde
     */
    public void insertEntity(String idTeam, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {
            // A club ID of 0 reports null and stops before the insert.
            callback.onInsert(null);
            return;
        }

        setAttribute(StrafenkatalogAttributes.Team_idTeam, idTeam);

        JSONObject jsonobject;
        try {
            // Any serialisation error reports null and stops before the request.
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
                // Success depends only on a non-null insert ID, which is stored before the
                // callback.
                if (insertID != null) {
                    setEntityID(insertID);
                    callback.onInsert(Strafenkatalog.this);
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
     * Ziel: Diese Methode dient dazu alle Strafenkataloge eines Teams zu erhalten.
     * Vorgang: Holt alle Strafenkataloge eines Teams.
     *
     * @param idTeam   String, Id des Teams
     * @param callback PublicEntityInterface Callback, wenn Daten heruntergeladen wurden
     */
    public static void getEntities(String idTeam, final PublicEntityInterface callback)
    {
        int clubId = AccountManager.sharedInstance().clubId();
        if (clubId == 0) {
            // A club ID of 0 reports null and stops before the download.
            callback.onGet(null);
            return;
        }

        HashMap<String, String> valuesMap = new HashMap<>();

        JSONArray jsonarray1;
        JSONArray jsonarray2;
        JSONArray jsonarray3;
        try {
            List<String> content1 = new ArrayList<>();
            content1.add("Team_idTeam");
            jsonarray1 = (JSONArray) JSONHelper.toJSON(content1);

            List<String> content2 = new ArrayList<>();
            content2.add(idTeam);
            jsonarray2 = (JSONArray) JSONHelper.toJSON(content2);

            List<String> content3 = new ArrayList<>();
            content3.add("=");
            jsonarray3 = (JSONArray) JSONHelper.toJSON(content3);
        } catch (Throwable t) {
            callback.onGet(null);
            return;
        }

        valuesMap.put("command", "get");
        valuesMap.put("table", "Strafenkatalog");
        valuesMap.put("data1", jsonarray1.toString());
        valuesMap.put("data2", jsonarray2.toString());
        valuesMap.put("data3", jsonarray3.toString());
        valuesMap.put("Team_idTeam", idTeam);

        valuesMap.put("userID", AccountManager.sharedInstance().getUserIdString());

        RequestParams params = new RequestParams(valuesMap);
        startDownload(params, new EntityInterface()
        {
            @Override
            public void onDownloadFinished(Boolean succeeded, List<HashMap<String, String>> downloadedEntities)
            {
                // A null list reports null; an empty list gives an empty result.
                if (downloadedEntities != null) {
                    List<Entity> result = new ArrayList<>();
                    for (HashMap<String, String> hash : downloadedEntities) {
                        Strafenkatalog obj = new Strafenkatalog(hash);
                        result.add(obj);
                    }
                    callback.onGet(result);
                } else {
                    callback.onGet(null);
                }
            }

            @Override
            public void onInsertArrFinished(Boolean succeeded, List<String> attendedEntities) {}

            @Override
            public void onInsertFinished(Boolean succeeded, String insertID) {}
        });
    }
}
