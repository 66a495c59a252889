/*
 * Lets a client choose the response type by URL suffix. When the last path segment ends in a
 * mapped extension, the request continues down the chain with the extension stripped from its URI
 * and the Accept header replaced by the mapped media type. Unmapped or absent suffixes pass
 * through untouched.
 */
package com.renvalor.common.servlet;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class MapSuffixToAcceptFilter extends HttpFilter {

    /**
     * Maps suffix to media type and is fixed at construction. Lookups are case-sensitive, so only
     * a lowercase "json" matches.
     */
    private final Map<String, String> acceptMap;

    public MapSuffixToAcceptFilter() {
        Map<String, String> map = Maps.newHashMap();
        map.put("json", "application/json");
        acceptMap = Collections.unmodifiableMap(map);
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String uri = request.getRequestURI();
        int lastDotIndex = StringUtils.lastIndexOf(uri, '.');
        // A dot before the last slash, as in "/v1.2/users", belongs to a directory, not an
        // extension. A trailing dot yields an empty suffix, which the map lookup below rejects.
        if (lastDotIndex < 0 || lastDotIndex == uri.length() || lastDotIndex < StringUtils.lastIndexOf(uri, '/')) {
            // 没有后缀名，不需要特殊处理。
            chain.doFilter(request, response);
            return;
        }

        String suffix = StringUtils.substring(uri, lastDotIndex + 1);
        String accept = this.acceptMap.get(suffix);
        if (StringUtils.isEmpty(accept)) {
            chain.doFilter(request, response);
            return;
        }
        // Example: "/api/users.json" yields the suffix "json", which maps to "application/json",
        // and the request continues as "/api/users".
        uri = StringUtils.substring(uri, 0, lastDotIndex);

        chain.doFilter(new RequestWrapper(request, uri, accept), response);
    }

    /**
     * Only the request URI and the Accept header are changed. Every other getter still delegates
     * to the wrapped request.
     */
    private static class RequestWrapper extends HttpServletRequestWrapper {
        private String accept;
        private String uri;

        public RequestWrapper(HttpServletRequest request, String uri, String accept) {
            super(request);
            this.accept = accept;
            this.uri = uri;
        }

        @Override
        public String getRequestURI() {
            return this.uri;
        }

        @Override
        public Enumeration<String> getHeaderNames() {
            Vector<String> result = new Vector<String>();
            Enumeration<String> superResult = super.getHeaderNames();
            while (superResult.hasMoreElements()) {
                result.add(superResult.nextElement());
            }
            // Added so that code enumerating headers sees Accept even when the client sent none.
            // The check is case-sensitive on the header names the container reports.
            if (!result.contains("Accept")) {
                result.add("Accept");
            }
            return result.elements();
        }

        @Override
        public String getHeader(String name) {
            if (StringUtils.equalsIgnoreCase(name, "Accept")) {
                return this.accept;
            }
            return super.getHeader(name);
        }

        @Override
        public Enumeration<String> getHeaders(String name) {
            if (StringUtils.equalsIgnoreCase(name, "Accept")) {
                Vector<String> result = new Vector<String>();
                result.add(this.accept);
                return result.elements();
            }
            return super.getHeaders(name);
        }
    }
}
