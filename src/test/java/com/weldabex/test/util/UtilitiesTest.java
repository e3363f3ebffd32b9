/*
 * Tests assorted framework utilities: two-way XML-RPC bean conversion, zipping and unzipping of
 * directories, the keyed lock pool used by one and two threads, annotation lookups across class
 * hierarchies, PredicateCondition used as a commons-collections predicate, and clearing of
 * factory-made ThreadLocals. The nested Order, Rush, Pen, Base and Child classes exist only as
 * conversion and annotation fixtures.
 */
package com.weldabex.test.util;

import static org.junit.Assert.*;

import com.weldabex.framework.annotation.AnnotationUtils;
import com.weldabex.framework.annotation.DomainEntity;
import com.weldabex.framework.annotation.EnumValueField;
import com.weldabex.framework.annotation.NamePosition;
import com.weldabex.framework.annotation.PrimaryKey;
import com.weldabex.framework.bean.DomainObject;
import com.weldabex.framework.bean.ExtendableObject;
import com.weldabex.framework.dao.util.PredicateCondition;
import com.weldabex.framework.exception.SystemException;
import com.weldabex.framework.lock.SysnKeyLock;
import com.weldabex.framework.lock.SysnLockPool;
import com.weldabex.framework.service.ServiceResult;
import com.weldabex.framework.util.DomainObjectUtils;
import com.weldabex.framework.util.ThreadLocalFactory;
import com.weldabex.framework.util.XmlRpcBeanUtils;
import com.weldabex.framework.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Member;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XmlRpcBeanUtils, ZipUtil, SysnLockPool, AnnotationUtils, PredicateCondition and ThreadLocalFactory.
 */
public class UtilitiesTest {

	/**
	 * Bean with one property of each kind the XML-RPC converter has to map: a primitive long, a
	 * Date, a List, a String array, an Integer array, a nested ServiceResult and a boolean.
	 */
	public static class Order implements DomainObject {
		private String name;
		private long id;
		private Date created;
		private List<String> tags;
		private String[] codes;
		private Integer[] counts;
		private ServiceResult status;
		private boolean active;
		public String getName() { return name; }
		public void setName(String v) { name = v; }
		public long getId() { return id; }
		public void setId(long v) { id = v; }
		public Date getCreated() { return created; }
		public void setCreated(Date v) { created = v; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> v) { tags = v; }
		public String[] getCodes() { return codes; }
		public void setCodes(String[] v) { codes = v; }
		public Integer[] getCounts() { return counts; }
		public void setCounts(Integer[] v) { counts = v; }
		public ServiceResult getStatus() { return status; }
		public void setStatus(ServiceResult v) { status = v; }
		public boolean isActive() { return active; }
		public void setActive(boolean v) { active = v; }
	}

	public static class Rush extends Order {
		private String note;
		public String getNote() { return note; }
		public void setNote(String v) { note = v; }
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void xmlRpcBothWays() throws Exception {
		Order o = new Order();
		o.setName("n");
		o.setId(Long.MAX_VALUE);
		o.setCreated(new Date(5));
		o.setTags(Arrays.asList("t1", "t2"));
		o.setCodes(new String[] { "a", "b" });
		o.setCounts(new Integer[] { 1, 2 });
		o.setStatus(new ServiceResult(3, "d", "r"));
		o.setActive(true);
		// A String[] becomes a List, a long too large for int stays a Long, and the nested
		// ServiceResult becomes a map of code, description and result.
		Map m = (Map) XmlRpcBeanUtils.convertJava2XmlRpc(o);
		assertEquals(Arrays.asList("a", "b"), m.get("codes"));
		assertEquals(Long.MAX_VALUE, m.get("id"));
		assertEquals("{code=3, description=d, result=r}", new TreeMap((Map) m.get("status")).toString());

		Order b = (Order) XmlRpcBeanUtils.convertXmlRpc2Java(m, Order.class);
		assertEquals("n", b.getName());
		assertEquals(Long.MAX_VALUE, b.getId());
		assertEquals(new Date(5), b.getCreated());
		assertEquals(Arrays.asList("t1", "t2"), b.getTags());
		assertArrayEquals(new String[] { "a", "b" }, b.getCodes());
		assertArrayEquals(new Integer[] { 1, 2 }, b.getCounts());
		assertEquals(3, b.getStatus().getCode());
		assertEquals("d", b.getStatus().getDescription());
		assertEquals("r", b.getStatus().getResult());
		assertTrue(b.isActive());

		// arrays as an XML-RPC client hands them over
		m.put("tags", new Object[] { "x" });
		m.put("codes", new Object[] { "c" });
		b = (Order) XmlRpcBeanUtils.convertXmlRpc2Java(m, Order.class);
		assertEquals(Arrays.asList("x"), b.getTags());
		assertArrayEquals(new String[] { "c" }, b.getCodes());

		Map vos = new HashMap();
		vos.put("note", "urgent");
		Map sub = new HashMap();
		// "__class__" names the concrete class and "__vos__" holds its property values, so a Rush
		// comes back even when the target is Order, or the Order[] array type.
		sub.put("__class__", Rush.class.getName());
		sub.put("__vos__", vos);
		assertEquals("urgent", ((Rush) XmlRpcBeanUtils.convertXmlRpc2Java(sub, Order.class)).getNote());
		assertEquals("urgent", ((Rush) XmlRpcBeanUtils.convertXmlRpc2Java(sub, Order[].class)).getNote());
		// A class that is not an Order is ignored, and a plain Order is built instead.
		sub.put("__class__", String.class.getName());
		assertEquals(Order.class, XmlRpcBeanUtils.convertXmlRpc2Java(sub, Order.class).getClass());

		// A plain Object is not convertible in either direction and raises SystemException.
		assertThrows(SystemException.class, () -> XmlRpcBeanUtils.convertJava2XmlRpc(new Object()));
		assertThrows(SystemException.class, () -> XmlRpcBeanUtils.convertXmlRpc2Java(new Object(), Order.class));
	}

