/*
 * Sends users through login and back again using two configured paths, each compared with the
 * servlet path computed by WebPathUtil. The login path saves the Referer in the session under
 * SESSION_BEFORE_LOGIN. The login-success path reads that saved page and removes it. The login
 * redirect URL is built from a template whose placeholders are filled from the request's Host
 * header.
 */
package com.renvalor.common.shiro;

import com.google.common.base.Charsets;
import com.renvalor.common.servlet.HttpFilter;
import com.renvalor.common.servlet.WebPathUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

/**
 * 完成登录成功后跳转功能。登录前的页面是指引起登录操作时用户所在的页面，即请求登录地址时的 referer。
 * <ol>
 * <li>请求地址为登录地址时，注销已登录的用户，将 referer 记录到 session，并重定向至登录页面。
 * <li>请求地址为登录成功地址时，重定向回 session 中记录的 referer；没有记录时跳转到默认的登录成功页面。
 * <li>其他请求直接交给后续的 Filter 处理。
 * </ol>
 */
public class LoginRedirectorFilter extends HttpFilter {
    /**
     * Template for the login redirect. "{host}" is replaced by the URL-encoded host from the Host
     * header and "{port}" by the port.
     */
    private String loginUrl;
    private String defaultLoginSuccessUrl = "/";
    /**
     * Both flags are compared exactly with the servlet path. While a flag is unset (null), its
     * branch is never taken.
     */
    private String loginFlag;
    private String loginSuccessFlag;

    private static final String SESSION_BEFORE_LOGIN = LoginRedirectorFilter.class.getName() + "-locaion";

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String servletPath = WebPathUtil.getServletPath(request);
        if (StringUtils.equals(this.loginFlag, servletPath)) {
            // ThreadContext only returns a subject already bound to this thread. Without a Shiro
            // filter in front of this one, nothing is logged out.
            Subject subject = ThreadContext.getSubject();
            if (subject != null) {
                if (subject.isAuthenticated()) {
                    subject.logout();
                }
            }

            String referer = request.getHeader("Referer");
            // Without a Referer, any page saved earlier stays in the session and is used after the
            // next login.
            if (StringUtils.isNoneEmpty(referer)) {
                request.getSession().removeAttribute(SESSION_BEFORE_LOGIN);
                request.getSession().setAttribute(SESSION_BEFORE_LOGIN, referer);
            }

            response.sendRedirect(getLoginUrl(request));
            return;
        }
        if (StringUtils.equals(this.loginSuccessFlag, servletPath)) {
            Object obj = request.getSession().getAttribute(SESSION_BEFORE_LOGIN);
            if (obj == null) {
                // 登录前页面不存在、登录后应跳转到default的登录成功页面。
                response.sendRedirect(this.defaultLoginSuccessUrl);
                return;
            }
            // The saved page is removed before redirecting, so it is used only once.
            request.getSession().removeAttribute(SESSION_BEFORE_LOGIN);
            response.sendRedirect(String.valueOf(obj));
            return;
        }

        chain.doFilter(request, response);
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getDefaultLoginSuccessUrl() {
        return this.defaultLoginSuccessUrl;
    }

    public void setDefaultLoginSuccessUrl(String defaultLoginSuccessUrl) {
        this.defaultLoginSuccessUrl = defaultLoginSuccessUrl;
    }

    public String getLoginFlag() {
        return this.loginFlag;
    }

    public void setLoginFlag(String loginFlag) {
        this.loginFlag = loginFlag;
    }

    public String getLoginSuccessFlag() {
        return this.loginSuccessFlag;
    }

    public void setLoginSuccessFlag(String loginSuccessFlag) {
        this.loginSuccessFlag = loginSuccessFlag;
    }

    private String getLoginUrl(HttpServletRequest request) throws UnsupportedEncodingException {
        // Example: Host "web1:8443" gives host "web1" and port "8443". Host "web1" gives port 443
        // on a secure request and 80 otherwise.
        String hostAndPort = request.getHeader("Host");
        int index = StringUtils.indexOf(hostAndPort, ':');
        String host = null;
        String port = request.isSecure() ? "443" : "80";
        if (index < 0) {
            host = hostAndPort;
        } else {
            host = StringUtils.substring(hostAndPort, 0, index);
            port = StringUtils.substring(hostAndPort, index + 1);
        }

        // Only the host is URL-encoded; the port is inserted exactly as it appeared in the header.
        String result = StringUtils.replace(this.loginUrl, "{host}",
                URLEncoder.encode(host, Charsets.UTF_8.name()));
        result = StringUtils.replace(result, "{port}", port);
        return result;
    }
}
