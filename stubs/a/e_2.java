/*
 * Stand-in: the JSON library of stubs/json/Json.java under its shortened names; e_2 is JsonObject.
 */
package a;

import json.JsonObject;

public class e_2 extends JsonObject {

    /**
     * put.
     */
    public e_2 a(String key, Object value) {
        put(key, value);
        return this;
    }

    /**
     * getInteger.
     */
    public Integer e(String key) {
        return getInteger(key);
    }

    /**
     * getInteger, 0 when absent.
     */
    public int f(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    /**
     * getString.
     */
    public String g(String key) {
        return getString(key);
    }
}
