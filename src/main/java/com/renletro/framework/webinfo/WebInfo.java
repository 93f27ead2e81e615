/*
 * Reads the welcome-file entries of WEB-INF/web.xml once and publishes them through a static
 * instance that callers reach with get. Until init runs, get returns an empty instance.
 */
package com.renletro.framework.webinfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * What the web application's WEB-INF/web.xml declares, read once at start (FrameworkListener).
 */
public final class WebInfo {

    private static WebInfo instance = new WebInfo();

    private final List welcomeFileList = new ArrayList();

    private WebInfo() {
    }

    public static WebInfo get() {
        return instance;
    }

    public static void init(ServletContext context) {
        // A fresh instance is swapped in only after parsing succeeds, so a failed read leaves the
        // earlier instance in place.
        WebInfo info = new WebInfo();
        try (InputStream in = context.getResourceAsStream("/WEB-INF/web.xml")) {
            // A missing web.xml is not an error; the new instance then has no welcome files.
            if (in != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // a Servlet 2.3 DOCTYPE names its DTD by URL: not fetched
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                NodeList files = factory.newDocumentBuilder().parse(in).getElementsByTagName("welcome-file");
                for (int i = 0; i < files.getLength(); i++) {
                    String file = files.item(i).getTextContent().trim();
                    // Each entry is trimmed and given a leading slash, so callers can use it as a
                    // path from the context root.
                    info.welcomeFileList.add(file.startsWith("/") ? file : "/" + file);
                }
            }
        } catch (Exception e) {
            // Any reading or parsing failure is rethrown unchecked with its cause attached.
            throw new IllegalStateException("WEB-INF/web.xml 无法读取", e);
        }
        instance = info;
    }

    /**
     * @return the welcome files in declared order, as context paths ("index.ftl" gives "/index.ftl")
     */
    public List getWelcomeFileList() {
        return welcomeFileList;
    }
}
