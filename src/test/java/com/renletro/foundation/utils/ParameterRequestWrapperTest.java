/*
 * Wraps an HttpServletRequest built as a dynamic proxy in a ParameterRequestWrapper. It checks
 * that the wrapper first reports the request's parameters and URI, and afterwards the values set
 * on it.
 */
package com.renletro.foundation.utils;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Collections;
import javax.servlet.http.HttpServletRequest;
import org.junit.Test;

public class ParameterRequestWrapperTest {

    @Test
    public void startsFromTheRequestAndOverridesParametersUriAndUrl() {
        // The proxy answers only getParameterMap, getRequestURI and getRequestURL; every other
        // call returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameterMap": return Collections.singletonMap("a", new String[]{"1"});
                        case "getRequestURI": return "/old";
                        case "getRequestURL": return new StringBuffer("http://127.0.0.1/old");
                        default: return null;
                    }
                });
        // Parameter a comes from the request's map, so the wrapper starts with the request's
        // parameters.
        ParameterRequestWrapper wrapper = new ParameterRequestWrapper(request);
        assertEquals("1", wrapper.getParameter("a"));
        assertEquals("/old", wrapper.getRequestURI());

        // The values are given as varargs. getParameter returns the first of them and
        // getParameterValues all of them.
        wrapper.setParameter("b", "2", "3");
        wrapper.setRequestURI("/new");
        wrapper.setRequestURL(new StringBuffer("http://127.0.0.1/new"));
        assertEquals("2", wrapper.getParameter("b"));
        assertArrayEquals(new String[]{"2", "3"}, wrapper.getParameterValues("b"));
        // Two names, a from the request and b set here.
        assertEquals(2, Collections.list(wrapper.getParameterNames()).size());
        assertNull(wrapper.getParameter("c"));
        assertEquals("/new", wrapper.getRequestURI());
        assertEquals("http://127.0.0.1/new", wrapper.getRequestURL().toString());
    }
}
