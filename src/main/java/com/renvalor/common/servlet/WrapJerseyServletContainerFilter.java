/*
 * Runs a Jersey ServletContainer in filter position. The container is a Spring bean whose id
 * equals this filter's name, and each request it sees reports the servlet path from the
 * "servletpath" init parameter. The Spring context comes from the attribute that
 * LoadSpringBeanListener stores. That attribute is in place because listeners start before filters
 * are initialized.
 */
package com.renvalor.common.servlet;

import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;

public class WrapJerseyServletContainerFilter extends HttpFilter {
    public static final String SERVLET_PATH = "servletpath";
    private String servletPath;
    private ServletContainer servletContainer;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.servletPath = filterConfig.getInitParameter(SERVLET_PATH);
        String beanId = filterConfig.getFilterName();
        ApplicationContext applicationContext = ServletContextAttributeUtil.get(filterConfig.getServletContext(),
                LoadSpringBeanListener.ATTRIBUTE_NAME, ApplicationContext.class);
        this.servletContainer = applicationContext.getBean(beanId, ServletContainer.class);
        // The container is initialized with this filter's config, so its Jersey init parameters
        // come from the filter declaration.
        this.servletContainer.init(filterConfig);
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The chain is never called, so every request that reaches this filter ends in Jersey.
        this.servletContainer.service(new ServletPathWrapper(request, this.servletPath), response);
    }

    private static class ServletPathWrapper extends HttpServletRequestWrapper {
        private String servletPath;

        ServletPathWrapper(HttpServletRequest request, String servletPath) {
            super(request);
            this.servletPath = servletPath;
        }

        @Override
        public String getServletPath() {
            // Jersey derives its base path from this value. If the init parameter is absent, the
            // value is null.
            return this.servletPath;
        }
    }

}
