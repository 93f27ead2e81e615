/*
 * Flattens a servlet-style parameter map into a new HashMap for use as query parameters; the input
 * map is left unchanged.
 */
package com.renletro.foundation.dbutil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Query parameters from a request's parameter map.
 */
public final class ParamHelper {

    private ParamHelper() {
    }

    /**
     * A copy in which a String[] of one value becomes that String; other values stay as they are.
     */
    public static Map convert(Map parameters) {
        Map result = new HashMap();
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            // Arrays with zero or several values stay arrays. For example, {"a","b"} is kept as it
            // is while {"a"} becomes "a".
            if (v instanceof String[] && ((String[]) v).length == 1) {
                v = ((String[]) v)[0];
            }
            result.put(e.getKey(), v);
        }
        return result;
    }
}
