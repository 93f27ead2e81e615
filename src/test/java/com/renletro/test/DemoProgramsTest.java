/*
 * Runs the demo programs T and FileWatcherTest with System.out redirected to a buffer, and checks
 * what their threads print. Both main methods return while their threads keep printing, so
 * awaitOutput polls the buffer instead of reading it once.
 */
package com.renletro.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DemoProgramsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void capture() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** Waits at most 10 s for text to be printed. */
    private String awaitOutput(String text) throws InterruptedException {
        // 200 polls of 50 ms give the 10 s limit. The buffer is returned even if the text never
        // appears, leaving the verdict to the caller's assertion.
        for (int i = 0; i < 200 && !out.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        return out.toString();
    }

    @Test
    public void threadsAlternateTenMessagesEach() throws Exception {
        T.main(new String[0]);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            expected.append("Message Sent.").append(System.lineSeparator()).append("Message Received.")
                    .append(System.lineSeparator());
        }
        awaitOutput(expected.toString());
        // The extra 300 ms lets any surplus lines arrive, so the exact equality also catches more
        // than ten pairs.
        Thread.sleep(300);
        assertEquals(expected.toString(), out.toString());
    }

    @Test
    public void fileWatcherPrintsTheEventsOfTheFolder() throws Exception {
        File dir = tmp.newFolder("watched");
        FileWatcherTest.main(new String[] {dir.getPath()});
        File created = new File(dir, "new.txt");
        Files.createFile(created.toPath());
        // The hidden file is created after new.txt, and the check on it only covers what was
        // printed up to the moment the new.txt event appeared.
        Files.createFile(new File(dir, ".hidden").toPath());
        String printed = awaitOutput("ENTRY_CREATE " + created.getAbsolutePath());
        assertTrue(printed, printed.contains("ENTRY_CREATE " + created.getAbsolutePath()));
        assertFalse(printed, printed.contains(".hidden"));
    }
}