	@Test
	public void xmlRpcSendsLongsAsIntAndFloatsAsDouble() throws Exception {
		// A long that fits in int is sent as an Integer (7L becomes 7), and a float is widened to
		// a Double.
		assertEquals(7, XmlRpcBeanUtils.convertJava2XmlRpc(7L));
		assertEquals(1.5, XmlRpcBeanUtils.convertJava2XmlRpc(1.5f));
	}

	public static class Pen extends ExtendableObject implements DomainObject {
		private String name;
		public String getName() { return name; }
		public void setName(String v) { name = v; }
	}

	@Test
	public void xmlRpcOfAttributes() throws Exception {
		Pen pen = new Pen();
		pen.setName("pen");
		pen.setAttribute("colour", "red");
		Map m = (Map) XmlRpcBeanUtils.convertJava2XmlRpc(pen);
		assertEquals("pen", m.get("name"));
		// The extension attributes of an ExtendableObject are sent as a nested "attributes" map
		// next to the bean's own properties.
		assertEquals("{colour=red}", m.get("attributes").toString());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipAndUnzip() throws Exception {
		File root = tmp.getRoot().getCanonicalFile();
		File docs = new File(root, "docs");
		new File(docs, "sub").mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(docs, "sub/b.bin").toPath(), new byte[] { 0, 1, -1 });
		File top = new File(root, "top.txt");
		Files.write(top.toPath(), "top".getBytes());
		File zip = new File(root, "x.zip");
		// Each source keeps its own name as the entry root, so the archive holds docs/a.txt,
		// docs/sub/b.bin and top.txt.
		ZipUtil.zip(zip, new String[] { docs.getPath(), top.getPath() });
		File out = new File(root, "out");
		ZipUtil.unZip(zip, out.getPath());
		assertEquals("alpha", new String(Files.readAllBytes(new File(out, "docs/a.txt").toPath())));
		// Binary content, including the byte -1, must come back unchanged.
		assertArrayEquals(new byte[] { 0, 1, -1 }, Files.readAllBytes(new File(out, "docs/sub/b.bin").toPath()));
		assertEquals("top", new String(Files.readAllBytes(new File(out, "top.txt").toPath())));
		assertEquals("[docs/a.txt, docs/sub/b.bin, top.txt]", Files.walk(out.toPath()).filter(Files::isRegularFile)
				.map(f -> out.toPath().relativize(f).toString()).sorted().collect(Collectors.toList()).toString());

		// Rewrites the archive with an entry whose name steps up to the parent directory.
		try (ZipArchiveOutputStream z = new ZipArchiveOutputStream(zip)) {
			for (String name : new String[] { "ok.txt", "../evil.txt" }) {
				z.putArchiveEntry(new ZipArchiveEntry(name));
				z.write(1);
				z.closeArchiveEntry();
			}
		}
		File in = new File(out, "in");
		ZipUtil.unZip(zip, in.getPath());
		assertTrue(new File(in, "ok.txt").exists());
		// Unzipping must write the normal entry inside the target folder and must not create the
		// stepped-up file beside it.
		assertFalse(new File(out, "evil.txt").exists());
	}

	@Test
	public void unZipThrowsOnACorruptEntry() throws Exception {
		File zip = tmp.newFile("bad.zip");
		try (ZipArchiveOutputStream z = new ZipArchiveOutputStream(zip)) {
			z.putArchiveEntry(new ZipArchiveEntry("a.txt"));
			// 1000 zero bytes make the entry compressed data rather than an empty entry.
			z.write(new byte[1000]);
			z.closeArchiveEntry();
		}
		byte[] b = Files.readAllBytes(zip.toPath());
		// A ZIP local header is 30 fixed bytes followed by the name and the extra field, whose
		// lengths sit at offsets 26 and 28; only the low byte of each is read, which is enough for
		// the 5-character name.
		b[30 + b[26] + b[28]] = -1; // the first byte of the entry's deflated data
		Files.write(zip.toPath(), b);
		// The damaged data must make unZip throw an IOException.
		assertThrows(IOException.class, () -> ZipUtil.unZip(zip, tmp.newFolder("bad").getPath()));
	}

