/*
 * Subclasses react to a fired EventObject by implementing handleEvent.
 */
package com.weldabex.framework.events;

/**
 * 事件监听器基类
 */
public abstract class EventListener {
	public abstract void handleEvent(EventObject event);
}
