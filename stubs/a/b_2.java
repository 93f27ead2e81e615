/*
 * Stand-in: the JSON library of stubs/json/Json.java under its shortened names; b_2 is JsonArray.
 */
package a;

import json.JsonArray;

public class b_2 extends JsonArray {

    /**
     * The object at index.
     */
    public e_2 a(int index) {
        return (e_2) get(index);
    }

    /**
     * toJsonString.
     */
    public String a() {
        return toJsonString();
    }
}
