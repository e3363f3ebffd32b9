/*
 * Builds config objects from a classpath XML file by reflection: read parses the file and fill
 * matches each child tag to a field, turning its text into a string, boolean, list or nested
 * object. The public getters choose file and class, and getT4True picks the enabled entry of the
 * result.
 */
package com.weldabex.framework.util.conf4res;

import com.weldabex.framework.exception.SystemException;
import com.weldabex.framework.util.conf4res.conf.CachedConfig;
import com.weldabex.framework.util.conf4res.conf.CachedConfigBase;
import com.weldabex.framework.util.conf4res.conf.MemCachedConfig;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the named cache configs of a classpath XML file. Each child of the root element is one
 * config, keyed by its name attribute; its child elements set the fields of the same name (any
 * case), nested elements fill nested objects and lists.
 * <pre>
 * &lt;configs&gt;
 *   &lt;config name="domain"&gt;&lt;Enabled&gt;true&lt;/Enabled&gt;...&lt;/config&gt;
 * &lt;/configs&gt;
 * </pre>
 */
public class ResourceUtil<T extends CachedConfigBase> {

	public static final String MEMCACHED_CONFIG_FILE = "MemCachedConfig.xml";
	public static final String CACHED_CONFIG_FILE = "CachedConfig.xml";

	/**
	 * The map holds MemCachedConfig objects whatever T is; the cast inside read is unchecked.
	 */
	public HashMap<String, T> getMemCachedConfig() {
		return read(MEMCACHED_CONFIG_FILE, MemCachedConfig.class);
	}

	public HashMap<String, T> getCachedConfig() {
		return read(CACHED_CONFIG_FILE, CachedConfig.class);
	}

	/**
	 * The config whose Enabled is true, null when none is.
	 */
	public T getT4True(Map<String, T> configs) {
		// A HashMap has no fixed order, so with several enabled entries the one returned is
		// whichever comes first.
		for (T config : configs.values()) {
			if (Boolean.TRUE.equals(config.getEnabled()))
				return config;
		}
		return null;
	}

	/**
	 * An empty map when the file is not on the classpath.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, T> read(String file, Class<?> type) {
		HashMap<String, T> map = new HashMap<String, T>();
		// Looks the file up through the thread's context class loader, so a loader installed on
		// the current thread decides which copy is read.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
		if (in == null)
			return map;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : children(root)) {
				// A repeated name attribute keeps the later config; the top-level class needs a
				// public no-argument constructor.
				map.put(e.getAttribute("name"), (T) fill(type.newInstance(), e));
			}
			in.close();
			return map;
		} catch (Exception e) {
			throw new SystemException("invalid " + file, e);
		}
	}

	private static Object fill(Object target, Element element) throws Exception {
		for (Element child : children(element)) {
			Field field = findField(target.getClass(), child.getTagName());
			if (field == null)
				continue;
			field.setAccessible(true);
			field.set(target, value(field, child));
		}
		return target;
	}

	private static Object value(Field field, Element element) throws Exception {
		Class<?> type = field.getType();
		String text = element.getTextContent().trim();
		if (type == String.class)
			return text;
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(text);
		if (List.class.isAssignableFrom(type)) {
			// The item class is the list's declared type argument; each child element becomes one
			// item, whatever its tag, so servers/server/host fills a one-item list of Server.
			Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			for (Element item : children(element)) {
				list.add(fill(newInstance(itemType), item));
			}
			return list;
		}
		// Any other type, numbers included, is treated as a nested object filled from the
		// element's children.
		return fill(newInstance(type), element);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static Field findField(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// A tag such as Enabled matches a field named enabled; the subclass is searched
				// before its superclasses and the first match wins.
				if (f.getName().equalsIgnoreCase(name))
					return f;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) nodes.item(i));
		}
		return list;
	}
}
