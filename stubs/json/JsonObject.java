/*
 * Stand-in: part of the JSON library described in Json.java.
 */
package json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; keys keep their insertion order.
 */
public class JsonObject extends Json {

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JsonObject() {
    }

    /**
     * @return the value, or null when the key is absent
     */
    public Object get(String key) {
        return map.get(key);
    }

    public JsonObject put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public JsonObject getJsonObject(String key) {
        return (JsonObject) map.get(key);
    }

    /**
     * @return the number as an Integer, a numeric string parsed, or null when the key is absent
     */
    public Integer getInteger(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toJsonString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            write(out, entry.getKey());
            out.append(':');
            write(out, entry.getValue());
        }
        return out.append('}').toString();
    }
}