	@Test
	public void lockPool() throws Exception {
		SysnLockPool pool = new SysnLockPool();
		SysnKeyLock lock = pool.getLock("utils-r1");
		lock.lock();
		// Different keys give different lock objects.
		assertNotSame(lock, pool.getLock("utils-r2"));
		// Another thread gets the same object for the same key, but tryLock fails while this
		// thread holds it.
		FutureTask<Boolean> other = new FutureTask<Boolean>(() -> pool.getLock("utils-r1") == lock && !lock.tryLock());
		new Thread(other).start();
		assertTrue(other.get(5, TimeUnit.SECONDS));
		// releaseLock also unlocks the lock.
		pool.releaseLock(lock);
		assertFalse(lock.isLocked());
		// After the release, the same key still gives back the same lock object.
		assertSame(lock, pool.getLock("utils-r1"));
	}

	@Test
	public void lockPoolSharedByTwoThreads() throws Exception {
		SysnLockPool pool = new SysnLockPool();
		AtomicInteger errors = new AtomicInteger();
		long end = System.currentTimeMillis() + 1000;
		// For one second each thread repeatedly takes, locks and releases the same key's lock; any
		// RuntimeException from releaseLock is counted, and the lock is unlocked so the other
		// thread cannot block forever.
		Runnable use = () -> {
			while (System.currentTimeMillis() < end) {
				SysnKeyLock lock = pool.getLock("order-1");
				lock.lock();
				try {
					pool.releaseLock(lock);
				} catch (RuntimeException e) {
					errors.incrementAndGet();
					lock.unlock();
				}
			}
		};
		Thread one = new Thread(use), two = new Thread(use);
		one.start();
		two.start();
		// The 5-second join limit keeps a stuck thread from hanging the test.
		one.join(5000);
		two.join(5000);
		assertEquals(0, errors.get());
	}

	@EnumValueField("code")
	enum Coded { A }

	@DomainEntity(name = "thing")
	public static class Base {
		@PrimaryKey
		Long id = 7L;
		@NamePosition
		String name;
		@NamePosition
		public String getName() { return name; }
	}

	public static class Child extends Base {
		@NamePosition
		static String label;
		@NamePosition
		String title;
		@NamePosition
		public String getTitle() { return title; }
	}

	@Test
	public void annotations() {
		// Fields come subclass first and include the static field; methods come subclass first,
		// and the non-super variant returns only Child's own.
		assertEquals("[label, title, name]", names(AnnotationUtils.getAnnotationDeclaredFieldsWithSupers(Child.class, NamePosition.class)));
		assertEquals("[getTitle, getName]", names(AnnotationUtils.getAnnotationMethodsWithSupers(Child.class, NamePosition.class)));
		assertEquals("[getTitle]", names(AnnotationUtils.getAnnotationMethods(Child.class, NamePosition.class)));
		// The primary key name and its value (7) are found on the inherited Base field.
		assertEquals("id", AnnotationUtils.getPrimaryKeyName(Child.class));
		assertEquals(7L, DomainObjectUtils.getPrimaryKeyValue(new Child()));
		assertNull(AnnotationUtils.getPrimaryKeyField(String.class));
		assertEquals("code", AnnotationUtils.getEnumValueField(Coded.class));
		// An enum without @EnumValueField gives "value".
		assertEquals("value", AnnotationUtils.getEnumValueField(TimeUnit.class));
		// The entity name comes from @DomainEntity on the superclass.
		assertEquals("thing", DomainObjectUtils.getEntityName(Child.class));
		assertNull(AnnotationUtils.getClassAnnotation(Child.class, EnumValueField.class));
	}

	/**
	 * Lists member names in array order.
	 */
	private static String names(Member[] members) {
		return Arrays.stream(members).map(Member::getName).collect(Collectors.toList()).toString();
	}

	@Test
	public void predicateAndThreadLocals() {
		PredicateCondition<String> startsA = new PredicateCondition<String>() {
			@Override
			public boolean accept(String s) {
				return s.startsWith("a");
			}
		};
		// The null and the Integer in the list must be rejected without breaking the String-typed
		// accept, leaving only "ab".
		assertEquals(Arrays.asList("ab"), CollectionUtils.select(Arrays.asList("ab", "b", null, 1), startsA));

		ThreadLocal<String> one = ThreadLocalFactory.createThreadLocal(String.class);
		ThreadLocal<Integer> two = ThreadLocalFactory.createThreadLocal(Integer.class);
		one.set("x");
		two.set(1);
		// Clears, on the current thread, the values of both ThreadLocals that the factory created.
		ThreadLocalFactory.cleanAllThreadLocals();
		assertNull(one.get());
		assertNull(two.get());
	}
}
