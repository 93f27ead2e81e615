/*
 * Starts Jetty once for the class, serving src/main/webapp at the root on a random loopback port,
 * plus a /set-theme servlet that puts a theme name in the session. get returns the status, the
 * body and the session cookie as three strings. The tests chain that cookie across requests to
 * check theme selection, fallthrough for themes without files, database variables with the
 * database reachable and unreachable, and the FreeMarker helper methods.
 */
package com.renletro.framework;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.renletro.framework.freemarker.*;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * The example web application (src/main/webapp) in Jetty, on the database that jdbc.properties names
 * (.ci/postgres; -Djdbc.url=... points elsewhere).
 */
public class ExampleWebAppTest {

    /**
     * Shared by all tests: started in start, stopped in stop.
     */
    private static Server server;
    /**
     * Root URL with the port the connector got; every get call appends its path here.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so the connector takes a free one, read back with getLocalPort after
        // start.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // The webapp resolves classes from the test's own classpath first, so it sees the same
        // framework classes the tests use.
        app.setParentLoaderPriority(true);
        // what a login would do: puts the theme named by t into the session
        app.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                // The theme name goes into the session under _sr_frame_theme_, which the themed
                // page requests use to pick a theme folder.
                req.getSession().setAttribute("_sr_frame_theme_", req.getParameter("t"));
            }
        }), "/set-theme");
        server.setHandler(app);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** status, body, session cookie */
    private static String[] get(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        int status = c.getResponseCode();
        // For status 400 and above, HttpURLConnection throws from getInputStream, so the body is
        // read from the error stream.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // The error stream can be null when there is no body, which gives an empty string.
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String setCookie = c.getHeaderField("Set-Cookie");
        // Keeps only name=value from Set-Cookie. If the server sends none, the cookie passed in is
        // returned, so callers can keep chaining the session.
        return new String[] { String.valueOf(status), body, setCookie == null ? cookie : setCookie.split(";")[0] };
    }

    @Test
    public void themedPageShowsTheVariables() throws Exception {
        // No cookie yet, so the default theme renders and the reply opens a session.
        String[] page = get("/?name=Ann", null);
        assertEquals("200", page[0]);
        String body = page[1];
        assertTrue(body, body.contains("<h1>Default theme</h1>"));
        assertTrue(body, body.contains("System: DEMO"));
        assertFalse(body, body.contains("Database time: -"));
        // A GUID in upper-case hex: 8 characters, then a dash and 27 more, 36 characters in all.
        assertTrue(body, body.matches("(?s).*GUID: [0-9A-F]{8}-[0-9A-F-]{27}.*"));
        assertTrue(body, body.contains("Database: app"));
        assertTrue(body, body.contains("Greeting: Hello, Ann"));

        // The first page's cookie is sent, so the theme goes into that same session.
        String session = get("/set-theme?t=blue", page[2])[2];
        assertTrue(get("/index.ftl", session)[1].contains("<h1>Blue theme</h1>"));
        // Even a path into the default theme folder renders the session's blue theme.
        assertTrue(get("/themes/default/index.ftl", session)[1].contains("<h1>Blue theme</h1>"));
    }

    @Test
    public void noThemeFilePassesTheRequestOn() throws Exception {
        // The green theme has no index.ftl, so the request is passed on and ends as a 404. Other
        // files are still served, so the properties file returns 200.
        String session = get("/set-theme?t=green", null)[2];
        assertEquals("404", get("/index.ftl", session)[0]);
        assertEquals("200", get("/themes/themes.properties", session)[0]);
    }

    @Test
    public void unknownVariableIsNull() throws Exception {
        // var returns null for a name it does not know, so the ! operator puts none in its place.
        Template t = new Template("t", "${var('$NOPE.X')!'none'} ${var('$RU.NOPE')!'none'}", FreeMarkerUtil.getConfiguration());
        StringWriter out = new StringWriter();
        t.process(new HashMap(), out);
        assertEquals("none none", out.toString());
    }

    @Test
    public void databaseDownLeavesDatabaseVariablesEmpty() throws Exception {
        // The current value is saved so finally can restore it, or clear it if it was unset.
        String url = System.getProperty("jdbc.url");
        int closed;
        // Nothing listens on this port after the socket closes, so connecting to the database
        // fails.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // The page is requested after the property changes, so this test relies on the URL being
        // read per request.
        System.setProperty("jdbc.url", "jdbc:postgresql://127.0.0.1:" + closed + "/app");
        try {
            String[] page = get("/?name=Ann", null);
            assertEquals("200", page[0]);
            assertTrue(page[1], page[1].contains("Database time: -"));
            assertTrue(page[1], page[1].contains("Database: </p>"));
            assertTrue(page[1], page[1].contains("Greeting: </p>"));
        } finally {
            if (url == null) {
                System.clearProperty("jdbc.url");
            } else {
                System.setProperty("jdbc.url", url);
            }
        }
    }

    @Test
    public void freeMarkerMethods() throws Exception {
        // A plain Configuration: the methods are placed in the model here, so none come from the
        // framework's own configuration.
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
        Map model = new HashMap();
        model.put("date", new DateTemplateMethod());
        model.put("list", new ListTemplateMethod());
        model.put("number", new NumberTemplateMethod());
        model.put("string", new StringTemplateMethod());
        model.put("first", new EnhancedTemplateMethod());
        StringWriter out = new StringWriter();
        new Template("t", "${date('yyyy')} ${list('a;b;c', ';')?join('|')} ${number('1.5', '*', '3')} ${number('1', '/', '4')}"
                + " ${string('a', 'b')} ${first(missing, 'x')}", cfg).process(model, out);
        // The current year; a;b;c split on ; and joined with |; 1.5 * 3 = 4.5; 1 / 4 = 0.25; a and
        // b joined to ab; and x because missing is undefined.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + " a|b|c 4.5 0.25 ab x", out.toString());
    }
}
