/*
 * Hands the split pieces back as the bean itself, so a value of "x,y" becomes a two-element String
 * array.
 */
package com.renvalor.common.springbean;

/**
 * 将传入的字符串以","分割，创建String数组
 * 
 */
public class StringToArrayBeanFactory extends SplitStringBeanFactory<String[]> {

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.renvalor.common.springbean.SplitStringBeanFactory#createFromArray
   * (java.lang.String[])
   */
  @Override
  protected String[] createFromArray(final String[] arr) {
    return arr;
  }
}
