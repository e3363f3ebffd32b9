/*
 * Typed save, update, load-all and delete-all for the entity class given to the constructor, all
 * through Spring's HibernateTemplate, which needs a SessionFactory set on this support class.
 */
package com.weldabex.framework.dao.hibernate;

import com.weldabex.framework.util.DomainObjectUtils;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate DAO base for one entity class.
 */
public class BaseHibernateDaoSupport<T> extends HibernateDaoSupport {

	protected Class<T> entityClass;

	public BaseHibernateDaoSupport(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public String getEntityName() {
		return DomainObjectUtils.getEntityName(entityClass);
	}

	public void saveOrUpdate(T object) {
		getHibernateTemplate().saveOrUpdate(object);
	}

	public void updateObject(T object) {
		getHibernateTemplate().update(object);
	}

	/**
	 * Loads every row into memory first, then deletes the loaded entities.
	 */
	public void deleteAll() {
		getHibernateTemplate().deleteAll(findAll());
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		return getHibernateTemplate().loadAll(entityClass);
	}
}
