/*
 * Derives the path inside the web app by cutting the context path off the raw request URI. It
 * falls back to the container's servlet path when the URI is empty, when the app sits at the root,
 * or when nothing remains. Example: URI "/app/login" with context "/app" gives "/login", while URI
 * "/app" gives the servlet path.
 */
package com.renvalor.common.servlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class WebPathUtil {
    public static String getServletPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        if (StringUtils.isEmpty(uri)) {
            return request.getServletPath();
        }
        String contextPath = request.getContextPath();
        if (StringUtils.isEmpty(contextPath) || "/".equals(contextPath)) {
            return request.getServletPath();
        }
        String result = StringUtils.substring(uri, contextPath.length());
        return StringUtils.isEmpty(result) ? request.getServletPath() : result;
    }
}
