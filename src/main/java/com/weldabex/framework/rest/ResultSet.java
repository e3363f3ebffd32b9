/*
 * Holds a tabular result: a list of field definitions, a list of rows wrapping maps or beans, and
 * a total count. Rows read through getRows or getRowAt are wrapped in ProxyRow, which resolves
 * each value through the result set's current fields, calling a field's Fetcher when it has one
 * and otherwise reading the underlying map entry or bean property. A field named * makes rows
 * expose all their own names besides the listed ones. Each addRows call also raises total by the
 * number of rows it adds.
 */
package com.weldabex.framework.rest;

import com.google.common.collect.Maps;
import com.weldabex.framework.dao.util.PaginationSupport;
import com.weldabex.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cglib.beans.BeanMap;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 *  该类用来表示一个基本统计结果，每一次统计都会有多个Fields组成，Fields会对应多个数据，
 * 每一条数据由row来组成
 */
public class ResultSet {
	/**
	 *  定义汇总数据的Fetcher，会根据某行数据得到汇总值
	 * @param <K>
	 */
	public static interface Fetcher<K>{
		/**
		 * Receives the underlying row and, when called from ProxyRow, the requested field name as
		 * obj.
		 */
		K fetch(Row row, Object obj);
	}
	
	/**
	 *  汇总结果的字段定义
	 */
	public static class Field{
		String name;
		Fetcher<?> fetcher;
		
		public Field(){
		}
		
		public Field(String name){
			this.name = name;
		}
		
		public Field(String name, Fetcher<?> fetcher){
			this.name = name;
			this.fetcher = fetcher;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Fetcher<?> getFetcher() {
			return fetcher;
		}

		public void setFetcher(Fetcher<?> fetcher) {
			this.fetcher = fetcher;
		}
	}
	
	private List<Field> fields = new ArrayList<Field>();
    private List<Row> rows = new ArrayList<Row>();
	/**
	 * Starts at zero and grows with each addRows; setTotal overwrites it.
	 */
	private int total = 0;

	public ResultSet(){
	}
	
	/**
	 *  使用指定的结果总数初始化结果集
	 * @param total	结果总数
	 * @param rows	结果行记录
	 */
	public ResultSet(int total, Object... rows){
		// The argument array binds to addRows(Object...), so even Row or Map arguments are wrapped
		// as BeanRow.
		addFields("*");
		addRows(rows);
		// Assigned after addRows so the given total replaces the row count addRows added.
		this.total = total;
	}
	
	public ResultSet(Object... rows){
		addFields("*");
		addRows(rows);
	}
	
	public ResultSet(List<?> objs){
		addFields("*");
		addRows(objs.toArray(new Object[0]));
	}
	
	public ResultSet(PaginationSupport<?> ps){
		addFields("*");
		addRows(ps.getItems().toArray(new Object[0]));
		this.total = ps.getTotalCount();
	}
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @return the fields
	 */
	public List<Field> getFields() {
		return fields;
	}
	
	/**
	 * @param fields the fields to set
	 */
	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
	
	/**
	 * 移除指定的字段
	 * @param name
	 */
	public Field removeField(String name){
		// Removes inside the for-each but returns at once, so the iterator is never advanced after
		// the removal.
		for (Field field : this.fields) {
			if(StringUtils.compare(name, field.getName())){
				this.fields.remove(field);
				return field;
			}
		}
		return null;
	}

	/**
	 * 获取指定的字段
	 * @param name
	 */
	public Field getField(String name){
		for (Field field : fields) {
			if(StringUtils.compare(name, field.getName())){
				return field;
			}
		}
		return null;
	}
	
	/**
	 * 获取所有的带fetcher的字段
	 * @return
	 */
	public List<Field> getFetcherFields(){
		List<Field> fetcherFields = new ArrayList<Field>();
		for (Field field : fields) {
			if(field.getFetcher() != null){
				fetcherFields.add(field);
			}
		}
		return fetcherFields;
	}

	public void clearFields(){
		if(fields != null){
			fields.clear();
		}
	}
	
	/**
	 * Clears existing fields first; unless * is among the names, rows then expose only the listed
	 * names.
	 */
	public void setFields(String... fieldNames){
		if(this.fields != null){
			this.fields.clear();
		}
		addFields(fieldNames);
	}
	
	public void addFields(String... fieldNames){
		for (String fieldName : fieldNames) {
			fields.add(new Field(fieldName));
		}
	}
	
	public void addField(String fieldName, Fetcher<?> fetcher) {
		fields.add(new Field(fieldName, fetcher));
	}

	/**
	 * 获取结果行
	 * @return
	 */
	public List<Row> getRows(){
		// Builds a new list on each call, so adding to it does not change the result set.
		List<Row> list = new ArrayList<Row>();
		for(Row row : rows){
			list.add(ProxyRow.class.isInstance(row) ? row : new ProxyRow(row));
		}
		return list;
	}
	
