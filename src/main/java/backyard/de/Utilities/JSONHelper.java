package backyard.de.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json and java.util: maps and lists become JSONObject/JSONArray for the
 * request parameters, and server replies become HashMap/ArrayList. Nested objects and arrays are
 * converted all the way down. Scalars keep the type org.json gives them (a JSON integer stays an
 * Integer, which callers cast to int for "code"); JSON null becomes null.
 *
 * The results are raw, so that callers can assign them to the typed map or list they expect.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSONHelper {

    /**
     * A Map gives a JSONObject, a Collection a JSONArray, anything else is returned as it is.
     * Callers cast the result and put its toString() into the request.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else if (object instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object value : (Collection) object) {
                json.put(toJSON(value));
            }
            return json;
        } else {
            return object;
        }
    }

    /**
     * The JSON array text of a list of rows, e.g. for the "data" field of newArr.
     */
    public static String listmap_to_json_string(List<HashMap<String, String>> list) {
        JSONArray json = new JSONArray();
        for (HashMap<String, String> map : list) {
            json.put(new JSONObject(map));
        }
        return json.toString();
    }

    /**
     * The object under key (e.g. "success" or "error_php") as a HashMap. Throws if the key is
     * missing or holds no object.
     */
    public static HashMap getMap(JSONObject object, String key) throws JSONException {
        return toMap(object.getJSONObject(key));
    }

    public static HashMap toHashpMap(JSONObject object) throws JSONException {
        return toMap(object);
    }

    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }
}
