/*
 * Loads INI text into IniFile and checks section names, key lists and values, and that lookups
 * follow the case flag passed to the constructor.
 */
package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class IniFileTest {

    @Test
    public void readsSectionsIgnoringCaseAndComments() throws Exception {
        IniFile ini = new IniFile(false);
        // A key before any section, lines starting with ; or #, a line with no =, and a blank line
        // are all left out. Whitespace around keys and values is trimmed, and a value is split
        // only at its first =, so NAME keeps a=b.
        ini.load(new ByteArrayInputStream(("skipped = 1\n; comment\n[Manage]\n SERVER = 127.0.0.1 \n# PORT = 1\nPORT=6101\n"
                + "no separator\n\n[SERVICE]\nTCP_TIMEOUT = 5000\nNAME = a=b\n").getBytes(StandardCharsets.UTF_8)));
        // With false, section names are stored in lower case and listed in file order.
        assertEquals(Arrays.asList("manage", "service"), ini.listSections());
        assertEquals("127.0.0.1", ini.getValue("MANAGE", "server", null));
        assertEquals("6101", ini.getValue("manage", "PORT", null));
        // Only the two real keys are listed, in lower case: the #-commented PORT and the
        // no-separator line add none.
        assertEquals(Arrays.asList("server", "port"), ini.getKeys("MANAGE"));
        assertEquals("a=b", ini.getValue("SERVICE", "NAME", null));
        // getValue returns the default both for a missing key and for a missing section, whereas
        // getKeys on a missing section throws MissingSectionException.
        assertEquals("x", ini.getValue("SERVICE", "PORT", "x"));
        assertEquals("x", ini.getValue("OTHER", "PORT", "x"));
        try {
            ini.getKeys("OTHER");
            fail();
        } catch (MissingSectionException expected) {
        }
    }

    @Test
    public void caseSensitiveKeepsSectionAndKeyCase() throws Exception {
        // With true, names keep their case, so lookups in any other case fall back to the default.
        IniFile ini = new IniFile(true);
        ini.load(new ByteArrayInputStream("[Manage]\nPort=6101\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("Manage"), ini.listSections());
        assertEquals("6101", ini.getValue("Manage", "Port", null));
        assertEquals("x", ini.getValue("Manage", "PORT", "x"));
        assertEquals("x", ini.getValue("MANAGE", "Port", "x"));
    }
}
