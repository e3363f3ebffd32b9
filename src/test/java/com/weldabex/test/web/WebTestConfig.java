/*
 * Adds an Item domain engine and an Echo REST service to the framework configuration as beans that
 * WebTest calls through HTTP. Color and Item are types that the tests pass by name to the System
 * service actions.
 */
package com.weldabex.test.web;

import com.weldabex.framework.annotation.DomainEngine;
import com.weldabex.framework.annotation.DomainEntity;
import com.weldabex.framework.annotation.NamePosition;
import com.weldabex.framework.annotation.PrimaryKey;
import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.rest.ActionMethod;
import com.weldabex.framework.rest.RequestParameters;
import com.weldabex.framework.rest.RestService;
import com.weldabex.framework.rest.bind.annotation.ParameterObject;
import com.weldabex.framework.rest.bind.annotation.ParameterVariable;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * What an application adds to the framework's configuration: a domain engine and a REST service.
 */
@Configuration
public class WebTestConfig {

	/**
	 * Given by class name to the enums action; the message texts give RED a local text but not
	 * GREEN.
	 */
	public enum Color {
		RED, GREEN
	}

	@DomainEntity(name = "item")
	public static class Item implements DomainObject {
		private static final long serialVersionUID = 1L;
		/**
		 * The key that the translate action's "item:1" is matched against.
		 */
		@PrimaryKey
		String id;
		/**
		 * Supplies the name the translate action returns, "first" for id "1".
		 */
		@NamePosition
		String name;
	}

	@DomainEngine(types = Item.class)
	public static class ItemEngine {
		/**
		 * Read method for Item: only id "1" yields an object, and every other id gets null, which
		 * translate reports as not found.
		 */
		@DomainEngine.R
		public Item get(String id) {
			if (!"1".equals(id))
				return null;
			Item item = new Item();
			item.id = id;
			item.name = "first";
			return item;
		}
	}

	@RestService(name = "test.Echo")
	public static class EchoService {
		@ActionMethod(response = "json")
		public Object next(@ParameterVariable("n") Integer n, @ParameterObject RequestParameters params) {
			return params.getClass().getSimpleName() + ":" + (n + 1);
		}
	}

	@Bean
	ItemEngine itemEngine() {
		return new ItemEngine();
	}

	@Bean
	EchoService echoService() {
		return new EchoService();
	}
}
