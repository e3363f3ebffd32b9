/*
 * Answers table, primary-key column and entity-name questions from the Hibernate mappings held by
 * a Spring LocalSessionFactoryBean. The first lookup by class and the first lookup by entity name
 * each build a map once from the configuration's class mappings, keyed by class name or by entity
 * name. Later lookups read those maps. The factory bean must be set before the first lookup.
 */
package com.weldabex.framework.dao.hibernate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.mapping.PersistentClass;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class HibernateConfigurationHelper {
	/**
	 * Built on first use, so mappings added to the configuration afterwards are not seen.
	 */
	private Map<String, PersistentClass> classNameMap = null;

	private Map<String, PersistentClass> entityNameMap = null;

	private LocalSessionFactoryBean localSessionFactoryBean;

	public void setLocalSessionFactoryBean(LocalSessionFactoryBean localSessionFactoryBean) {
		this.localSessionFactoryBean = localSessionFactoryBean;
	}

	public String getPkColumnName(Class clazz) {
		// Uses column 0 of the primary key, so a composite key yields only its first column.
		return getPersistentClass(clazz).getTable().getPrimaryKey().getColumn(0).getName();
	}

	public String getPkColumnName(String entityName) {
		return getPersistentClass(entityName).getTable().getPrimaryKey().getColumn(0).getName();
	}

	public String getTableName(Class clazz) {
		return getPersistentClass(clazz).getTable().getName();
	}

	public String getTableName(String entityName) {
		return getPersistentClass(entityName).getTable().getName();
	}

	public String getEntityName(Class clazz) {
		return getPersistentClass(clazz).getEntityName();
	}

	/**
	 * Synchronized so concurrent first calls build the map once. An unmapped class gives null
	 * here, and the public getters then throw NullPointerException.
	 */
	private synchronized PersistentClass getPersistentClass(Class clazz) {
		if (classNameMap == null) {
			classNameMap = new HashMap<String, PersistentClass>();
			Iterator iterator = localSessionFactoryBean.getConfiguration().getClassMappings();
			while (iterator.hasNext()) {
				PersistentClass pc = (PersistentClass) iterator.next();
				classNameMap.put(pc.getClassName(), pc);
			}
		}
		return classNameMap.get(clazz.getName());
	}

	/**
	 * Same lazy build as the class-keyed map, but keyed by entity name. An unknown name gives
	 * null.
	 */
	private synchronized PersistentClass getPersistentClass(String entityName) {
		if (entityNameMap == null) {
			entityNameMap = new HashMap<String, PersistentClass>();
			Iterator iterator = localSessionFactoryBean.getConfiguration().getClassMappings();
			while (iterator.hasNext()) {
				PersistentClass pc = (PersistentClass) iterator.next();
				entityNameMap.put(pc.getEntityName(), pc);
			}
		}
		return entityNameMap.get(entityName);
	}

}
