/*
 * A servlet filter that ties each request to the thread serving it through RequestContext.
 */
package com.renletro.framework.core;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Binds each request to RequestContext while the rest of the chain serves it; mapped before the
 * framework's other filters.
 */
public class RequestContextFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast assumes an HTTP request; any other request type throws a ClassCastException
        // before anything is bound.
        RequestContext.bind((HttpServletRequest) request);
        try {
            chain.doFilter(request, response);
        } finally {
            // finally unbinds even when the chain throws, so a reused container thread never sees
            // the previous request.
            RequestContext.bind(null);
        }
    }

    public void destroy() {
    }
}
