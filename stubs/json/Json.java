/*
 * Stand-in for the JSON library that the code imports as json.Json / JsonObject / JsonArray and,
 * under shortened names, as a.a_2 / a.b_2 / a.e_2 (the same library: ReaderManager casts a value
 * of a JsonPacket to a.b_2). One implementation serves both sets of names: every object or array
 * that is parsed is an a.e_2 / a.b_2, which are a JsonObject / JsonArray. The parsing is done by
 * org.json (org.json:json from Maven Central; under Robolectric android-all's org.json), through
 * the API both have; only the members the code calls are here.
 */
package json;

import a.b_2;
import a.e_2;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object or array, and the parse and write entry points.
 */
public abstract class Json {

    protected Json() {
    }

    /**
     * @return the compact JSON text
     */
    public abstract String toJsonString();

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * @return a JsonObject, a JsonArray, or the string, number, boolean or null the text holds
     * @throws IllegalArgumentException when the text is not JSON
     */
    public static Object parse(String text) {
        try {
            return wrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @throws IllegalArgumentException when the text is not a JSON object
     */
    public static JsonObject parseObject(String text) {
        try {
            return (JsonObject) wrap(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @throws IllegalArgumentException when the text is not a JSON array
     */
    public static JsonArray parseArray(String text) {
        try {
            return (JsonArray) wrap(new JSONArray(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String stringify(Json json) {
        return json == null ? "null" : json.toJsonString();
    }

    private static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            e_2 object = new e_2();
            for (Iterator<String> keys = source.keys(); keys.hasNext();) {
                String key = keys.next();
                object.put(key, wrap(source.opt(key)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            b_2 array = new b_2();
            for (int i = 0; i < source.length(); i++) {
                array.add(wrap(source.opt(i)));
            }
            return array;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static void write(StringBuilder out, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Json) {
            out.append(((Json) value).toJsonString());
        } else if (value instanceof Map) {
            // such as ReaderParams' extras sent as BUSINESS_DATA
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            out.append(object.toJsonString());
        } else {
            out.append(JSONObject.quote(value.toString()));
        }
    }
}
