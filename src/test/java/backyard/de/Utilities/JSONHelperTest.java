/*
 * Checks JSONHelper both ways: maps and lists turned into JSON survive being written out and
 * parsed back, and a nested server reply becomes maps and lists.
 */
package backyard.de.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONHelperTest {

    @Test
    public void requestShapesSurviveARoundTrip() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("name", "FC Test");
        data.put("ort", "Teststadt");
        // The map is converted, written to text, parsed again and converted back; it must equal
        // the original.
        assertEquals(data, JSONHelper.toMap(new JSONObject(((JSONObject) JSONHelper.toJSON(data)).toString())));

        List<String> columns = Arrays.asList("Season_idSeason", "datum");
        assertEquals(columns, JSONHelper.toList(new JSONArray(((JSONArray) JSONHelper.toJSON(columns)).toString())));
    }

    @Test
    public void repliesBecomeNestedMapsAndLists() throws Exception {
        JSONObject reply = new JSONObject("{\"success\":{\"code\":100,\"foto\":null,"
                + "\"content\":[{\"idTeam\":\"3\",\"Season\":[{\"idSeason\":\"5\"}]}]}}");
        Map<String, Object> success = JSONHelper.getMap(reply, "success");
        // The number 100 comes back as an Integer, which the cast unboxes.
        assertEquals(100, (int) success.get("code"));
        // The JSON null of foto reads as null from the map.
        assertNull(success.get("foto"));
        // Arrays become Lists and objects become Maps at every depth, down to the season inside
        // the team.
        Map team = (Map) ((List) success.get("content")).get(0);
        assertEquals("3", team.get("idTeam"));
        assertEquals("5", ((Map) ((List) team.get("Season")).get(0)).get("idSeason"));
    }
}
