/*
 * Maps service names to beans annotated with RestService in the application context and its
 * parent, building the map on the first lookup. A name is the annotation's name, or the entity
 * name when that is empty and the bean is a BaseDomainObjectServiceSupport. When a lookup misses
 * after the map is built, the beans are fetched again and only the matching one is added.
 */
package com.weldabex.framework.rest;

import com.weldabex.framework.util.DomainObjectUtils;
import com.weldabex.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;

/**
 *  该类用来注册所有的RestService
 *
 */
public class RestServiceRegistry {
	@Autowired 
	protected ApplicationContext applicationContext;
	private Map<String, Object> map = null;

	private Map<String, Object> initMap() {
		map = new HashMap<String, Object>();
		Map<String, Object> beanMap = applicationContext.
			getBeansWithAnnotation(RestService.class);
		
		// Parent beans are put after the child's, so a parent bean with the same bean name
		// replaces the child's entry.
		if(applicationContext.getParent() != null){
			beanMap.putAll(applicationContext.getParent().
				getBeansWithAnnotation(RestService.class));
		}
		
		for (Object obj : beanMap.values()) {		
			map.put(getServiceName(obj), obj);
		}
		
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String getServiceName(Object obj) {
		RestService annotation = AnnotationUtils.findAnnotation(
				obj.getClass(), RestService.class);
		if(StringUtils.isEmpty(annotation.name()) && BaseDomainObjectServiceSupport.class.isInstance(obj)){
			BaseDomainObjectServiceSupport<?> oss = (BaseDomainObjectServiceSupport) obj;
			return DomainObjectUtils.getEntityName(oss.getEntityType());
		}else{
			return annotation.name();
		}
	}

	/**
	 * Synchronized so two threads do not build or extend the map at once.
	 */
	public synchronized Object getRestService(String name){
		if(map == null){
			return initMap().get(name);
		}else{
			Object service = map.get(name);
			if(service == null){//一旦找不到，就要更新MAP
				//更新MAP
				Map<String, Object> beanMap = applicationContext.
					getBeansWithAnnotation(RestService.class);
				
				if(applicationContext.getParent() != null){
					beanMap.putAll(applicationContext.getParent().
						getBeansWithAnnotation(RestService.class));
				}
				
				for (Object obj : beanMap.values()) {
					String svcName = getServiceName(obj);
					if(StringUtils.compare(svcName, name)){
						service = obj;
						map.put(svcName, obj);
						break;
					}
				}
			}
			
			return service;
		}
	}
}
