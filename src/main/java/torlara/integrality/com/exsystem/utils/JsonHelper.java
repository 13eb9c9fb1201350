package torlara.integrality.com.exsystem.utils;

import org.json.JSONObject;

public class JsonHelper {
    /**
     * Like JSONObject.optString, but an absent or JSON-null value gives "" instead of "null".
     */
    public static String optString(JSONObject obj, String key) {
        if (obj.isNull(key)) {
            return "";
        }
        return obj.optString(key);
    }
}
