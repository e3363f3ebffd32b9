package com.weldabex.framework.dao.util;

import java.util.List;

/**
 * One page of items and the total count of all matches.
 */
public class PaginationSupport<T> {
	private List<T> items;
	private int totalCount;

	public PaginationSupport(List<T> items, int totalCount) {
		this.items = items;
		this.totalCount = totalCount;
	}

	public List<T> getItems() {
		return items;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
