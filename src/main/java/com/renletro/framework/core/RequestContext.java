/*
 * Makes the current thread's request reachable from static code through a ThreadLocal.
 * RequestContextFilter binds the request before the chain runs and clears it afterwards. On a
 * thread with no binding, every getter returns null.
 */
package com.renletro.framework.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request that the current thread serves, bound by RequestContextFilter.
 */
public final class RequestContext {

    private static final ThreadLocal<HttpServletRequest> current = new ThreadLocal<HttpServletRequest>();

    private RequestContext() {
    }

    /**
     * Package-private, so only this package can bind. null removes the entry instead of storing
     * null, so a pooled thread keeps no stale request.
     */
    static void bind(HttpServletRequest request) {
        if (request == null) {
            current.remove();
        } else {
            current.set(request);
        }
    }

    /**
     * @return the bound request, or null outside a request
     */
    public static HttpServletRequest getRequest() {
        return current.get();
    }

    /**
     * @return the bound request's session, created when it has none; null outside a request
     */
    public static HttpSession getSession() {
        HttpServletRequest request = current.get();
        return request == null ? null : request.getSession();
    }

    /**
     * @return the system code: the web application's context parameter sys-code (null outside a request)
     */
    public static Object getSystemCode() {
        HttpServletRequest request = current.get();
        // The parameter comes from the servlet context, so it is the same for every request of the
        // application.
        return request == null ? null : request.getServletContext().getInitParameter("sys-code");
    }
}
