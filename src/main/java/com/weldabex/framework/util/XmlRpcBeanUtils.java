/*
 * Converts Java objects into XML-RPC style values made of basic values, Dates, Lists and Maps, and
 * converts such values back into typed Java objects. convertJava2XmlRpc recurses through arrays,
 * lists, maps, DomainObject beans, ServiceResult and Throwable, turning each structured object
 * into a map. convertXmlRpc2Java goes the other way: basic target types go through
 * BeanUtils.convertType, maps become new bean instances whose properties are filled through
 * setPropertyValue, and arrays or lists become Object arrays or List/Vector. setPropertyValue
 * copies untyped Object[] values into typed arrays before handing them to BeanUtils.setValue. All
 * methods are static and keep no state between calls.
 */
package com.weldabex.framework.util;

import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.exception.SystemException;
import com.weldabex.framework.service.ServiceResult;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class XmlRpcBeanUtils {
	
	/**
	 * 
	 * @param object 要转换的JAVA对象
	 * @return XML-RPC值
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object convertJava2XmlRpc(Object object) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		// Null maps to null, so null elements and null bean properties stay null inside the
		// converted structure.
		if(object == null)return null;		
		if(BeanUtils.isBasicInstance(object)){
			// Longs within the int range go as int and floats as double; larger longs pass unchanged.
			if (object.getClass() == Boolean.class) {
				return Boolean.valueOf(object.toString());
			} else if (object.getClass() == Integer.class) {
				return Integer.valueOf(object.toString());
			} else if (object.getClass() == Long.class && ((Long) object).longValue() == ((Long) object).intValue()) {
				return Integer.valueOf(object.toString());
			} else if (object.getClass() == Float.class) {
				return Double.valueOf(object.toString());
			} else if (object.getClass() == Double.class) {
				return Double.valueOf(object.toString());
			}else{
				return object;
			}
		}	
		if(object instanceof java.util.Date)return object;
		//对象数组类型转换
		if(object.getClass().isArray()){
			List<Object> list = new ArrayList<Object>();
			// Expects an array of references; the cast fails with ClassCastException on a
			// primitive array such as int[].
			Object[] objs = (Object[]) object;
			for(int i = 0,c = objs.length; i < c; i++) {
				list.add(convertJava2XmlRpc(objs[i]));
			}
			return list;
		}
		//列表类型转换
		if(object instanceof List){
			List<Object> list = new ArrayList<Object>();
			List olist = (List)object;
			for(int i = 0, c = olist.size(); i < c; i++){
				list.add(convertJava2XmlRpc(olist.get(i)));
			}
			return list;
		}
		//映射类型转换
		if(object instanceof Map){
			// Keys are kept as they are; only the values are converted.
			Map map = new HashMap();
			for(Object entry : ((Map)object).entrySet()){
				map.put(((Map.Entry)entry).getKey(), convertJava2XmlRpc(((Map.Entry)entry).getValue()));
			}
			return map;
		}
		//类类型转换
		if(object instanceof DomainObject){
			// The bean becomes a map from property name to converted value, so nested
			// DomainObjects turn into nested maps.
			Map beanMap = new HashMap();
			Class type = object.getClass();
			String[] props = BeanUtils.getPropertyNames(type);
			for(int i = 0; i < props.length; i++){
				String prop = props[i];
				if(prop.startsWith("CGLIB") || prop.startsWith("hibernate") || prop.equals("callback") || prop.equals("callbacks"))continue;
				Object value = BeanUtils.getValue(object, prop);
				beanMap.put(prop, convertJava2XmlRpc(value));
			}		
			return beanMap;
		}
		//结果类型转换
		if(object instanceof ServiceResult){
			ServiceResult r =(ServiceResult)object;
			Map map = new HashMap();
			map.put("code", r.getCode());
			map.put("description", r.getDescription());
			map.put("result", convertJava2XmlRpc(r.getResult()));
			return map; 
		}
		//异常类型转换
		if(object instanceof Throwable){
			Throwable  t=(Throwable) object;
			Map map = new HashMap();
			map.put("cause", convertJava2XmlRpc(t.getCause()));
			map.put("message", t.getMessage());
			return map; 
		}
		// Any other type, such as a Set or a bean that is not a DomainObject, ends here.
		throw new SystemException("unkown object type Exception Type "+object.getClass().getName());
	}
	
	
	
	/**
	 * 
	 * @param srcObj  文本对象
	 * @param clazz   目标对象类
	 * @return JAVA对象
	 * @throws SystemException
	 */
	public static Object convertXmlRpc2Java(Object srcObj, Class clazz) throws SystemException {
		// Basic target types are checked before the instance test, so a basic value is always
		// passed through convertType.
		if (BeanUtils.isBasicType(clazz))return BeanUtils.convertType(srcObj, clazz);
		// A value already of the target type is returned as is, so a Map or List target never
		// reaches the bean-building branch below.
		if(clazz.isInstance(srcObj))return clazz.cast(srcObj);
		if(srcObj instanceof Map){
			Map beanMap = (Map) srcObj;			
			// A "__class__" entry replaces clazz only when the named class is assignable to the
			// expected type (the component type for an array target); the properties are then read
			// from the nested "__vos__" map. An unknown class name is printed and the original
			// clazz is used.
			String className = (String) ((Map)srcObj).get("__class__");
			if(className != null){
				try {
					Class expected = clazz.isArray() ? clazz.getComponentType() : clazz;
					Class named = Class.forName(className, false, XmlRpcBeanUtils.class.getClassLoader());
					if (expected.isAssignableFrom(named)) {
						clazz = named;
						beanMap = (Map)beanMap.get("__vos__");
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			Object bean = null;
			try {
				// For an array target one instance of the component type is built, not an array.
				if(clazz.isArray()){
					clazz = clazz.getComponentType();
				}
				bean = createInstance(clazz);
			} catch (InstantiationException e) {
				throw new SystemException(" this class '" + clazz.getName()+ "' is not to be instance Exception!",e);
			} catch (IllegalAccessException e) {
				throw new SystemException(" the currently executing method does not hava access to the definition of the specified class!",e);
			}
			
			// Each key is a property name: for key "userName" the public no-argument getUserName
			// is looked up, its return type drives the recursive conversion, and the result is
			// set. Any exception on that path, including a missing getter or an empty key, is
			// swallowed and the "is" getter is tried instead; if that fails too, the entry is
			// silently dropped.
			Iterator iterator = beanMap.entrySet().iterator();
			while(iterator.hasNext()){   
				Map.Entry entry = (Map.Entry)iterator.next(); 					
				String name = entry.getKey().toString();					
				Object value = entry.getValue(); 
				Method getMethod = null;
				try{
					StringBuffer getMethodName = new StringBuffer();
					getMethodName.append("get")
								 .append(name.substring(0, 1).toUpperCase())
								 .append(name.substring(1));
					getMethod = clazz.getMethod(getMethodName.toString());
					if(getMethod != null){
						Class pType = getMethod.getReturnType();					
						setPropertyValue(bean, name, pType, convertXmlRpc2Java(value, pType));
						continue;
					}
				}catch (Exception e) {
				} 	
				
				try{
					StringBuffer isMethodName = new StringBuffer();
					isMethodName.append("is")
					 .append(name.substring(0, 1).toUpperCase())
					 .append(name.substring(1));
					Method isMethod = clazz.getMethod(isMethodName.toString());
					if(isMethod != null){
						Class pType = isMethod.getReturnType();					
						setPropertyValue(bean, name, pType, convertXmlRpc2Java(value, pType)); 
					}
				}catch (Exception e) {
				} 					
			}
			return bean;
		}	
		
		// The result is always an Object[], even for a String[] target; setPropertyValue later
		// copies it into the typed array.
		if(srcObj.getClass().isArray()){
			int len = Array.getLength(srcObj);
			// Elements are converted to the component type of clazz, or kept for a List or Vector.
			Object[] vals = new Object[len];
			
			for(int i = 0; i < len; i++){
				vals[i] = convertXmlRpc2Java(Array.get(srcObj, i), clazz.isArray() ? clazz.getComponentType() : Object.class);
			}
			
			if(clazz == List.class){
				List list = new ArrayList();
				for(int i = 0; i < len; i++){
					list.add(vals[i]);
				}
				return list;
			}else if(clazz == Vector.class){
				Vector vector = new Vector();
				for(int i = 0; i < len; i++){
					vector.add(vals[i]);
				}	
				return vector;
			}else{				
				return vals;
			}
		}
		
		// A Vector or List reaches this point only when clazz did not accept it directly; each
		// element is converted to clazz's component type and the result is an Object[].
		if(srcObj instanceof Vector){
			Vector vector = (Vector) srcObj;
			Object[] val = new Object[vector.size()];
			int len = vector.size();
			for (int i = 0; i < len; i++) {
				val[i] = convertXmlRpc2Java(vector.get(i), clazz.getComponentType());
			}
			return val;
		}
		if(srcObj instanceof List){
			List list = (List) srcObj;
			Object[] val = new Object[list.size()];
			int len = list.size();
			for (int i = 0; i < len; i++) {
				val[i] = convertXmlRpc2Java(list.get(i), clazz.getComponentType());
			}
			return val;
		}
		throw new SystemException("unkown object type: '"+ srcObj.getClass().getName() + "' Exception!" );
	}	
	
	
	/**
	 * For an array property of String, Integer, Date, Boolean, Long, Double or Float, the Object[]
	 * value is copied into an array of that exact type by casting each element without conversion,
	 * so an Integer element in a Long[] property throws ClassCastException to the caller. Any
	 * other property type, including arrays of primitives, goes through convertType on the whole
	 * value. Returns whatever BeanUtils.setValue reports.
	 */
	static boolean setPropertyValue(Object obj, String property, Class type, Object value){
		if (type.isArray()) {
			Class comType = type.getComponentType();
				Object[] srcValue = (Object[]) value;
				if (comType == String.class) {
					int len = srcValue.length;
					String[] tarValue = new String[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (String) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Integer.class) {
					int len = srcValue.length;
					Integer[] tarValue = new Integer[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Integer) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Date.class) {
					int len = srcValue.length;
					Date[] tarValue = new Date[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Date) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Boolean.class) {
					int len = srcValue.length;
					Boolean[] tarValue = new Boolean[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Boolean) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Long.class) {
					int len = srcValue.length;
					Long[] tarValue = new Long[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Long) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Double.class) {
					int len = srcValue.length;
					Double[] tarValue = new Double[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Double) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				} else if (comType == Float.class) {
					int len = srcValue.length;
					Float[] tarValue = new Float[len];
					for (int i = 0; i < len; i++) {
						tarValue[i] = (Float) srcValue[i];
					}
					return BeanUtils.setValue(obj, property, tarValue);
				}
			}
			return BeanUtils.setValue(obj, property, BeanUtils.convertType(value, type));		
	}
	
	/**
	 * Map and List targets get HashMap and ArrayList; any other class needs an accessible
	 * no-argument constructor, and failures come back as the exceptions the caller wraps in
	 * SystemException.
	 */
	private static Object createInstance(Class type) throws InstantiationException, IllegalAccessException {
		if(type == Map.class){
			return new HashMap();
		}else if(type == List.class){
			return new ArrayList();
		}else{
			return type.newInstance();
		}
	}
}
