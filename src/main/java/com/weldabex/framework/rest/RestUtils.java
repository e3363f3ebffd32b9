/*
 * Builds a Sorter and a paging Range from request parameters. Sort fields come from repeated sort
 * values paired by position with dir values, or from a JSON sort value handed to
 * ExtjsDataConvertor; with no sort values a default field applies. Paging reads start, page and
 * limit or pageSize and derives what is missing.
 */
package com.weldabex.framework.rest;

import com.weldabex.framework.dao.util.Range;
import com.weldabex.framework.dao.util.Sorter;
import com.weldabex.framework.util.ExtjsDataConvertor;
import com.weldabex.framework.util.JSONUtils;

import org.apache.commons.lang3.StringUtils;

public final class RestUtils {
	/**
	 * Public and non-final, so changing it alters the default for every later getRange call.
	 */
	public static int DEFAULT_PAGE_SIZE = 100;
	
	public static Sorter getSorter(RestContext context, String defaultSortField){
		return getSorter((RequestParameters)context.getParameterObject(), defaultSortField);
	}
	
	public static Sorter getSorter(RequestParameters reqParams){
		return getSorter(reqParams, null);
	}
	
	/**
	 * Falls back to descending order when the default field is used.
	 */
	public static Sorter getSorter(RequestParameters reqParams, String defaultSortField){
		return getSorter(reqParams, defaultSortField, true);
	}
	
	public static Sorter getSorter(RestContext context, String defaultSortField, boolean desc){
		return getSorter((RequestParameters)context.getParameterObject(), defaultSortField, desc);
	}
	
	public static Sorter getSorter(RequestParameters reqParams, String defaultSortField, boolean desc){
		Object[] sorts = reqParams.getParameterValues("sort");
		Object[] dirs = reqParams.getParameterValues("dir");
		Sorter sorter = null;
		if(sorts != null && sorts.length > 0){
			for(int i = 0; i < sorts.length; i++){
				String sort = (String)sorts[i];
				// The first JSON sort value wins and discards any sorter built from earlier plain
				// values.
				if(JSONUtils.isJSON(sort)){
					return ExtjsDataConvertor.convertSorter(sort);
				}
				
				if(StringUtils.isBlank(sort)){
					continue;
				}
				
				String dir = null;
				if(dirs != null && dirs.length > i){
					dir = (String)dirs[i];
				}
				
				// A missing or non-desc dir sorts ascending: sort=[name,age] with dir=[desc] gives
				// name desc, age asc.
				if(StringUtils.equalsIgnoreCase("desc", dir)){
					(sorter = getOrCreateSorter(sorter)).desc(sort);
				}else{
					(sorter = getOrCreateSorter(sorter)).asc(sort);
				}
			}
		}else{
			if(StringUtils.isNotBlank(defaultSortField)){
				if(desc){
					(sorter = getOrCreateSorter(sorter)).desc(defaultSortField);
				}else{
					(sorter = getOrCreateSorter(sorter)).asc(defaultSortField);
				}
			}else{
				// Null means no sorting; it also stays null when every sort value is blank.
				return null;
			}
		}
		return sorter;
	}
	
	private static Sorter getOrCreateSorter(Sorter sorter){
		if(sorter == null){
			sorter = new Sorter();
		}
		return sorter;
	}
	
	public static Range getRange(RequestParameters reqParams){
		return getRange(reqParams, RestUtils.DEFAULT_PAGE_SIZE);
	}
	
	public static Range getRange(RequestParameters reqParams, int defaultPageSize){
		Integer start = reqParams.getParameter("start", Integer.class);
		Integer page = reqParams.getParameter("page", Integer.class);
		Integer limit = reqParams.getParameter("limit", Integer.class);
		if(limit == null){
			limit = reqParams.getParameter("pageSize", Integer.class);
		}
		if(limit == null){
			limit = defaultPageSize;
		}
		
		if(page == null || page < 1){
			page = 1;
		}
		
		if(start == null){
			// Start is derived only when absent: page 3 with limit 20 gives start 40, while a
			// given start overrides page.
			start = (page - 1) * limit;
		}
		
		return new Range(start, limit);
	}
}
