package com.weldabex.framework.events;

/**
 * An event of a type with its argument; EventTarget sets itself as the target when firing.
 */
public class EventObject {
	private String type;
	private Object arg;
	private Object target;

	public EventObject(String type, Object arg) {
		this.type = type;
		this.arg = arg;
	}

	public String getType() {
		return type;
	}

	public Object getArg() {
		return arg;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
