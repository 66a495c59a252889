/*
 * Builds a Spring XML application context when the web app starts, from a file under WEB-INF named
 * by an init parameter. The ServletContext is exposed to that context as a bean. The refreshed
 * context is published as a servlet context attribute for other listeners and filters, and it is
 * closed when the app stops.
 */
package com.renvalor.common.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class LoadSpringBeanListener implements ServletContextListener {
    public static final String SERVLET_BEAN_ID = "servletContext";
    public static final String XML_LOCATION = "SpringBean-renvalor-location";
    /**
     * Resolves to "SpringBean-LoadSpringBeanListener". Readers should use this constant rather
     * than the literal text.
     */
    public static final String ATTRIBUTE_NAME = "SpringBean-"
            + ClassUtils.getShortCanonicalName(LoadSpringBeanListener.class);
    private AbstractXmlApplicationContext context;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        final ServletContext servletContext = sce.getServletContext();
        Object o = servletContext.getAttribute(ATTRIBUTE_NAME);
        // A context placed under the attribute beforehand is reused, and here it only gets its
        // location and a refresh. Otherwise a file-system XML context is created.
        if (o instanceof AbstractXmlApplicationContext) {
            context = (AbstractXmlApplicationContext) o;
        } else {
            context = new FileSystemXmlApplicationContext();
        }
        String location = servletContext.getInitParameter(XML_LOCATION);
        // Example: an init parameter "spring/beans.xml" becomes the real disk path of
        // WEB-INF/spring/beans.xml, then a "file:" location.
        location = servletContext.getRealPath("WEB-INF/" + location);

        context.setConfigLocations(new String[] { "file:" + location });
        context.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
                // Runs during refresh before any bean is created, so XML definitions can refer to
                // a bean named "servletContext".
                beanFactory.registerSingleton(SERVLET_BEAN_ID, servletContext);
            }
        });
        context.refresh();
        servletContext.setAttribute(ATTRIBUTE_NAME, context);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        IOUtils.closeQuietly(context);
    }

}
