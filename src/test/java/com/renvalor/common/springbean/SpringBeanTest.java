/*
 * Loads spring-beans.xml into a fresh context for each test and checks three things. String beans
 * split into a Set and an array. A Factory creates a new prototype instance on each call. Two
 * recording BeanProcessors see every other bean, in definition order.
 */
package com.renvalor.common.springbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.renvalor.common.Factory;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringBeanTest {
  /**
   * A new context for each test instance, closed after each test.
   */
  private final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
      "spring-beans.xml");

  @After
  public void close() {
    context.close();
  }

  @Test
  public void stringsAreSplitIntoSetsAndArrays() {
    assertEquals(Sets.newHashSet("admin", "user"), context.getBean("roles", Set.class));
    // The expected array keeps a comma inside its first element.
    assertArrayEquals(new String[] { "/a,b", "/c" }, context.getBean("paths", String[].class));
    // Exactly one bean is registered for each of the two types.
    assertEquals(Arrays.asList("roles"), Arrays.asList(context.getBeanNamesForType(Set.class)));
    assertEquals(Arrays.asList("paths"), Arrays.asList(context.getBeanNamesForType(String[].class)));
  }

  @Test
  public void factoryCreatesPrototypeBeansOfItsContext() {
    @SuppressWarnings("unchecked")
    Factory<StringBuilder> factory = context.getBean("builderFactory", Factory.class);
    StringBuilder created = factory.create();
    assertEquals("", created.toString());
    // Each create call gives a new instance.
    assertNotSame(created, factory.create());
  }

  @Test
  public void processorsSeeEveryBeanBeforeAndAfterInitialisation() {
    // The recording processors are not in the list, so they do not see themselves or each other.
    List<String> beans = Lists.newArrayList("roles", "paths", "builderFactory");
    assertEquals(beans, context.getBean("before", Recorder.class).names);
    assertEquals(beans, context.getBean("after", Recorder.class).names);
  }

  public static class Recorder implements BeanProcessor {
    private final List<String> names = Lists.newArrayList();

    @Override
    public Object proecess(Object bean, String beanName) {
      names.add(beanName);
      return bean;
    }
  }
}
