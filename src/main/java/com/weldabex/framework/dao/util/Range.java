package com.weldabex.framework.dao.util;

/**
 * A page of results: the first row and the number of rows.
 */
public class Range {
	private int start;
	private int limit;

	public Range(int start, int limit) {
		this.start = start;
		this.limit = limit;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
