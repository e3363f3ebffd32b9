/*
 * On first call, getCRUDcrudWarpperMap collects every bean annotated with @DomainEngine and maps
 * each class in that annotation's types to a Wrapper over the bean. The map is built once under
 * the factory's lock and reused, so beans added later are not seen.
 */
package com.weldabex.framework.manager;

import com.weldabex.framework.annotation.AnnotationUtils;
import com.weldabex.framework.annotation.DomainEngine;
import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.exception.SystemException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Builds, once, a CRUD wrapper for every type served by a @DomainEngine bean: get, create, update
 * and delete call the bean's @R, @C, @U and @D method for that type.
 */
public class DomainEngineFactory {

	@Autowired
	private ApplicationContext applicationContext;

	private Map<Class<? extends DomainObject>, DomainCRUDWrapper<? extends DomainObject>> map;

	public synchronized Map<Class<? extends DomainObject>, DomainCRUDWrapper<? extends DomainObject>> getCRUDcrudWarpperMap() {
		if (map == null) {
			map = new HashMap<Class<? extends DomainObject>, DomainCRUDWrapper<? extends DomainObject>>();
			for (Object engine : applicationContext.getBeansWithAnnotation(DomainEngine.class).values()) {
				// getUserClass looks past a CGLIB subclass to the declared class, where the
				// @DomainEngine annotation sits.
				Class<?> engineClass = ClassUtils.getUserClass(engine);
				for (Class<? extends DomainObject> type : engineClass.getAnnotation(DomainEngine.class).types()) {
					// A type listed by two engines keeps the one put last.
					map.put(type, new Wrapper<DomainObject>(engine, type));
				}
			}
		}
		return map;
	}

	/**
	 * The type's CRUD methods on one engine bean.
	 */
	private static class Wrapper<T extends DomainObject> implements DomainCRUDWrapper<T> {
		private final Object engine;
		private final Class<? extends DomainObject> type;
		private final Method get, create, update, delete;

		Wrapper(Object engine, Class<? extends DomainObject> type) {
			this.engine = engine;
			this.type = type;
			Class<?> engineClass = ClassUtils.getUserClass(engine);
			get = find(engineClass, DomainEngine.R.class);
			create = find(engineClass, DomainEngine.C.class);
			update = find(engineClass, DomainEngine.U.class);
			delete = find(engineClass, DomainEngine.D.class);
		}

		/**
		 * The method marked for this type; one left at DomainObject.class serves every type.
		 */
		private Method find(Class<?> engineClass, Class<? extends Annotation> mark) {
			// Example: with @R(type = User.class) and @R(type = DomainObject.class) on the engine,
			// User gets the first and any other type gets the second.
			Method any = null;
			for (Method m : AnnotationUtils.getAnnotationMethodsWithSupers(engineClass, mark)) {
				Object markType = org.springframework.core.annotation.AnnotationUtils.getValue(m.getAnnotation(mark), "type");
				// Identity comparison: only the exact class matches, not a subclass or superclass
				// of it.
				if (markType == type)
					return m;
				if (markType == DomainObject.class && any == null)
					any = m;
			}
			return any;
		}

		private Object call(Method method, Object arg) {
			// Methods are looked up when the wrapper is built, but a missing one fails only here,
			// when it is called.
			if (method == null)
				throw new SystemException("no " + type.getName() + " method on " + engine.getClass().getName());
			ReflectionUtils.makeAccessible(method);
			// The marked method must take exactly one parameter; Spring's ReflectionUtils rethrows
			// a checked exception from it as UndeclaredThrowableException.
			return ReflectionUtils.invokeMethod(method, engine, arg);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(String id) {
			return (T) call(get, id);
		}

		@Override
		public String create(T o) {
			Object id = call(create, o);
			// An id returned as Long 7 comes back as "7".
			return id == null ? null : id.toString();
		}

		@Override
		public void update(T o) {
			call(update, o);
		}

		@Override
		public void delete(T o) {
			call(delete, o);
		}

		@Override
		public boolean supports(Class<?> wrapClass) {
			return type.isAssignableFrom(wrapClass);
		}
	}
}
