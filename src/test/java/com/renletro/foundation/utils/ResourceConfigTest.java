/*
 * Loads properties files through ResourceConfig.getInstance and checks how the @file, @res and
 * @url lines merge other sources into the file that names them. It also checks getValues and
 * getSubConfig on a key prefix, and that missing includes only drop their own entries.
 */
package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text);
        return f;
    }

    @Test
    public void includesMergeIntoTheIncludingFile() throws Exception {
        File file = write("file.properties", "db.user=u\n".getBytes("UTF-8"));
        // Written in GBK rather than UTF-8, so the included file is read in a different charset
        // from main.
        File url = write("url.properties", "db.name=\u540d\u79f0\n".getBytes("GBK"));
        // Main has one key of its own and pulls in a file by path, a resource named jdbc, and a
        // file by file: URL.
        File main = write("main.properties", ("db.url=jdbc:x\n@file=" + file.getPath() + "\n@res=jdbc\n@url="
                + url.toURI() + "\n").getBytes("UTF-8"));

        ResourceConfig config = ResourceConfig.getInstance(main);
        // A second getInstance for the same file returns the same cached object.
        assertSame(config, ResourceConfig.getInstance(main));
        assertEquals("u", config.getProperties().getProperty("db.user"));
        // This key comes only from the jdbc resource included by @res.
        assertEquals("org.postgresql.Driver", config.getProperties().getProperty("jdbc.driver"));
        // Include lines act as directives and are not kept as properties.
        assertNull(config.getProperties().getProperty("@file"));
        String[] values = config.getValues("db");
        // Three keys start with db: db.user, db.url and db.name. So getValues gives u, jdbc:x and
        // the GBK name, in no fixed order.
        assertEquals(3, values.length);
        assertTrue(Arrays.asList(values).containsAll(Arrays.asList("u", "jdbc:x")));
        // The sub-config drops the db. prefix, so db.url is found as url.
        ResourceConfig sub = config.getSubConfig("db");
        assertEquals("jdbc:x", sub.getProperties().getProperty("url"));
        // sub-configs read the file's GBK bytes as GBK
        assertEquals("\u540d\u79f0", sub.getProperties().getProperty("name"));
    }

    @Test
    public void aMissingIncludeOrResourceLeavesTheRest() throws Exception {
        // The @file target does not exist and no none-such resource exists; a and b around them
        // must still load.
        File main = write("missing.properties", ("a=1\n@file=" + new File(tmp.getRoot(), "none.properties")
                + "\n@res=none-such\nb=2\n").getBytes("UTF-8"));
        ResourceConfig config = ResourceConfig.getInstance(main);
        assertEquals("1", config.getProperties().getProperty("a"));
        assertEquals("2", config.getProperties().getProperty("b"));
        // Only a and b are present, so a failed include adds no key of its own.
        assertEquals(2, config.getProperties().size());
        // A resource name that matches nothing gives an empty config, not an exception.
        assertTrue(ResourceConfig.getInstance("none-such").getProperties().isEmpty());
    }
}
