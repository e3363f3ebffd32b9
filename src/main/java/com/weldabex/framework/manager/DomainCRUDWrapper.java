/*
 * Contract for getting, creating, updating and deleting one domain type, and for telling which
 * classes it handles.
 */
package com.weldabex.framework.manager;

import com.weldabex.framework.bean.DomainObject;

public interface DomainCRUDWrapper<T extends DomainObject> {
	T get(String id);
	String create(T o);
	void update(T o);
	void delete(T o);
	boolean supports(Class<?> wrapClass);
}
