/*
 * Tests the REST request helpers: the sort and paging parameters RestUtils reads from form and
 * JSON parameters, type conversion of JSON values and of a parsed JSON request body, ResultSet
 * rows with computed fields, the field types DataModel derives from a bean, and the status line
 * that VoidResponseHandler returns from a live local HTTP server.
 */
package com.weldabex.test.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.weldabex.framework.dao.util.Range;
import com.weldabex.framework.dao.util.Sorter;
import com.weldabex.framework.rest.DataModel;
import com.weldabex.framework.rest.RequestParameters;
import com.weldabex.framework.rest.RestUtils;
import com.weldabex.framework.rest.ResultSet;
import com.weldabex.framework.rest.client.VoidResponseHandler;
import com.weldabex.framework.rest.parser.FormRequestParameters;
import com.weldabex.framework.rest.parser.JSONObjectRequestParameters;
import com.weldabex.framework.rest.parser.JSONParameterParser;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * RestUtils, request parameters, ResultSet, DataModel and VoidResponseHandler.
 */
public class RequestHelpersTest {

	/**
	 * Takes key/value pairs and splits each value on ";" with limit -1, so empty parts are kept:
	 * "a;" gives ["a", ""].
	 */
	private static FormRequestParameters form(String... pairs) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1].split(";", -1));
		return new FormRequestParameters(map);
	}

	/**
	 * Renders a Sorter as "field asc|desc" entries joined by commas.
	 */
	private static String sorted(Sorter sorter) {
		return sorter.getOrders().stream().map(o -> o.getField() + (o.isDesc() ? " desc" : " asc")).collect(Collectors.joining(","));
	}

	/**
	 * Renders a Range as "start+limit".
	 */
	private static String range(RequestParameters p) {
		Range r = RestUtils.getRange(p);
		return r.getStart() + "+" + r.getLimit();
	}

	@Test
	public void sorterAndRange() {
		// The blank middle entry is skipped, the single dir value DESC applies to the first field,
		// and age defaults to asc.
		assertEquals("name desc,age asc", sorted(RestUtils.getSorter(form("sort", "name; ;age", "dir", "DESC"), "id")));
		// The JSON array yields title desc and id asc (id has no direction); the plain value "x"
		// does not appear in the result.
		assertEquals("title desc,id asc", sorted(RestUtils.getSorter(form("sort", "x;[{\"property\":\"title\",\"direction\":\"DESC\"},{\"property\":\"id\"}]"))));
		// With no sort parameter, the given default field is used, descending unless false is
		// passed; with no default at all, the result is null.
		assertEquals("id desc", sorted(RestUtils.getSorter(form(), "id")));
		assertEquals("id asc", sorted(RestUtils.getSorter(form(), "id", false)));
		assertNull(RestUtils.getSorter(form()));
		// JSON arrays pair sort and dir by position.
		JSONObject json = new JSONObject("{sort:['name','age'],dir:['asc','desc'],page:2,limit:15}");
		assertEquals("name asc,age desc", sorted(RestUtils.getSorter(new JSONObjectRequestParameters(json))));
		// A sort value can also be one JSON object given as a string.
		json.put("sort", "{\"property\":\"kind\",\"direction\":\"DESC\"}");
		assertEquals("kind desc", sorted(RestUtils.getSorter(new JSONObjectRequestParameters(json))));

		// The start is (page - 1) * limit: page 2, limit 15 gives 15+15.
		assertEquals("15+15", range(new JSONObjectRequestParameters(json)));
		// limit wins over pageSize: (3 - 1) * 20 = 40.
		assertEquals("40+20", range(form("page", "3", "limit", "20", "pageSize", "5")));
		// Without limit, pageSize sets the page length: (2 - 1) * 10 = 10.
		assertEquals("10+10", range(form("page", "2", "pageSize", "10")));
		// An explicit start overrides the start computed from page.
		assertEquals("5+20", range(form("page", "3", "limit", "20", "start", "5")));
		// Page 0 gives start 0, and a blank limit falls back to 100.
		assertEquals("0+100", range(form("page", "0", "limit", " ")));
		// The second argument sets the default limit used when none is given.
		assertEquals("0+25", "0+" + RestUtils.getRange(form(), 25).getLimit());
	}

	@Test
	public void jsonParameters() throws Exception {
		JSONObject json = new JSONObject("{ms:1700000000000,day:'2024-01-02 03:04:05',arr:['a',null,'b'],none:[],"
				+ "nums:[1,2],list:[1,'x',{k:1}],unit:'SECONDS',nil:null}");
		JSONObjectRequestParameters p = new JSONObjectRequestParameters(json);
		// A number converts to a Date in epoch milliseconds, and a "yyyy-MM-dd HH:mm:ss" string is
		// parsed in the default time zone.
		assertEquals(new Date(1700000000000L), p.getParameter("ms", Date.class));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), p.getParameter("day", Date.class));
		// Nulls inside an array are kept, and an empty array gives a zero-length result.
		assertArrayEquals(new String[] { "a", null, "b" }, p.getParameter("arr", String[].class));
		assertArrayEquals(new Integer[] { 1, 2 }, p.getParameter("nums", Integer[].class));
		assertEquals(0, p.getParameter("none", String[].class).length);
		List<?> list = p.getParameter("list", List.class);
		assertEquals(1, list.get(0));
		// Nested JSON objects in a list stay JSONObject instances.
		assertEquals(1, ((JSONObject) list.get(2)).getInt("k"));
		assertEquals(TimeUnit.SECONDS, p.getParameter("unit", TimeUnit.class));
		assertEquals(3, p.getParameterValues("arr").length);
		// A JSON null and an absent key both give null.
		assertNull(p.getParameter("nil", String.class));
		assertNull(p.getParameter("absent", String.class));
		assertNull(p.getParameter("absent"));
		assertNull(p.getParameterValues("absent"));
	}

	@Test
	public void jsonUnreadableDatesAndPrimitiveArrays() throws Exception {
		JSONObjectRequestParameters p = new JSONObjectRequestParameters(new JSONObject("{day:'someday',nums:[1,2]}"));
		// A date string that cannot be parsed gives null rather than an exception.
		assertNull(p.getParameter("day", Date.class));
		assertArrayEquals(new int[] { 1, 2 }, p.getParameter("nums", int[].class));
	}

	@Test
	public void jsonBodyDecimalsReadAsDoubles() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setContentType("application/json");
		request.setContent("{\"price\":19.5,\"qty\":3,\"big\":12345678901}".getBytes());
		RequestParameters p = (RequestParameters) new JSONParameterParser().parseRequest(request);
		assertEquals(Double.valueOf(19.5), p.getParameter("price", Double.class));
		assertEquals(Integer.valueOf(3), p.getParameter("qty", Integer.class));
		// Whole numbers read from a JSON body convert to Integer or, past the int range, to Long;
		// decimals convert to Double.
		assertEquals(Long.valueOf(12345678901L), p.getParameter("big", Long.class));
	}

	public static class Parent {
		private Date created;
		public Date getCreated() { return created; }
	}

	/**
	 * Mixes getters with fields (name, qty), getters with no backing field (getComputed), a field
	 * with no getter (hidden) and an inherited field (created), which shapes DataModel's field
	 * list.
	 */
	public static class Item extends Parent {
		private String name;
		private int qty;
		private Long big;
		private BigDecimal amount;
		private boolean active;
		private TimeUnit unit;
		private Object extra;
		private String hidden;
		public Item() {}
		Item(String name, int qty) { this.name = name; this.qty = qty; }
		public String getName() { return name; }
		public int getQty() { return qty; }
		public Long getBig() { return big; }
		public BigDecimal getAmount() { return amount; }
		public boolean isActive() { return active; }
		public TimeUnit getUnit() { return unit; }
		public Object getExtra() { return extra; }
		public String getComputed() { return "c"; }
	}

	@Test
	public void resultSetAndDataModel() {
		Item a = new Item("a", 3);
		// The total (7) is stored apart from the number of rows given (2).
		ResultSet rs = new ResultSet(7, new Object[] { a, new Item("b", 4) });
		// A computed field gets the row and its own name; for a, qty 3 gives "twice=6".
		rs.addField("twice", (row, field) -> field + "=" + row.getValue("qty", Integer.class) * 2);
		ResultSet.Row row = rs.getRowAt(0);
		assertEquals(7, rs.getTotal());
		assertEquals("twice=6", row.getValue("twice"));
		assertEquals("b", rs.getRows().get(1).getValue("name"));
		assertSame(a, row.getOriginal());
		assertTrue(row.getFields().containsAll(java.util.Arrays.asList("twice", "name", "qty")));

		DataModel dm = DataModel.getDataModel(Item.class);
		// Only fields that have getters are listed, inherited ones included, so hidden and
		// computed are absent; an extra $displays entry is always present.
		assertEquals("{$displays=object, active=boolean, amount=number, big=long, created=date, extra=object, name=string, qty=int, unit=string}",
				new TreeMap<String, String>(dm.getFields()).toString());
		assertEquals("Item", dm.toJSONObject().getString("entityName"));
	}

	@Test
	public void voidResponseHandler() throws Exception {
		// Port 0 binds a free ephemeral port; the handler answers 202 with the 2-byte body "ok".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(202, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			StatusLine status = client.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/x"), new VoidResponseHandler());
			// The handler returns the status line as its result.
			assertEquals("HTTP/1.1 202 Accepted", status.toString());
		} finally {
			// Stopping with delay 0 in the finally block frees the port even when the assertion
			// fails.
			server.stop(0);
		}
	}
}
