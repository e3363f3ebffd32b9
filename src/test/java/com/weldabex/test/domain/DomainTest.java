/*
 * Exercises the domain framework inside a Spring context built from the nested Config class: URIs
 * resolved through the protocol registry and domain engines, a URI fetcher over result rows,
 * synchronous and asynchronous events, annotation-dispatched listeners, beans registered at run
 * time and list concatenation. The autowired fields are beans of that one context, shared by all
 * tests of the class.
 */
package com.weldabex.test.domain;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.weldabex.framework.annotation.DomainEngine;
import com.weldabex.framework.annotation.DomainEntity;
import com.weldabex.framework.annotation.PrimaryKey;
import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.bean.DynamicBeanFactory;
import com.weldabex.framework.bean.ListFactoryBean;
import com.weldabex.framework.events.*;
import com.weldabex.framework.exception.SystemException;
import com.weldabex.framework.manager.DomainCRUDWrapper;
import com.weldabex.framework.manager.DomainEngineFactory;
import com.weldabex.framework.protocol.AbstractProtocolHandler;
import com.weldabex.framework.protocol.ProtocolRegistry;
import com.weldabex.framework.rest.ResultSet;
import com.weldabex.framework.rest.support.DefaultFetcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Domain URIs, events and dynamic beans in a context declared as an application declares them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DomainTest {
	// An empty ContextConfiguration makes the Spring test runner use this static nested
	// configuration class.
	@Configuration
	static class Config {
		@Bean ProtocolRegistry protocolRegistry() { return new ProtocolRegistry(); }
		@Bean DomainEngineFactory domainEngineFactory() { return new DomainEngineFactory(); }
		@Bean DefaultFetcherFactory fetcherFactory() { return new DefaultFetcherFactory(); }
		@Bean Engine engine() { return new Engine(); }
		@Bean NumHandler numHandler() { return new NumHandler(); }
		@Bean EventTarget bus() { return new EventTarget(); }
		@Bean Recorder recorder() { return new Recorder(); }
		@Bean DynamicBeanFactory dynamicBeanFactory() { return new DynamicBeanFactory(); }
		@Bean ListFactoryBean joined() {
			ListFactoryBean b = new ListFactoryBean();
			// The source lists are joined in order and duplicates are kept, giving a, b, c, a.
			b.setSourceLists(asList(asList("a", "b"), asList("c"), asList("a")));
			return b;
		}
	}

	// Items get URIs such as item:7 from this name; Part has no DomainEntity, so its URIs use the
	// simple class name, as in Part:3.
	@DomainEntity(name = "item")
	public static class Item implements DomainObject {
		@PrimaryKey String id;
		public Item() {}
		Item(String id) { this.id = id; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
	}

	public static class Part implements DomainObject {
		@PrimaryKey String id;
		Part(String id) { this.id = id; }
	}

	@DomainEngine(types = { Item.class, Part.class })
	public static class Engine {
		// The read without a type serves Part, as Part:3 in domainUris shows; no delete handler is
		// declared, which is why delete fails there.
		@DomainEngine.R(type = Item.class) public Item item(String id) { return new Item(id); }
		@DomainEngine.R public Part any(String id) { return new Part(id); }
		@DomainEngine.C public String create(Item o) { return o.id; }
	}

	public static class NumHandler extends AbstractProtocolHandler<Integer> {
		public String getProtocol() { return "num"; }
		/**
		 * substring(4) drops the protocol and colon, so num:5 gives 5.
		 */
		public Integer getObject(String uri) { return Integer.valueOf(uri.substring(4)); }
		public String getURI(Integer o) { return "num:" + o; }
		public boolean supports(Class<?> type) { return type == Integer.class; }
	}

	public static class Recorder extends AutoDispatchEventListener {
		final List<String> got = new ArrayList<String>();
		/**
		 * Event types match regardless of case: the event saved reaches this Saved handler.
		 */
		@EventHandler(target = "bus", types = "Saved") void saved(EventObject e) { got.add("saved " + e.getArg()); }
		@EventHandler(target = "bus", types = "*") void any(EventObject e) { got.add("* " + e.getType()); }
	}

	public static class Widget {
		@Autowired ApplicationContext context;
	}

	@Autowired ProtocolRegistry registry;
	@Autowired DomainEngineFactory engines;
	@Autowired DefaultFetcherFactory fetchers;
	@Autowired EventTarget bus;
	@Autowired Recorder recorder;
	@Autowired DynamicBeanFactory dynamic;
	@Autowired ApplicationContext context;

	@Test
	public void domainUris() {
		Item item = registry.getObject("item:7", Item.class);
		assertEquals("7", item.id);
		assertEquals("item:7", registry.getURI(item));
		Item proxy = (Item) Enhancer.create(Item.class, NoOp.INSTANCE);
		proxy.setId("7");
		// A cglib subclass of Item still gets the item URI and is supported by the Item CRUD
		// wrapper.
		assertEquals("item:7", registry.getURI(proxy));
		assertEquals("Part:3", registry.getURI(registry.getObject("Part:3")));
		assertEquals(5, registry.getObject("num:5"));
		assertEquals("num:5", registry.getURI(5));
		// Without a colon there is no protocol, and an unknown protocol also yields null; a value
		// no handler supports gets an object: URI instead.
		assertNull(registry.getObject("item7"));
		assertNull(registry.getObject("nope:7"));
		assertEquals("object:1.5", registry.getURI(1.5));

		DomainCRUDWrapper<Item> crud = (DomainCRUDWrapper<Item>) engines.getCRUDcrudWarpperMap().get(Item.class);
		assertTrue(crud.supports(proxy.getClass()));
		assertEquals("7", crud.create(item));
		try {
			crud.delete(item);
			fail();
		} catch (SystemException expected) {
		}
	}

	@Test
	public void uriFetcher() {
		ResultSet rs = new ResultSet(new Item("1"), new Item("2"));
		rs.addRows(new ResultSet.MapRow());
		rs.addField("uri", fetchers.getUriFetcher());
		assertEquals("item:1", rs.getRowAt(0).getValue("uri"));
		assertEquals("item:2", rs.getRowAt(1).getValue("uri"));
		// The third row is a plain map row holding no Item, so it has no URI.
		assertNull(rs.getRowAt(2).getValue("uri"));
	}

	@Test
	public void eventTarget() throws Exception {
		EventTarget target = new EventTarget();
		final BlockingQueue<Thread> seen = new LinkedBlockingQueue<Thread>();
		target.addEventListener(new EventListener() {
			public void handleEvent(EventObject e) { throw new IllegalStateException("listener fails"); }
		});
		target.addEventListener(new EventListener() {
			public void handleEvent(EventObject e) { seen.add(Thread.currentThread()); }
		});
		// The first listener throws, yet the second still runs; with false the event is handled on
		// the calling thread.
		target.fireEvent("x", null, false);
		assertSame(Thread.currentThread(), seen.poll());
		// The two-argument form dispatches on another thread, so the test waits up to five seconds
		// for it.
		target.fireEvent("x", null);
		Thread other = seen.poll(5, TimeUnit.SECONDS);
		target.stop();
		assertNotNull(other);
		assertNotSame(Thread.currentThread(), other);
	}

	@Test
	public void asyncEventThreadsAreCountedExactly() throws Exception {
		EventTarget target = new EventTarget();
		final Semaphore handled = new Semaphore(0);
		target.addEventListener(new EventListener() {
			public void handleEvent(EventObject e) { handled.release(); }
		});
		for (int round = 0; round < 3; round++) {
			for (int i = 0; i < 4000; i++)
				target.fireEvent("n", i);
			// Waits for all 4000 handler calls, then gives the thread count up to a second to
			// settle; a count left above zero after any of the three rounds fails the test.
			assertTrue(handled.tryAcquire(4000, 30, TimeUnit.SECONDS));
			for (int i = 0; i < 20 && EventTarget.getCurrentThreads() != 0; i++)
				Thread.sleep(50);
			assertEquals(0, EventTarget.getCurrentThreads());
		}
		target.stop();
	}

	@Test
	public void asyncEventThreadIsCountedWhenStarted() throws Exception {
		final Semaphore go = new Semaphore(0);
		EventTarget target = new EventTarget();
		target.start();
		target.addEventListener(new EventListener() {
			public void handleEvent(EventObject e) { go.acquireUninterruptibly(); }
		});
		int late = 0;
		for (int round = 0; round < 50; round++) {
			// Waits for the previous round's thread to finish.
			while (EventTarget.getCurrentThreads() != 0)
				Thread.sleep(1);
			target.fireEvent("n", round);
			// The count must already be 1 when fireEvent returns, because the handler blocks until
			// go is released; any round where it is not counts as late.
			if (EventTarget.getCurrentThreads() != 1)
				late++;
			go.release();
		}
		target.stop();
		assertEquals(0, late);
	}

	@Test
	public void autoDispatch() {
		bus.fireEvent("saved", 1, false);
		bus.fireEvent("other", 2, false);
		EventTarget elsewhere = new EventTarget();
		elsewhere.addEventListener(recorder);
		// Recorder's handlers name the bus bean as target, so the same event fired on another
		// EventTarget records nothing; the expected list also fixes the order of handlers, saved
		// before the wildcard.
		elsewhere.fireEvent("saved", 3, false);
		assertEquals(asList("saved 1", "* saved", "* other"), recorder.got);
	}

	@Test
	public void dynamicBeans() {
		Widget w = dynamic.registerBean(Widget.class);
		assertSame(context, w.context);
		// Registering the same class again, by name, returns the first instance; an unknown class
		// name yields null.
		assertSame(w, dynamic.registerBean(Widget.class.getName()));
		assertNull(dynamic.registerBean("no.such.Type"));
		// Creates a second Widget under the id widget2, distinct from w and visible through the
		// context.
		Widget byId = dynamic.getBean("widget2", Widget.class);
		assertNotSame(w, byId);
		assertSame(byId, context.getBean("widget2"));
	}

	@Test
	public void listFactoryBean() {
		assertEquals(asList("a", "b", "c", "a"), context.getBean("joined"));
		GenericApplicationContext bad = new GenericApplicationContext();
		// A ListFactoryBean with no source lists fails context refresh with an
		// IllegalArgumentException at its root.
		bad.registerBeanDefinition("list", new RootBeanDefinition(ListFactoryBean.class));
		try {
			bad.refresh();
			fail();
		} catch (BeanCreationException e) {
			assertTrue(e.getRootCause() instanceof IllegalArgumentException);
		}
	}
}
