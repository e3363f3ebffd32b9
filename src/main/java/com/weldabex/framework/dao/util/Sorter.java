package com.weldabex.framework.dao.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort order: fields with their direction, in the order they were added.
 */
public class Sorter {

	/**
	 * One sort field and whether it is descending.
	 */
	public static class Order {
		private final String field;
		private final boolean desc;

		Order(String field, boolean desc) {
			this.field = field;
			this.desc = desc;
		}

		public String getField() {
			return field;
		}

		public boolean isDesc() {
			return desc;
		}
	}

	private List<Order> orders = new ArrayList<Order>();

	public Sorter asc(String field) {
		orders.add(new Order(field, false));
		return this;
	}

	public Sorter desc(String field) {
		orders.add(new Order(field, true));
		return this;
	}

	public List<Order> getOrders() {
		return orders;
	}
}
