/*
 * Gives persistent subclasses a map of named attributes, mapped to one column through a custom
 * Hibernate type. The map is created lazily in getAttributes, and every other accessor goes
 * through that getter, so none of them meets a null map.
 */
package com.weldabex.framework.bean;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * 
 * 为bean提供可以动态添加编辑的属性支持(attribute)。
 * 在数据库中的实现类型为varchar
 */
@MappedSuperclass
public abstract class ExtendableObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private Map<String, Object> attributes;
	
	@Type(type = "com.weldabex.framework.dao.util.MapType")
	@Column(name="VC2_ATTRIBUTES",length=4000)
	public Map<String, Object> getAttributes() {
		if(attributes == null){
			attributes = new HashMap<String, Object>();
		}
		return attributes;
	}

	/**
	 * Passing null is allowed; the next read replaces it with an empty map.
	 */
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * Same as addAttribute: an existing value under the name is replaced.
	 */
	public ExtendableObject setAttribute(String name, Object value){
		getAttributes().put(name, value);
		return this;
	}
	
	public ExtendableObject addAttribute(String name, Object value){
		getAttributes().put(name, value);
		return this;
	}
	
	public ExtendableObject removeAttribute(String name){
		getAttributes().remove(name);
		return this;
	}
	
	@Transient
	public Object getAttribute(String name){
		return getAttributes().get(name);
	}
	
	@Transient
	public <T> T getAttribute(String name, Class<T> clz){
		// A missing name yields null; a value of another type throws ClassCastException.
		return clz.cast(getAttributes().get(name));
	}
	
	/**
	 * Copies the entries into a new map; the values themselves are shared.
	 */
	public Map<String,Object> cloneAttributes(){
		Map<String,Object> cloneAttributes = Maps.newHashMap();
		cloneAttributes.putAll(getAttributes());
		return cloneAttributes;
	}
}
