/*
 * Converts between objects and URIs of the form protocol:id by finding a handler per protocol name
 * or per class. Handlers come from explicit register calls and, on the first lookup, from one
 * generated handler per entry of the domain engine factory's CRUD wrapper map, using the entity
 * name as protocol and the wrapper's get for the id. Class lookups scan the protocol table for the
 * first handler whose supports accepts the class, and remember that match.
 */
package com.weldabex.framework.protocol;

import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.manager.DomainCRUDWrapper;
import com.weldabex.framework.manager.DomainEngineFactory;
import com.weldabex.framework.util.BeanUtils;
import com.weldabex.framework.util.DomainObjectUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.cglib.proxy.Factory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *    URI协议处理器的注册表，负责对象与URI之间的相互转换。
 * <br>
 * URI格式为：${PROTOCOL}:${ID}
 * <br>
 *  所有Domain对象会自动生成对应的处理器，协议名为实体名。
 */
public class ProtocolRegistry {
    private static final Log log = LogFactory.getLog(ProtocolRegistry.class);
    
	/**
	 * Protocol name to handler; a later registration under the same name replaces the earlier one.
	 */
	private Map<String, ProtocolHandler<?>> table = new HashMap<String, ProtocolHandler<?>>();
	/**
	 * Remembers class-to-handler matches found by supports; misses are not stored, so a class with
	 * no handler rescans the table on each call.
	 */
	private Map<Class<?>, ProtocolHandler<?>> cache = new HashMap<Class<?>, ProtocolHandler<?>>();

	@Autowired 
	private DomainEngineFactory domainEngineFactory;
	
	
	/**
	 * 获取对象的URI
	 * @param object
	 * @return
	 */
	public String getURI(Object object){
		if(object == null){
			return null;
		}
		
		//根据对象获取URl处理器
		ProtocolHandler<?> handler = getProtocolHandler(BeanUtils.getClass(object));
		if(handler != null){
			return ((ProtocolHandler)handler).getURI(object);
		}
		// An object with no handler gets an object:-prefixed toString value instead of a
		// resolvable URI.
		return "object:" + object.toString();
	}
	
	/**
	 * 根据URI获取对象
	 * @param uri
	 * @return
	 */
	public Object getObject(String uri){
		if(uri == null){
			return null;
		}
		
		//解析协议
		String protocol = parseProtocol(uri);
		// A URI without a colon has no protocol and yields null.
		if(protocol == null){
			return null;
		}
		
		//根据URl处理器获取对象
		ProtocolHandler<?> handler = getProtocolHandler(protocol);
		if(handler != null){
			return handler.getObject(uri);
		}
		return null;
	}
	
	/**
	 * 根据URI和指定类型获取对象
	 * @param uri
	 * @param clz
	 * @return
	 */
	public <T> T getObject(String uri, Class<T> clz){
		Object obj = getObject(uri);
		if(obj == null){
			return null;
		}
		// Throws ClassCastException when the resolved object is not of the requested type.
		return clz.cast(obj);
	}
	
	/**
	 * 注册某个URl处理器
	 * @param handler
	 */
	public void register(ProtocolHandler<?> handler) {
		log.debug("register protocol:" + handler.getProtocol());
		table.put(handler.getProtocol(), handler);
	}
	
	/**
	 * 根据类获取URl处理器
	 * @param type
	 * @return
	 */
	public ProtocolHandler<?> getProtocolHandler(Class<?> type){
		if(type == null){
			return null;
		}
		
		ProtocolHandler<?> handler = cache.get(type);
		if(handler != null){
			return handler;
		}
		
		// Domain handlers are generated before the first scan so entity classes can match.
		searchAndRegisterProtocolHandler();
		
		Iterator<ProtocolHandler<?>> iterator = table.values().iterator(); 
		while(iterator.hasNext()){
			handler = iterator.next();
			if(handler.supports(type)){
				cache.put(type, handler);
				return handler;
			}
		}

		return null;
	}
	
	/**
	 * 根据协议名获取URl处理器
	 * @param protocol
	 * @return
	 */
	public ProtocolHandler<?> getProtocolHandler(String protocol){
		searchAndRegisterProtocolHandler();
		return table.get(protocol);
	}
	
	public String parseProtocol(String uri){
		// Splits at the first colon, so for order:12:3 the protocol is order.
		int offset = uri.indexOf(":");
		if(offset != -1){
			return uri.substring(0, offset);
		}
		return null;
	}
	
	/**
	 * 根据对象获取URl处理器
	 * @param object
	 * @return
	 */
	public ProtocolHandler<?> getProtocolHandler(Object object){
		if(object == null){
			return null;
		}
		
		// cglib proxies implement Factory and subclass the entity, so the lookup uses the
		// superclass.
		if(object instanceof Factory){
			return getProtocolHandler(object.getClass().getSuperclass());
		}else{
			return getProtocolHandler(object.getClass());
		}
	}
	
	private boolean searched = false;
	/**
	 * 获取系统的所有Domain对象的处理器
	 */
	@SuppressWarnings("unchecked")
	private void searchAndRegisterProtocolHandler(){
		// Runs once; the flag is set only after every domain handler is registered.
		if(searched){
			return;
		}
		
		Map<Class<? extends DomainObject>, DomainCRUDWrapper<? extends DomainObject>>
			map = domainEngineFactory.getCRUDcrudWarpperMap();
			
		//遍历所有Domain对象处理器
		for (Class<? extends DomainObject> type : map.keySet()) {
			DomainCRUDWrapper<? extends DomainObject> wrapper = map.get(type);
			
			//自动生成Domain对象的URl处理器
			ProtocolHandler<?> handler = generateDomainProtocolHandler(wrapper, type);
			register(handler);
		}
		
		searched = true;
	}

	//自动生成Domain对象的URl处理器
	@SuppressWarnings("rawtypes")
	private ProtocolHandler<?> generateDomainProtocolHandler(final DomainCRUDWrapper<? extends DomainObject> wrapper
			, final Class<? extends DomainObject> type) {
		return new ProtocolHandler(){
			// Entity name is computed on first use and kept.
			String protocol = null;
			
			public String getProtocol() {
				if(protocol == null){
					protocol = DomainObjectUtils.getEntityName(type);
				}
				return protocol;
			}
			
			private Object getEntityById(String id) {
				return wrapper.get(id);
			}
			
			public Object getObject(String uri) {
				// Strips the protocol and its colon: for protocol order and URI order:42 the id
				// looked up is 42.
				String id = uri.substring(getProtocol().length() + 1);
				return getEntityById(id);
			}

			public String getURI(Object object) {
				return getProtocol() + ":" + DomainObjectUtils.getPrimaryKeyValue(object);
			}
			
            public boolean supports(Class clazz) {
                // Exact class match only; subclasses of the entity type are not accepted.
                return type == clazz;
            }
            
		};
	}
}
