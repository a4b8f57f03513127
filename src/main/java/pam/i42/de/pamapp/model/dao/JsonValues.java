package pam.i42.de.pamapp.model.dao;

import org.json.JSONObject;

/**
 * Tolerant readers for the backend's JSON, where a value may come as a string, a number or null.
 */
final class JsonValues {

    private JsonValues() {
    }

    /**
     * The text as it arrives (HTML-escaped); null or missing gives "".
     */
    static String text(JSONObject json, String name) {
        return json.isNull(name) ? "" : json.optString(name, "");
    }

    /**
     * A number or numeric string; null, missing or not a number gives 0.
     */
    static int integer(JSONObject json, String name) {
        return json.optInt(name, 0);
    }

    /**
     * A number or numeric string; null, missing or not a number gives 0.0.
     */
    static double decimal(JSONObject json, String name) {
        double value = json.optDouble(name, 0.0);
        return Double.isNaN(value) ? 0.0 : value;
    }
}
