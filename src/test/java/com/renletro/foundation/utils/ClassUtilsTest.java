package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import com.renletro.framework.module.res.java.ModuleJavaClassLoader;
import com.renletro.framework.module.runtime.ModuleURL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainBuildsAButtonAndAConnectionProxy() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            ClassUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Carriage returns are stripped first, so the comparison passes with either line ending.
        assertEquals("javax.swing.JButton\ncom.renletro.foundation.dbutil.proxy.ConnectionProxy\n",
                buf.toString("UTF-8").replace("\r", ""));
    }

    @Test
    public void moduleUrlLoadsFromTheModuleFolderOtherNamesDoNot() throws Exception {
        File classes = new File(tmp.getRoot(), "demo/classes");
        classes.mkdirs();
        File src = new File(tmp.getRoot(), "Hello.java");
        Files.write(src.toPath(), "public class Hello {}".getBytes("UTF-8"));
        // The system compiler writes Hello.class into demo/classes; 0 means it compiled without
        // errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath()));
        // ModuleURL looks up the demo module under this root, so it must be set before the URL is
        // built. The finally block clears it so later tests do not inherit it.
        System.setProperty("module.root", tmp.getRoot().getPath());
        try {
            ModuleURL url = new ModuleURL("module://demo/Hello");
            assertTrue(url.isModuleUrl());
            assertEquals("Hello", ModuleJavaClassLoader.load(url).getName());
        } finally {
            System.clearProperty("module.root");
        }
        assertFalse(new ModuleURL(ClassUtils.class.getName()).isModuleUrl());
    }
}
