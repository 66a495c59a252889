/*
 * Produces objects by looking up a bean with a set id and required type in the Spring application
 * context that the container injects. The bean id, the required type and the context must all be
 * set before create is called.
 */
package com.renvalor.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationContextBasedFactory<T> implements Factory<T>,
        ApplicationContextAware {

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public T create() {
        // Each call goes to getBean again, so the bean's scope in the context decides whether
        // callers get a fresh instance or a shared one.
        return this.context.getBean(beanId, requiredType);
    }

    private ApplicationContext context;
    private String beanId;
    private Class<T> requiredType;

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public void setRequiredType(Class<T> requiredType) {
        this.requiredType = requiredType;
    }
}
