/*
 * Checks StringHashMap's case rules: with case folding on, lookups match any case while entries
 * keep the key as it was put. The tests also cover exact-case mode, putAll, non-string keys, and a
 * clone whose changes stay out of the original.
 */
package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class StringHashMapTest {

    @Test
    public void lookupIgnoresCaseAndKeepsTheOriginalKey() {
        // true turns on case-insensitive lookup, as the assertions below rely on.
        StringHashMap map = new StringHashMap(true);
        map.put("aDad", "A");
        assertTrue(map.containsKey("ADAd"));
        assertEquals("A", map.get("adad"));
        // Iteration yields the key in the case it was put in, not a folded form.
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        assertEquals("aDad", entry.getKey());
    }

    @Test
    public void caseRules() {
        // With false, only the exact spelling finds the entry.
        StringHashMap exact = new StringHashMap(false);
        exact.put("Key", "v");
        assertNull(exact.get("KEY"));
        assertFalse(exact.containsKey("key"));
        assertEquals("v", exact.get("Key"));

        // putAll registers its keys for case-insensitive lookup; its null key is not kept
        Map other = new HashMap();
        other.put("Name", "n");
        other.put(null, "x");
        // The no-argument constructor folds case, since NAME finds the entry stored as Name after
        // putAll.
        StringHashMap map = new StringHashMap();
        map.putAll(other);
        assertEquals("n", map.get("NAME"));
        assertNull(map.get("unknown"));
        assertFalse(map.containsKey("unknown"));
        // A key that is not a String is never found.
        assertFalse(map.containsKey(Integer.valueOf(1)));
    }

    @Test
    public void cloneKeepsTheOriginalsLookups() {
        StringHashMap map = new StringHashMap(true);
        map.put("aDad", "A");
        // Putting ADAD in the copy replaces its value under the same folded key. The original
        // still returns A, and still finds ADAD by case folding.
        StringHashMap copy = (StringHashMap) map.clone();
        copy.put("ADAD", "B");
        assertEquals("A", map.get("adad"));
        assertTrue(map.containsKey("ADAD"));
        assertEquals("B", copy.get("adad"));
    }
}
