/*
 * Small org.json helpers used by the history code to copy keys between objects, test for
 * emptiness, pick a subset of keys and measure encoded size.
 */
package cn.jiguang.wakesdk.history;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

   /**
    * Copies every key of from into to, overwriting existing values. Returns false for an empty
    * source, or if a put fails midway, in which case earlier keys stay copied.
    */
   public static boolean mergeJson(JSONObject to, JSONObject from) {
        if (from == null || from.length() == 0) {
            return false;
        }

        Iterator<String> keys = from.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException ignored) {
            return false;
        }
        return true;
    }

    public static boolean isEmptyJson(JSONObject object) {
        return (object == null || object.length() == 0);
    }

    public static JSONObject pickKeys(JSONObject object, Set<String> keysToPick) {
        JSONObject result = new JSONObject();
        if (keysToPick == null) {
            return result;
        }
        if (keysToPick.isEmpty()) {
            return result;
        }

        for (String key : keysToPick) {
            try {
                // A key absent from object gives null from opt, and putting null removes the key,
                // so the result holds only keys that are actually present.
                Object value = object.opt(key);
                result.put(key, value);
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    /**
     * Returns the UTF-8 byte length of the serialized object, or 0 for null.
     */
    public static int byteSize(JSONObject object) {
        if (object != null) {
            try {
                return object.toString().getBytes("utf-8").length;
            } catch (UnsupportedEncodingException ignored) {

            }
        }
        return 0;
    }

}
