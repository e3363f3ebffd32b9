package com.weldabex.framework.bean;

import java.io.Serializable;

/**
 * 
 * 领域对象标识接口
 */
public interface DomainObject extends Serializable, Cloneable {
	
}
