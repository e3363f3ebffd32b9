/*
 * Event source that delivers events to its listeners, either synchronously or on short-lived
 * worker threads. An asynchronous event runs at once on a new thread while fewer than
 * maxAllowThreads workers exist across all targets; otherwise it is queued, and a polling thread
 * drains the queue as workers finish. fireEvent sets itself as the event's target and starts the
 * poller on first asynchronous use.
 */
package com.weldabex.framework.events;

import com.weldabex.framework.util.ThreadLocalFactory;

import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步事件目标，用做异步事件源目标对象。
 *
 *
 */
public class EventTarget {
	private static Log logger = LogFactory.getLog(EventTarget.class);
    private Set<EventListener> listeners = new LinkedHashSet<EventListener>();
    
    /**
     * Bounded at 0xFFFFFF events; add throws IllegalStateException once the queue is full.
     */
    private Queue<EventObject> queue = new LinkedBlockingQueue<EventObject>(0xFFFFFF);

    long interval = 100;
    public static int maxAllowThreads = 0x80;
    /**
     * Static, so the worker cap is shared by every EventTarget instance.
     */
    private static final AtomicInteger currentThreads = new AtomicInteger();

    Thread task = new Thread(new Runnable() {
		
		public void run() {
			 while(running) {
				 try {
					 // When at capacity or when the queue is empty, the poller sleeps for interval
					 // milliseconds (100 by default) before checking again.
					 if(currentThreads.get() >= maxAllowThreads) {
						 Thread.sleep(interval);
						 continue;
					 }
					 
					 EventObject event = pollEventFromQueue();
					 if(event != null) {
						 fireAsyncEvent(event);
					 }else {
						 Thread.sleep(interval);
					 }
				 }catch(Exception ex) {
					 ex.printStackTrace();
				 }
			 }
		}
	});

	private void fireAsyncEvent(final EventObject event) {
		// The count is raised before the thread starts and lowered in finally, so a failing
		// listener still frees its slot.
		currentThreads.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				try {
					ThreadLocalFactory.cleanAllThreadLocals();
					notifyEvents(event);
				}finally {
					currentThreads.decrementAndGet();
				}
			}
		}).start();
	}
	
    private EventObject pollEventFromQueue() {
		synchronized (queue) {
			return queue.poll();
		}
	}
    
	private void addEventInQueue(EventObject event) {
		// Below the cap an event skips the queue; with 128 workers already busy it waits in the
		// queue instead.
		if(currentThreads.get() >= maxAllowThreads) {
			synchronized (queue) {
				queue.add(event);
			}
		}else {
			fireAsyncEvent(event);
		}
	}
	
	public Queue<EventObject> getQueue() {
		return this.queue;
	}
	
    /**
     * add listener
     * @param listener
     */
    public synchronized void addEventListener(EventListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    /**
     * remove listener
     * @param listener
     */
    public synchronized void removeEventListener(EventListener listener) {
    	listeners.remove(listener);
    }

    /**
     * 按事件类型触发事件通知监听者。
     * @param type
     */
    public void fireEvent(String type,Object arg) {
    	fireEvent(type,arg,true);
    }

    public void fireEvent(String type,Object arg,boolean async) {
    	fireEvent(new EventObject(type,arg),async);
    }
    
    /**
     * 触发事件。
     * @param event
     */
    public void fireEvent(EventObject event) {
    	fireEvent(event,true);
    }
    
    public void fireEvent(EventObject event,boolean async) {
        event.setTarget(this);
        if(!async) {
        	notifyEvents(event);
        } else {
        	addEventInQueue(event);
        	// The poller starts lazily, on the first asynchronous event.
        	if(!running) {
        		start();
        	}
        }
    }

    public void notifyEvents(EventObject event) {
        EventListener[] arrLocal;

        synchronized (this) {
        	// Listeners are copied under the lock, so adding or removing one during dispatch
        	// leaves this loop undisturbed.
        	arrLocal = listeners.toArray(new EventListener[0]);
        }
        for (EventListener listener : arrLocal) {
        	try {
        		listener.handleEvent(event);
        	}catch(Exception e1) {
        		// A failing listener is logged, and the remaining listeners still receive the
        		// event.
        		logger.error("Handle Event Error! listener:"+listener.getClass()+", message:"+e1.getMessage());
        		e1.printStackTrace();
        	}
        }
    }

    private boolean running = false;
    public synchronized void start() {
    	if(!running) {
    		running = true;
    		task.start();
    	}
	}

	public void stop() {
		if(running) {
			running = false;
			task.interrupt();
		}
	}
	
	public static int getCurrentThreads() {
		return currentThreads.get();
	}
}
