/*
 * Stand-in: part of the JSON library described in Json.java.
 */
package json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array.
 */
public class JsonArray extends Json {

    private final List<Object> list = new ArrayList<Object>();

    public JsonArray() {
    }

    public int size() {
        return list.size();
    }

    public Object get(int index) {
        return list.get(index);
    }

    public boolean add(Object value) {
        return list.add(value);
    }

    @Override
    public String toJsonString() {
        StringBuilder out = new StringBuilder("[");
        for (Object value : list) {
            if (out.length() > 1) {
                out.append(',');
            }
            write(out, value);
        }
        return out.append(']').toString();
    }
}
