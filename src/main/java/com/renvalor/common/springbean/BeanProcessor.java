package com.renvalor.common.springbean;

/**
 * Spring bean的预处理或者后处理的接口
 * 
 */
public interface BeanProcessor {
  /**
   * 预处理或者后处理bean，传入的bean和return都不会为null
   * 
   * @param bean spring container 产生的bean
   * @param beanName bean name
   * @return 处理后的bean
   */
  Object proecess(Object bean, String beanName);
}
