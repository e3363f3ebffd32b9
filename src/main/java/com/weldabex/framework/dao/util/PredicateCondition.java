/*
 * Adapts a typed accept check to the Commons Collections Predicate contract, so a null or
 * wrong-type object evaluates to false instead of throwing.
 */
package com.weldabex.framework.dao.util;

import org.apache.commons.collections.Predicate;

/**
 * 扩展Predicate接口，增加白盒重写能力
 *
 */
public abstract class PredicateCondition<T> implements Predicate,Condition {

	public abstract boolean accept(T obj);

	@Override
	public boolean evaluate(Object object) {
		if(object == null){
			return false;
		}
		try {
			return accept((T)object);
		} catch (ClassCastException e) {
			return false;
		}
	}

}
