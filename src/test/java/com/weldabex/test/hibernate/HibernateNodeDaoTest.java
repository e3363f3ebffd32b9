/*
 * Tests the Hibernate tree DAO against an in-memory H2 database that the nested Spring
 * configuration builds, together with the imported cache registry and a configuration helper. All
 * tests share one Spring context and one database, so each one starts by emptying the table and
 * saving a fresh five-node tree. The tests cover loading with parent links, reuse of the cached
 * findAll list until a DAO write, moving, copying and deleting subtrees, attribute persistence and
 * the table and key names the helper reports.
 */
package com.weldabex.test.hibernate;

import static org.junit.Assert.*;

import com.weldabex.framework.cache.CachRegistryConfig;
import com.weldabex.framework.cache.CacheFactoryFactory;
import com.weldabex.framework.dao.hibernate.HibernateConfigurationHelper;
import com.weldabex.framework.dao.hibernate.HibernateNodeDao;
import com.weldabex.framework.exception.BusinessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration
public class HibernateNodeDaoTest {

	@Configuration
	@Import(CachRegistryConfig.class)
	static class Config {
		@Bean
		AnnotationSessionFactoryBean sessionFactory() {
			AnnotationSessionFactoryBean bean = new AnnotationSessionFactoryBean();
			// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
			// closes, so the schema that hbm2ddl "create" builds at startup survives between
			// sessions.
			bean.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:hibernateNodeDao;DB_CLOSE_DELAY=-1"));
			bean.setAnnotatedClasses(Menu.class);
			Properties p = new Properties();
			p.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
			p.setProperty("hibernate.hbm2ddl.auto", "create");
			bean.setHibernateProperties(p);
			return bean;
		}

		@Bean
		HibernateNodeDao<Menu> menuDao(SessionFactory sessionFactory) {
			HibernateNodeDao<Menu> dao = new HibernateNodeDao<Menu>(Menu.class);
			dao.setSessionFactory(sessionFactory);
			return dao;
		}

		@Bean
		HibernateConfigurationHelper configurationHelper(LocalSessionFactoryBean sessionFactoryBean) {
			HibernateConfigurationHelper helper = new HibernateConfigurationHelper();
			helper.setLocalSessionFactoryBean(sessionFactoryBean);
			return helper;
		}
	}

	@Autowired
	HibernateNodeDao<Menu> dao;
	@Autowired
	CacheFactoryFactory caches;
	@Autowired
	HibernateConfigurationHelper helper;

	Menu r, a, b, c, a1;

	/** r: a (e), b, c; built before any id exists, then saved. */
	@Before
	public void tree() {
		// Rows left by earlier tests in the shared database must go before the tree is rebuilt.
		dao.deleteAllNodes();
		r = new Menu("r");
		a = new Menu("a");
		a1 = new Menu("e");
		a.addChildNode(a1);
		r.addChildNode(a);
		r.addChildNode(b = new Menu("b"));
		r.addChildNode(c = new Menu("c"));
		// Only the root is passed in; the later getId() calls on a, a1, b and c depend on the save
		// assigning ids to the whole subtree.
		dao.saveNode(r);
	}

	static String names(List<Menu> nodes) {
		List<String> names = new ArrayList<String>();
		for (Menu n : nodes)
			names.add(n.getName() + n.getIndex());
		return names.toString();
	}

	@Test
	public void savedTreeLoadsLinkedAndCachedUntilAWrite() {
		List<Menu> roots = dao.getRootNodes();
		assertEquals("[r0]", names(roots));
		assertEquals("[a0, b1, c2]", names(roots.get(0).getChildNodes()));
		Menu x1 = dao.getNode(a1.getId());
		// The parent reached through e must be the very instance a direct load of a returns.
		assertSame(dao.getNode(a.getId()), x1.getParentNode());
		assertEquals("/r/a/e", x1.getPath());
		List<Menu> all = dao.findAll();
		assertEquals(5, all.size());
		// findAll keeps its list in the cache "__Menu__" under the key "__Menu___all___".
		assertSame(all, caches.getCacheFactory().getCache("__Menu__").get("__Menu___all___"));

		Menu other = new Menu("other");
		other.setId("other");
		// Saving through the raw HibernateTemplate bypasses the DAO, so the cached list stays
		// stale and comes back unchanged.
		dao.getHibernateTemplate().save(other);
		assertSame(all, dao.findAll());
		// A DAO write drops the cached list: 5 tree rows + "other" + "s" = 7, and the roots are r,
		// other and s.
		dao.saveNode(new Menu("s"));
		assertEquals(7, dao.findAll().size());
		assertEquals(3, dao.getRootNodes().size());
	}

