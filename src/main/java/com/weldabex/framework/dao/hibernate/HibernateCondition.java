/*
 * Lets a Condition write its own restrictions into a Hibernate DetachedCriteria.
 */
package com.weldabex.framework.dao.hibernate;

import com.weldabex.framework.dao.util.Condition;

import org.hibernate.criterion.DetachedCriteria;

public interface HibernateCondition extends Condition {
	public void populateDetachedCriteria(DetachedCriteria detachedCriteria);
}
