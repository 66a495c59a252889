/*
 * Collects the split pieces into a HashSet, so repeats collapse and order is lost: "b,a,b" gives a
 * set holding a and b.
 */
package com.renvalor.common.springbean;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 将传入的字符串以","分割，创建HashSet
 * 
 */
public class StringToSetBeanFactory extends SplitStringBeanFactory<Set<String>> {

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.renvalor.common.springbean.SplitStringBeanFactory#createFromArray
   * (java.lang.String[])
   */
  @Override
  protected Set<String> createFromArray(final String[] arr) {
    return Sets.newHashSet(arr);
  }
}
