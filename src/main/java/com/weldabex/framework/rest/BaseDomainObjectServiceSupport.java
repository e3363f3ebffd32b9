package com.weldabex.framework.rest;

import com.weldabex.framework.bean.DomainObject;

/**
 * Base of the REST services of one domain type; RestServiceRegistry names such a service after
 * its entity when its @RestService has no name.
 */
public abstract class BaseDomainObjectServiceSupport<T extends DomainObject> {

	private Class<T> entityType;

	public BaseDomainObjectServiceSupport(Class<T> entityType) {
		this.entityType = entityType;
	}

	public Class<T> getEntityType() {
		return entityType;
	}
}
