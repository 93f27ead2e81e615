/*
 * Runs JsonPath.main with System.out sent to a UTF-8 buffer, puts the real stream back in finally
 * even if main throws, and expects 2 as the only output once trimmed.
 */
package com.renletro.foundation.jsonpath;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class JsonPathTest {

    @Test
    public void mainCountsTheSampleArray() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            JsonPath.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("2", buf.toString("UTF-8").trim());
    }
}
