/*
 * Configures objects that Shiro has already built, using Spring bean definitions that have the
 * same ids. The Spring bean "shiroBeans" supplies the list of ids. The listener must run after the
 * listener that stores the Spring context and after Shiro's environment loader. Otherwise an
 * attribute lookup returns null and startup fails.
 */
package com.renvalor.common.servlet;

import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.web.env.EnvironmentLoader;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;

public class ConfigureShiroBeanListener implements ServletContextListener {
    public static final String SHIRO_OBJECT_ID_LIST = "shiroBeans";

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ApplicationContext applicationContext = ServletContextAttributeUtil.get(sce.getServletContext(),
                LoadSpringBeanListener.ATTRIBUTE_NAME, ApplicationContext.class);
        AutowireCapableBeanFactory beanFactory = applicationContext.getAutowireCapableBeanFactory();
        @SuppressWarnings("unchecked")
        List<String> beanIds = (List<String>) applicationContext.getBean(SHIRO_OBJECT_ID_LIST, List.class);
        DefaultEnvironment shiroEnv = ServletContextAttributeUtil.get(sce.getServletContext(),
                EnvironmentLoader.ENVIRONMENT_ATTRIBUTE_KEY, DefaultEnvironment.class);
        for (String id : beanIds) {
            // configureBean applies the Spring bean definition named id to the existing Shiro
            // object, so a definition with that name must exist.
            beanFactory.configureBean(shiroEnv.getObject(id, Object.class), id);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }
}
