package com.weldabex.framework.rest;

import com.weldabex.framework.util.BeanUtils;
import com.weldabex.framework.util.DomainObjectUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes an entity for clients: Java class name, entity name and a map of field name to type
 * name.
 */
public class DataModel {
	private String entityName;
	private String javaClass;
	private Map<String, String> fields = new HashMap<String, String>();
	
	/**
	 * @return the entityName
	 */
	public String getEntityName() {
		return entityName;
	}
	/**
	 * @param entityName the entityName to set
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	/**
	 * @return the javaClass
	 */
	public String getJavaClass() {
		return javaClass;
	}
	/**
	 * @param javaClass the javaClass to set
	 */
	public void setJavaClass(String javaClass) {
		this.javaClass = javaClass;
	}
	/**
	 * @return the fields
	 */
	public Map<String, String> getFields() {
		return fields;
	}
	/**
	 * @param fields the fields to set
	 */
	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
	
	public DataModel addFields(String... names){
		for (String name : names) {
			addField(name, "string");
		}
		return this;
	}

	public DataModel addField(String name){
		return addField(name, "string");
	}
	
	public DataModel addField(String name, String type){
		// An existing name keeps one entry and takes the new type.
		getFields().put(name, type);
		return this;
	}
	
	public JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try {
			json.put("javaClass", javaClass);
			json.put("entityName", entityName);
			JSONArray array = new JSONArray();
			json.put("fields", array);
					
			// Field order follows the HashMap, not the order of insertion.
			for (String name : fields.keySet()) {
				try {
					JSONObject field = new JSONObject();
					field.put("name", name);
					field.put("type", fields.get(name));
					array.put(field);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		} catch (Exception e) {
			return null;
		}	
	}
	
	public static DataModel getDataModel(Class<?> type){
		DataModel dm = new DataModel();
		dm.setJavaClass(type.getName());
		dm.setEntityName(DomainObjectUtils.getEntityName(type));
		
		try {
			BeanInfo info = Introspector.getBeanInfo(type);
			PropertyDescriptor[] properties = info.getPropertyDescriptors();
			Set<String> props = new HashSet<String >(Arrays.asList(
					BeanUtils.getFullInstanceDeclaredFieldNames(type)));
			
			for (int i = 0; i < properties.length; i++) {
				String name = properties[i].getName();
				// Keeps only bean properties whose names are in
				// BeanUtils.getFullInstanceDeclaredFieldNames(type).
				if(props.contains(name)){
					dm.getFields().put(name, getTypeName(properties[i].getPropertyType()));
				}
			}
			
		} catch (IntrospectionException e) {
			// On introspection failure the model ends up with only the "$displays" entry.
			e.printStackTrace();
		}

		// Always added, even when introspection fails.
		dm.getFields().put("$displays", "object");
		return dm;
	}
	
	/**
	 * Unlike getDataModel, fields stays empty, without "$displays".
	 */
	public static DataModel getDataModelWithoutFields(Class<?> type){
		DataModel dm = new DataModel();
		dm.setJavaClass(type.getName());
		dm.setEntityName(DomainObjectUtils.getEntityName(type));
		
		return dm;
	}

	/**
	 * 	"number"	-- An indefinite format number. This field type will work only if the number  representation can be parsed by JavaScript's parseFloat() function.
	    "string"	-- Unspecified data type. This is the default type if no type parameter is provided with a field.
		"int"		-- Exact integer format.
		"float"		-- Exact float format.
		"bool"		-- Boolean format where the value is typically 1 for true and 0 for false.
		"boolean"	-- Same as "bool"
		"date"		-- Date format.
	 * @param type
	 * @return
	 */
	private static String getTypeName(Class<?> type) {
		 // Order matters. The exact wrapper checks come before the Number check, so Integer gives
		 // "int" and BigDecimal gives "number". Primitive short and byte are not Number subclasses
		 // and fall through to "object", while Short gives "number". Date subclasses give "date"
		 // and enums give "string".
		 if(type == Object.class){
			 return "object";
		 }else if(type == String.class){
			 return "string";
		 }else if(type == Integer.class || type == int.class){
			 return "int";
		 }else if(type == Long.class || type == long.class){
			 return "long";
		 }else if(type == Float.class || type == float.class){
			 return "float";
		 }else if(type == Double.class || type == double.class){
			 return "double";
		 }else if(Number.class.isAssignableFrom(type)){
			 return "number";
		 }else if(Date.class.isAssignableFrom(type)){
			 return "date";
		 }else if(type == Boolean.class || type == boolean.class){
			 return "boolean";
		 }else if(Enum.class.isAssignableFrom(type)){
			 return "string";
		 }else{
			 return "object";
		 }
	}
}
