/*
 * Registers bean definitions in the running Spring context on demand and hands back the bean. Each
 * lookup checks containsLocalBean and adds a generic definition for the class only when that name
 * is absent. It then asks the context for the bean, so later calls reuse the first definition.
 * Every method is synchronized on the instance, so the check and the registration cannot
 * interleave.
 */
package com.weldabex.framework.bean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class DynamicBeanFactory {
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Returns null when the class cannot be loaded, after printing the stack trace.
	 */
	public synchronized Object registerBean(String className){
		try {
			return registerBean(Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized <T> T registerBean(String className, Class<T> clazz) {
		return clazz.cast(registerBean(className));
	}

	public synchronized <T> T getBean(String beanId, Class<T> clazz) {
		if (!applicationContext.containsLocalBean(beanId)) {
			registerDynamicBean(beanId, clazz);
		}
		return applicationContext.getBean(beanId, clazz);
	}

	public synchronized <T> T registerBean(final Class<T> clazz) {
		// The name is derived from the class, e.g. a.b.Foo becomes dynamic.a.b.Foo, so the same
		// class always maps to the same bean.
		String beanName = parseBeanName(clazz.getName());

		if (!applicationContext.containsLocalBean(beanName)) {
			registerDynamicBean(beanName, clazz);
		}
		return applicationContext.getBean(beanName, clazz);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private synchronized void registerDynamicBean(final String beanName,
			final Class<?> clazz) {
		// Requires a ConfigurableApplicationContext backed by a DefaultListableBeanFactory; any
		// other context fails here with ClassCastException.
		ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) applicationContext;
		DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) configurableApplicationContext
				.getBeanFactory();

		BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
				.genericBeanDefinition(clazz);

		defaultListableBeanFactory.registerBeanDefinition(beanName,
				beanDefinitionBuilder.getBeanDefinition());
	}

	private static String parseBeanName(final String className) {
		return "dynamic." + className;
	}
}
