/*
 * Checks in-memory Node behaviour on a small Menu tree r: a (e), b: paths, depth, sort order,
 * child positioning, and deep clone versus copy.
 */
package com.weldabex.test.hibernate;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NodeTest {

	/**
	 * JUnit builds a new instance for each test, so this tree is rebuilt every time; only r gets
	 * an id.
	 */
	Menu r = new Menu("r"), a = new Menu("a"), b = new Menu("b"), a1 = new Menu("e");

	{
		r.setId("r");
		r.addChildNode(a);
		r.addChildNode(b);
		a.addChildNode(a1);
	}

	@Test
	public void pathDepthAndOrder() {
		assertEquals("/r/a/e", a1.getPath());
		assertEquals(".r.b", b.getPath("."));
		assertEquals(2, a1.getDepth());
		assertEquals(0, r.getDepth());
		List<Menu> nodes = new ArrayList<Menu>(Arrays.asList(b, a1, r, a));
		// Sorting follows tree order, so a's child e comes before a's sibling b.
		Collections.sort(nodes);
		assertEquals(Arrays.asList(r, a, a1, b), nodes);
		assertTrue(a1.compareTo(b) < 0);
		assertTrue(b.compareTo(a1) > 0);
		assertEquals(0, a.compareTo(a));
	}

	@Test
	public void childPositions() {
		Menu x = new Menu("x"), y = new Menu("y");
		// Out-of-range positions are clamped: -3 puts x first and 99 puts y last, at index 3.
		r.addChildNode(x, -3);
		r.addChildNode(y, 99);
		assertEquals(Arrays.asList(x, a, b, y), r.getChildNodes());
		assertEquals(Integer.valueOf(3), y.getIndex());
		// Re-adding an existing child moves it (a goes to the end), while adding x again without a
		// position leaves it in place.
		r.addChildNode(a, 99);
		r.addChildNode(x);
		assertEquals(Arrays.asList(x, b, y, a), r.getChildNodes());
		Menu z = new Menu("z");
		b.setChildNodes(Arrays.asList(z));
		assertSame(b, z.getParentNode());
		// Adding a node that already has another parent moves it from r to b.
		b.addChildNode(a);
		assertEquals(Arrays.asList(z, a), b.getChildNodes());
	}

	@Test
	public void cloneAndCopy() {
		// A clone is deep, keeps the ids and relinks its children to the new parent, and leaves
		// the source tree untouched.
		Menu clone = r.clone();
		Menu ca = clone.getChildNodes().get(0);
		assertNotSame(a, ca);
		assertSame(clone, ca.getParentNode());
		assertEquals(a.getId(), ca.getId());
		assertEquals("/r/a/e", ca.getChildNodes().get(0).getPath());
		assertSame(r, a.getParentNode());
		Menu leaf = b.clone();
		assertNull(leaf.getParentNode());
		leaf.addChildNode(new Menu("z"));
		assertFalse(b.hasChild());

		// A copy clears the ids of the node and all its descendants but keeps the other data, and
		// the source keeps its ids.
		Menu copy = a.copy();
		assertNull(copy.getId());
		assertNull(copy.getChildNodes().get(0).getId());
		assertEquals("e", copy.getChildNodes().get(0).getName());
		assertNotNull(a1.getId());
	}

	@Test
	public void clonesAndCopiesHaveTheirOwnAttributes() {
		a.setAttribute("colour", "red");
		a.copy().setAttribute("colour", "blue");
		a.clone().setAttribute("size", 3);
		// Neither the copy nor the clone shares the attribute map with a.
		assertEquals("{colour=red}", a.getAttributes().toString());
	}
}
