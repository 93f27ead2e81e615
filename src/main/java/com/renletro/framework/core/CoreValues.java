/*
 * Looks up the user through RequestContext, so on a thread that is not serving a request it
 * returns null.
 */
package com.renletro.framework.core;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前登录用户
 */
public final class CoreValues {

    private CoreValues() {
    }

    /**
     * @return the login of the current request's authenticated user, or null
     */
    public static Object getCurrentUser() {
        HttpServletRequest request = RequestContext.getRequest();
        return request == null ? null : request.getRemoteUser();
    }
}
