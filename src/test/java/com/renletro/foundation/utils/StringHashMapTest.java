package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import java.util.Map;
import org.junit.Test;

public class StringHashMapTest {

    @Test
    public void lookupIgnoresCaseAndKeepsTheOriginalKey() {
        StringHashMap map = new StringHashMap(true);
        map.put("aDad", "A");
        assertTrue(map.containsKey("ADAd"));
        assertEquals("A", map.get("adad"));
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        assertEquals("aDad", entry.getKey());
    }
}
