package pam.i42.de.pamapp.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserHelper {

    public static JSONArray getEntitesJSONArrayFromString(String content) throws JSONException {
        return new JSONArray(content);
    }

    public static List<JSONObject> getObjectsFromArray(JSONArray jsonArray) throws JSONException {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            objects.add(jsonArray.getJSONObject(i));
        }
        return objects;
    }
}
