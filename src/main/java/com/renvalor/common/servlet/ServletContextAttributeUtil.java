/*
 * Reads a servlet context attribute with a type. A null name or a missing attribute gives null,
 * and a value of another type makes clz.cast throw ClassCastException.
 */
package com.renvalor.common.servlet;

import javax.servlet.ServletContext;

public final class ServletContextAttributeUtil {
    public static <T> T get(ServletContext context, String name, Class<T> clz) {
        if (name == null) {
            return null;
        }
        Object obj = context.getAttribute(name);
        return obj == null ? null : clz.cast(obj);
    }

}
