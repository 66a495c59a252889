/*
 * Adapts Spring's bean post-processing callbacks to two pluggable BeanProcessor hooks, one run
 * before a bean's init callbacks and one after. Each hook starts as a shared pass-through that
 * returns the bean unchanged, so a hook left unset leaves beans untouched.
 */
package com.renvalor.common.springbean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Spring bean的预处理或者后处理的封装类
 * 
 */
public class BeanPostProcessorImpl implements BeanPostProcessor {

  private BeanProcessor beforeProcessor = NullBeanProcessor.INSTANCE;

  private BeanProcessor afterProcessor = NullBeanProcessor.INSTANCE;

  /* (non-Javadoc)
   * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
   */
  @Override
  public Object postProcessBeforeInitialization(Object bean, String beanName)
      throws BeansException {
    // Spring carries on with whatever object is returned in place of the bean, so a hook may wrap
    // or swap it.
    return beforeProcessor.proecess(bean, beanName);
  }

  /* (non-Javadoc)
   * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
   */
  @Override
  public Object postProcessAfterInitialization(Object bean, String beanName)
      throws BeansException {
    return afterProcessor.proecess(bean, beanName);
  }

  public void setBeforeProcessor(final BeanProcessor beanProcessor) {
    beforeProcessor = beanProcessor;
  }

  public void setAfterProcessor(final BeanProcessor beanProcessor) {
    afterProcessor = beanProcessor;
  }

  /**
   * Null Object Pattern
   * 
   */
  private static class NullBeanProcessor implements BeanProcessor {
    /**
     * Holds no state, so one shared instance serves as the default for both hooks.
     */
    static final BeanProcessor INSTANCE = new NullBeanProcessor();

    @Override
    public Object proecess(final Object bean, final String beanName) {
      return bean;
    }
  }

}