	/**
	 * 获取结果记录数
	 * @return
	 */
	public int getRowCount(){
		return this.rows.size();
	}
	
	/**
	 * 获取字段数
	 * @return
	 */
	public int getFieldCount(){
		return this.fields.size();
	}
	
	public Row getRowAt(int index){
		Row row = rows.get(index);
		return ProxyRow.class.isInstance(row) ? row : new ProxyRow(row);
	}
	
	public void setRows(List<Row> rows){
		this.rows = rows;
	}

	/**
	 * 向ResultSet里添加结果行
	 * @param rows
	 */
	public void addRows(Row... rows){
		for (Row row : rows) {
			this.rows.add(row);
		}
		// Adds to total on every call: two calls of 3 rows each on an empty set give total 6.
		total += rows.length;
	}
	
	/**
	 * 向ResultSet里添加结果行
	 * @param rows
	 */
	public void addRows(Map<String, Object>... rows){
		for (Map<String, Object> row : rows) {
			this.rows.add(new MapRow(row));
		}
		total += rows.length;
	}
	
	/**
	 * 向ResultSet里添加结果行
	 * @param rows
	 */
	public void addRows(Object... rows){
		for (Object row : rows) {
			this.rows.add(new BeanRow(row));
		}
		total += rows.length;
	}
	
	/**
	 * 向ResultSet里添加结果行
	 * @param rows
	 */
	public void addRows(List<Object> rows){
		for (Object row : rows) {
			this.rows.add(new BeanRow(row));
		}
		total += rows.size();
	}
	
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).
				append("fields", this.getFields()).
				append("rows", this.getRows()).
				toString();
	}

	/**
	 * Inner class, so it reads the enclosing result set's fields at call time; changing fields
	 * later changes what existing proxies return.
	 */
	class ProxyRow implements Row{
		private Row delegate;
		
		public Object getOriginal() {
			return delegate.getOriginal();
		}

		public ProxyRow(Row delegate){
			this.delegate = delegate;
		}

		public Object getValue(String name) {
			Field field = getField(name);
			// A listed field without a fetcher, and any unlisted name, fall through to the
			// underlying row.
			if(field != null && field.getFetcher() != null){
				@SuppressWarnings("rawtypes")
				Fetcher t = field.getFetcher();
				return t.fetch(delegate, name);
			}else{
				return delegate.getValue(name);
			}
		}

		public <T> T getValue(String field, Class<T> clz) {
			return clz.cast(getValue(field));
		}

		public List<String> getFields() {
			// The set merges duplicates between listed names and the row's own names; order is not
			// kept.
			Set<String> names = new HashSet<String>();
			boolean hasAll = false;
			for (Field field : fields) {
				// The * entry itself is not reported as a field name.
				if(StringUtils.compare("*", field.getName())){
					hasAll = true;
					continue;
				}
				
				names.add(field.getName());
			}

			if(hasAll){
				for(String name : delegate.getFields()){
					names.add(name);
				}
			}
			return new ArrayList<String>(names);
		}
		
		@Override
		public String toString() {
			// Values go through getValue, so fetcher results appear here too.
			Map<String, Object> rowMap = Maps.newHashMap();
			for (String fieldName : getFields()) {
				rowMap.put(fieldName, this.getValue(fieldName));
			}
			return rowMap.toString();
		}
	}
	
	public interface Row{
		Object getValue(String field);
		
		<T> T getValue(String field, Class<T> clz);
		
		List<String> getFields();
		
		Object getOriginal();
	}
	
	public static class MapRow implements Row{
		/**
		 * Held as given, so later changes to the passed map show through this row.
		 */
		Map<String, Object> map;
		
		@Override
		public Object getOriginal() {
			return map;
		}

		public MapRow(){
			map = new HashMap<String, Object>();
		}
		
		public MapRow(Map<String, Object> map){
			this.map = map;
		}
		
		public Object getValue(String field) {
			return map.get(field);
		}

		public List<String> getFields() {
			return new ArrayList<String>(map.keySet());
		}

		public <T> T getValue(String field, Class<T> clz) {
			return clz.cast(getValue(field));
		}
	}
	
	public static class BeanRow implements Row{
		private BeanMap beanMap;
		private Object delegate;
		
		public Object getOriginal() {
			return delegate;
		}

		public BeanRow(Object delegate){
			// cglib BeanMap presents the bean's properties as map entries keyed by property name.
			this.beanMap = BeanMap.create(delegate);
			this.delegate = delegate;
		}

		public Object getDelegate(){
			return delegate;
		}
		
		public Object getValue(String field) {
			return beanMap.get(field);
		}

		@SuppressWarnings("unchecked")
		public List<String> getFields() {
			// Keys come from the bean's properties, so a bean row reports every property.
			return new ArrayList<String>((Set<String>)beanMap.keySet());
		}

		public <T> T getValue(String field, Class<T> clz) {
			return clz.cast(getValue(field));
		}
	}
}
