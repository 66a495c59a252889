/*
 * Builds a bean from a configured string by splitting it on one separator character and passing
 * the pieces to a subclass. Spring sets the string and separator, then calls getObject. Being a
 * singleton, the first result is kept. The product type is read by reflection from the subclass.
 */
package com.renvalor.common.springbean;

import ch.qos.cal10n.MessageConveyor;

import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Split 传入的str字符串以separatorChar分割，利用子类方法createFromArray创建
 * 比如StringToSetBeanFactory将传入的字符串转换为Set
 */
public abstract class SplitStringBeanFactory<T> implements FactoryBean<T> {

  private static MessageConveyor messageConveyor = new MessageConveyor(
      Locale.getDefault());
  private static LocLoggerFactory factory = new LocLoggerFactory(
      messageConveyor);
  private static LocLogger logger = factory
      .getLocLogger(SplitStringBeanFactory.class);

  /*
   * (non-Javadoc)
   * 
   * @see org.springframework.beans.factory.FactoryBean#getObject()
   */
  @Override
  public T getObject() {
    // StringUtils.split drops empty pieces, so "a,,b" gives {"a","b"}; an unset string yields null
    // and an empty one an empty array.
    return createFromArray(StringUtils.split(str, separatorChar));
  }

  /**
   * 创建instance，子类必须实现
   * 
   * @param arr
   * @return the instance
   */
  protected abstract T createFromArray(String[] arr);

  /*
   * (non-Javadoc)
   * 
   * @see org.springframework.beans.factory.FactoryBean#getObjectType()
   */
  @Override
  public Class<?> getObjectType() {
    try {
      // Looks only at methods declared by the runtime class itself, so a class that inherits
      // createFromArray without redeclaring it reaches the null return.
      final Method method = this.getClass().getDeclaredMethod(
          "createFromArray", String[].class);
      return method.getReturnType();
    } catch (NoSuchMethodException e) {
      logger.debug(e.getMessage(), e);
    } catch (SecurityException e) {
      logger.debug(e.getMessage(), e);
    }
    // A null type tells Spring the product type is not known before the object is created.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.springframework.beans.factory.FactoryBean#isSingleton()
   */
  @Override
  public boolean isSingleton() {
    return true;
  }

  public void setString(final String str) {
    this.str = str;
  }

  public void setSeparatorChar(final char separatorChar) {
    this.separatorChar = separatorChar;
  }

  private String str;
  private char separatorChar = ',';
}
