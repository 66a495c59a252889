package com.renvalor.example;

import com.renvalor.common.shiro.NickNameUtil;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.shiro.SecurityUtils;

/**
 * The example's resource: the nickname of the current subject, as text or as JSON.
 */
@Path("hello")
public class HelloResource {

    @GET
    @Produces("text/plain;charset=UTF-8")
    public String text() {
        // "guest" is the value the tests expect for a subject that has not signed in.
        return NickNameUtil.getNickName(SecurityUtils.getSubject(), "guest");
    }

    @GET
    @Produces("application/json")
    public String json() {
        // Escaped, so a quote or backslash in a nickname cannot break the JSON.
        return "{\"nickname\":\"" + StringEscapeUtils.escapeJson(text()) + "\"}";
    }

    /** The addresses that shiro.ini guards: hello/manager and hello/portal. */
    @GET
    @Path("{area}")
    @Produces("text/plain;charset=UTF-8")
    public String guarded() {
        return text();
    }
}
