/*
 * Lets a filter replace or add parameters and change the URI or URL seen by later code. The
 * constructor snapshots the request's values into fields, and the setters overwrite those fields.
 */
package com.renletro.foundation.utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Parameter, URI and URL lookups read only this wrapper's fields, never the wrapped request. The
 * fields start as copies of the request's and can then be overridden through the setters.
 */
public final class ParameterRequestWrapper extends HttpServletRequestWrapper {

    private Map parameters = null;

    private String requestURI = null;

    private StringBuffer requestURL = null;

    private static String timeFormat = "kk:mm:ss";

    private static String timePattern = "(0[0-9]|1[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])";

    private static String dateFormat = "yyyy-MM-dd " + timeFormat;

    /**
     * Accepts years 1900 to 2099, months 1 to 12 with an optional leading zero, and days 01 to 31.
     * It then takes one whitespace character and timePattern's hours 00 to 23 with two-digit
     * minutes and seconds.
     */
    private static String datePattern = "(19[0-9][0-9]|20[0-9][0-9])-([1-9]|0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])\\s" + timePattern;

    public ParameterRequestWrapper(HttpServletRequest request) {
        super(request);
        // Copying into a new HashMap lets setParameter change entries without touching the
        // request's own map. The value arrays themselves are shared.
        this.parameters = new HashMap(request.getParameterMap());
        this.requestURI = request.getRequestURI();
        this.requestURL = request.getRequestURL();
    }

    /**
     * Replaces all values for the name. Calling it with no values stores an empty array, for which
     * getParameter returns null.
     */
    public final void setParameter(String name, String... values) {
        this.parameters.put(name, values);
    }

    public final void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public final void setRequestURL(StringBuffer requestURL) {
        this.requestURL = requestURL;
    }

    /**
     * Returns the live map, so changes made through it show in later lookups.
     */
    public final Map getParameterMap() {
        return this.parameters;
    }

    public final Enumeration getParameterNames() {
        return new Vector(this.parameters.keySet()).elements();
    }

    public final String[] getParameterValues(String name) {
        return (String[])this.parameters.get(name);
    }

    public final String getParameter(String string) {
        String[] values =  getParameterValues(string);
        return values != null && values.length != 0 ? values[0] : null;
    }

    public final String getRequestURI() {
        return this.requestURI;
    }

    public final StringBuffer getRequestURL() {
        return this.requestURL;
    }

}
