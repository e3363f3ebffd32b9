/*
 * Dispatches events to this bean's annotated handler methods. At startup, start scans EventHandler
 * methods, resolves each target bean, subscribes once per EventTarget and indexes the methods by
 * target plus lowercased type. handleEvent rebuilds that key from the event, adds "*" handlers and
 * calls each method reflectively with the event. Spring starts it automatically, ordered by
 * getPhase.
 */
package com.weldabex.framework.events;

import com.weldabex.framework.annotation.AnnotationUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.SmartLifecycle;

/**
 * 事件监听器
 *
 *
 */
public abstract class AutoDispatchEventListener extends EventListener implements SmartLifecycle{

	@Autowired
	ApplicationContext applicationContext;
	Map<String, Set<Method>> handlers = new HashMap<String, Set<Method>>();
	
	@Override
	public void handleEvent(EventObject event) {
		// Keys match those built in start; for example, a target printing as T with type "Saved"
		// gives "T#saved".
		String key = event.getTarget() + "#" + event.getType().toLowerCase();

		Set<Method> list = handlers.get(key);
		if(list == null) {
			list = new LinkedHashSet<Method>();
		} else {
			// A copy, so merging wildcard handlers never alters the stored set.
			list = new LinkedHashSet<Method>(list);
		}
		
		// Handlers declared with type "*" run for every event of this target, after the
		// type-specific ones and at most once each.
		key = event.getTarget() + "#*";
		Set<Method> anyTypeHandlers = handlers.get(key);
		if(anyTypeHandlers != null) {
			for(Method method : anyTypeHandlers) {
				if(!list.contains(method)) {
					list.add(method);
				}
			}
		}
		
		for(Method method : list) {
			// start makes each handler accessible once, so private handler methods can be invoked
			// and no call resets that while another thread invokes the same method.
			boolean isAccesiable = method.isAccessible(); 
			try {
				if(!isAccesiable) {
					method.setAccessible(true);
				}
				method.invoke(this, event);
			}catch(Exception ex) {
				ex.printStackTrace();
			}finally {
				if(!isAccesiable) {
					method.setAccessible(false);
				}
			}
		}
	}

	@Override
	public void start() {
		Map<String,EventTarget> targets = new HashMap<String,EventTarget>();
		Method[] methods = AnnotationUtils.getAnnotationMethods(this.getClass(), EventHandler.class);
		EventHandler teh = this.getClass().getAnnotation(EventHandler.class);
		
		for(Method method : methods) {
			EventHandler meh = method.getAnnotation(EventHandler.class);
			String target = meh.target();
			// A method-level target wins; the class-level target is only a fallback.
			if(target.isEmpty() && teh != null) {
				target = teh.target();
			}
			if(target.isEmpty()) {
				continue;
			}
			
			Object et = applicationContext.getBean(target);
			if(!(et instanceof EventTarget)) {
				continue;
			}
			// Subscribe once per target name, so each event reaches this listener only once.
			if(!targets.containsKey(target)) {
				((EventTarget)et).addEventListener(this);
				targets.put(target, (EventTarget)et);
			}
			
			method.setAccessible(true);
			for(String type : meh.types()) {
				String key = et + "#" + type.toLowerCase();
				Set<Method> list = handlers.get(key);
				if(list == null){
					list = new LinkedHashSet<Method>();
					handlers.put(key,list);
				}
				list.add(method); 
			}
		}
		running = true;
	}
	
	@Override
	public void stop() {
		running = false;
	}
	
	boolean running = false;
	@Override
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * The class-level order becomes the lifecycle phase, or 0 when the class has no annotation.
	 */
	public int getPhase() {
		EventHandler teh = this.getClass().getAnnotation(EventHandler.class);
		return teh == null ? 0 : teh.order();
	}

	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public void stop(Runnable callback) {
		running = false;
		callback.run();
	}
}
