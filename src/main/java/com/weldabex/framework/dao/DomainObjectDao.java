/*
 * Declares the persistence contract for one entity type T. It covers the entity's name, class and
 * key, create, update and delete by id or by object, and queries by property, by query string or
 * by Condition. A Condition query can add a Sorter, a row limit, or a Range to get a paged
 * PaginationSupport result.
 */
package com.weldabex.framework.dao;

import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.dao.util.Condition;
import com.weldabex.framework.dao.util.PaginationSupport;
import com.weldabex.framework.dao.util.Range;
import com.weldabex.framework.dao.util.Sorter;

import java.util.Collection;
import java.util.List;

public interface DomainObjectDao<T extends DomainObject> {
	public Class<T> getEntityType();

	public String getEntityName();

	public String getEntityPK();

	public T loadObject(String id);

	/**
	 * The new object's identifier comes back as a String, the same form loadObject and
	 * deleteObject take.
	 */
	public String createObject(T domainObject);

	public void saveOrUpdate(T domainObject);

	public void updateObject(T domainObject);

	public void deleteObject(String id);

	public void deleteObject(T domainObject);

	public void deleteObjects(String[] ids);

	public void deleteObjects(T[] domainObjects);

	public void deleteObjects(Collection<T> domainObjects);

	public void deleteAll();

	public T getObject(String key, Object val);

	public Collection<T> findAll();

	public List<?> listByQuery(String queryStr, Object... values);

	public List<?> listByQuery(String queryStr);

	public List<T> listByProperty(String key, Object val);

	/**
	 * Filter, page window and ordering are given together, and the page comes back wrapped in
	 * PaginationSupport instead of a bare list.
	 */
	public PaginationSupport<T> search(Condition condition, Range range, Sorter sorter);

	public List<T> listByCondition(Condition condition);

	public List<T> listByCondition(Condition condition, Sorter sorter);

	public List<T> listByCondition(Condition condition, int limit);

	public List<T> listByCondition(Condition condition, Sorter sorter, int limit);

	public int countByCondition(Condition condition);

	public int deleteByCondition(Condition condition);

}