	@Test
	public void moveNodes() throws BusinessException {
		Menu s = new Menu("s");
		s.addChildNode(new Menu("d"));
		dao.saveNode(s);
		// Moves a, together with its child e, under s at position 0, so s's existing child d
		// shifts to index 1.
		dao.moveNode(a.getId(), s.getId(), 0);
		assertEquals("[b0, c1]", names(dao.getNode(r.getId()).getChildNodes()));
		assertEquals("[a0, d1]", names(dao.getNode(s.getId()).getChildNodes()));
		assertEquals("/s/a/e", dao.getNode(a1.getId()).getPath());
		dao.moveNode(c.getId(), r.getId(), 0);
		assertEquals("[c0, b1]", names(dao.getNode(r.getId()).getChildNodes()));
		dao.moveNode(a.getId(), 1);
		assertEquals("[d0, a1]", names(dao.getNode(s.getId()).getChildNodes()));
		// An out-of-range position of -9 puts a at the front instead of failing.
		dao.moveNode(a.getId(), -9);
		assertEquals("[a0, d1]", names(dao.getNode(s.getId()).getChildNodes()));
		try {
			// An unknown source id raises BusinessException.
			dao.moveNode("none", s.getId(), 0);
			fail();
		} catch (BusinessException e) {
		}
	}

	@Test
	public void moveUpAfterASiblingWasDeleted() throws BusinessException {
		dao.deleteNodeById(b.getId());
		// After b is deleted, c must still end up ahead of a, and the indexes are renumbered to 0
		// and 1.
		dao.moveNode(c.getId(), -1);
		assertEquals("[c0, a1]", names(dao.getNode(r.getId()).getChildNodes()));
	}

	@Test
	public void copyAndDeleteSubtrees() throws BusinessException {
		// The copy and its child get new ids, while the original a keeps its own child e.
		Menu copy = dao.copyNode(a.getId());
		Menu loaded = dao.getNode(copy.getId());
		assertNotEquals(a.getId(), copy.getId());
		assertEquals("[e0]", names(loaded.getChildNodes()));
		assertNotEquals(a1.getId(), loaded.getChildNodes().get(0).getId());
		assertEquals("[e0]", names(dao.getNode(a.getId()).getChildNodes()));

		// Deleting r removes r, a, e, b and c; of the 7 rows, only the copy and its child remain,
		// and both the cached findAll and a direct loadAll must agree on that.
		dao.deleteNodeById(r.getId());
		assertNull(dao.getNode(a1.getId()));
		assertEquals(2, dao.findAll().size());
		assertEquals(2, dao.getHibernateTemplate().loadAll(Menu.class).size());
		try {
			dao.deleteNodeById(r.getId());
			fail();
		} catch (BusinessException e) {
		}
	}

	@Test
	public void attributesRoundTrip() {
		// setAttribute returns the node, so calls chain; the values cover a String, an int, a List
		// and a double.
		b.setAttribute("color", "red").setAttribute("size", 3).setAttribute("tags", Arrays.asList("x", "y")).setAttribute("share", 0.25);
		dao.saveNode(b);
		Menu loaded = dao.getNode(b.getId());
		assertNotSame(b, loaded);
		assertEquals("red", loaded.getAttribute("color"));
		assertEquals(3, loaded.getAttribute("size"));
		assertEquals(Arrays.asList("x", "y"), loaded.getAttribute("tags"));
		// The typed getAttribute overload returns the stored value as a Double.
		assertEquals(0.25, loaded.getAttribute("share", Double.class), 0);
	}

	@Test
	public void configurationHelperNamesTheMapping() {
		// Lookups by class and by entity name must report the same table and primary-key column.
		assertEquals("T_TEST_MENU", helper.getTableName(Menu.class));
		assertEquals("VC2_CODE", helper.getPkColumnName(Menu.class));
		String entity = helper.getEntityName(Menu.class);
		assertEquals(Menu.class.getName(), entity);
		assertEquals("T_TEST_MENU", helper.getTableName(entity));
		assertEquals("VC2_CODE", helper.getPkColumnName(entity));
	}
}
