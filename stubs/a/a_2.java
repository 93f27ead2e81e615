/*
 * Stand-in: the JSON library of stubs/json/Json.java under its shortened names; a_2 is Json.
 */
package a;

import json.Json;

public abstract class a_2 extends Json {

    a_2() {
    }

    /**
     * Json.parseArray.
     */
    public static b_2 c(String text) {
        return (b_2) Json.parseArray(text);
    }
}
