package com.weldabex.test.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.weldabex.framework.FrameworkConfig;
import com.weldabex.framework.cache.ThreadCacheFactory;
import com.weldabex.framework.rest.BaseDomainObjectServiceSupport;
import com.weldabex.framework.rest.EntityRestService;
import com.weldabex.framework.rest.RestServiceRegistry;
import com.weldabex.framework.web.filter.HttpP3PFilter;
import com.weldabex.framework.web.filter.RefererDependentFilter;
import com.weldabex.framework.web.filter.ThreadInitializerFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import javax.servlet.http.HttpServlet;

/**
 * The REST layer as web.xml joins it: the framework's configuration behind the DispatcherServlet
 * at /service/*, with the three filters in front.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = { FrameworkConfig.class, WebTestConfig.class })
public class WebTest {

	// Base URI of the System service; each test appends an action name, and the bodies it returns
	// embed this same prefix.
	private static final String SYSTEM = "/service/rest/fw/System/";

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@Before
	public void setUp() throws Exception {
		ThreadInitializerFilter threadInitializer = new ThreadInitializerFilter();
		// No container creates the filter here, so the test calls init itself with a mock config
		// before handing the filter to MockMvc.
		threadInitializer.init(new MockFilterConfig());
		mvc = MockMvcBuilders.webAppContextSetup(context)
				.addFilters(new HttpP3PFilter(), new RefererDependentFilter(), threadInitializer).build();
	}

	private static MockHttpServletRequestBuilder get(String uri) {
		// Splits the URI so that "/service" is the servlet path and "/rest/..." is the path info
		// seen by the dispatcher.
		return MockMvcRequestBuilders.get(uri).servletPath("/service");
	}

	private String body(MockHttpServletRequestBuilder request) throws Exception {
		// Asserts 200 before returning the body, so any test that uses this helper also fails on
		// other statuses.
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void enumsGiveNamesWithLocalTexts() throws Exception {
		String type = WebTestConfig.Color.class.getName();
		// With ":RED" appended only that constant is listed; without it, every constant comes in
		// declaration order. GREEN has no local text, so its local value falls back to its name.
		assertEquals("[{\"name\":\"RED\",\"local\":\"Rot\"}]", body(get(SYSTEM + "enums/" + type + ":RED")));
		assertEquals("[{\"name\":\"RED\",\"local\":\"Rot\"},{\"name\":\"GREEN\",\"local\":\"GREEN\"}]",
				body(get(SYSTEM + "enums/" + type)));
	}

	@Test
	public void localJoinsMessagesAndKeepsUnknownCodes() throws Exception {
		// Codes are split on commas and their texts joined with commas: "greeting" resolves to
		// "Hello", while "missing.code" has no message and stays as the code itself.
		assertEquals("\"Hello,missing.code\"", body(get(SYSTEM + "local/greeting,missing.code")));
	}

	@Test
	public void metaGivesTheDataModel() throws Exception {
		// DataModel asks for its own metadata; the body must name the class and list entityName as
		// a string field.
		String json = body(get(SYSTEM + "meta/com.weldabex.framework.rest.DataModel"));
		assertTrue(json, json.contains("\"javaClass\":\"com.weldabex.framework.rest.DataModel\""));
		assertTrue(json, json.contains("{\"name\":\"entityName\",\"type\":\"string\"}"));
	}

	@Test
	public void translateNamesTheObjectOrAnswersNotFound() throws Exception {
		// Id "1" yields the Item named "first" from ItemEngine, while id "2" finds nothing and
		// answers with code -1 instead of a result.
		assertTrue(body(get(SYSTEM + "translate/item:1")).contains("\"result\":\"first\""));
		assertTrue(body(get(SYSTEM + "translate/item:2")).contains("\"code\":-1"));
	}

	@Test
	public void textResourcesReplaceRootsAndRefuseParentPaths() throws Exception {
		// Each text resource comes back with its root references rewritten to System action URLs,
		// ending in CRLF.
		assertEquals("res /service/rest/fw/System/img?path=x.png\r\n", body(get(SYSTEM + "res").param("path", "a.txt")));
		assertEquals("js /service/rest/fw/System/css?path=\r\n", body(get(SYSTEM + "js").param("path", "app")));
		assertEquals("<x>/service/rest/fw/System/xml?path=</x>\r\n", body(get(SYSTEM + "xml").param("path", "data.xml")));
		// The "*" path joins several stylesheets, so both the rewritten image root and the
		// ".extra" rule must appear.
		String css = body(get(SYSTEM + "css").param("path", "*"));
		assertTrue(css, css.contains("/service/rest/fw/System/img?path=/organization") && css.contains(".extra"));
		// A parent path is refused with 404 for res, while for xml the test only checks that the
		// body is empty.
		mvc.perform(get(SYSTEM + "res").param("path", "../log4jconf.properties")).andExpect(status().isNotFound());
		assertEquals("", mvc.perform(get(SYSTEM + "xml").param("path", "../xml/data.xml")).andReturn().getResponse().getContentAsString());
	}

	@Test
	public void jsStarServesTheScripts() throws Exception {
		// "*" for js gives the same text as path "app" above.
		assertEquals("js /service/rest/fw/System/css?path=\r\n", body(get(SYSTEM + "js").param("path", "*")));
	}

	// A minimal entity service whose constructor passes the Item type to the shared base support
	// class.
	@EntityRestService(type = WebTestConfig.Item.class)
	public static class ItemService extends BaseDomainObjectServiceSupport<WebTestConfig.Item> {
		public ItemService() {
			super(WebTestConfig.Item.class);
		}
	}

	@Test
	public void entityRestServicesAreRegisteredUnderTheirEntityName() {
		// The context holds only the registry and this service; the lookup key "item" comes from
		// Item's @DomainEntity name, not from the class name.
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(RestServiceRegistry.class, ItemService.class)) {
			assertTrue(ctx.getBean(RestServiceRegistry.class).getRestService("item") instanceof ItemService);
		}
	}

	@Test
	public void imagesAnswer304WhenNotModified() throws Exception {
		// The first fetch returns a 4-byte PNG. Sending its Last-Modified back as
		// If-Modified-Since gets 304, and an unknown file gets 404.
		MvcResult first = mvc.perform(get(SYSTEM + "img").param("path", "dot.png"))
				.andExpect(status().isOk()).andExpect(content().contentType(MediaType.IMAGE_PNG)).andReturn();
		assertEquals(4, first.getResponse().getContentAsByteArray().length);
		mvc.perform(get(SYSTEM + "img").param("path", "dot.png")
				.header("If-Modified-Since", first.getResponse().getHeader("Last-Modified")))
				.andExpect(status().isNotModified());
		mvc.perform(get(SYSTEM + "img").param("path", "none.png")).andExpect(status().isNotFound());
	}

	@Test
	public void jspGivesAClasspathViewAndRefusesParentPaths() throws Exception {
		// The path is prefixed with "classpath:" as the view name and forwarded under
		// /WEB-INF/classes; a leading slash gives the same forward.
		mvc.perform(get(SYSTEM + "jsp").param("path", "views/a.jsp")).andExpect(view().name("classpath:views/a.jsp"))
				.andExpect(forwardedUrl("/WEB-INF/classes/views/a.jsp"));
		mvc.perform(get(SYSTEM + "jsp").param("path", "/views/a.jsp")).andExpect(forwardedUrl("/WEB-INF/classes/views/a.jsp"));
		try {
			mvc.perform(get(SYSTEM + "jsp").param("path", "../a.jsp"));
			fail();
		} catch (Exception e) {
			// MockMvc rethrows the handler failure wrapped, so the test checks the cause.
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	public void requestsAreParsedByContentTypeAndUnknownActionsAnswer404() throws Exception {
		// JSON content is parsed into JSONObjectRequestParameters and a form query into
		// FormRequestParameters; in both, n=2 is bound and EchoService returns 2+1=3.
		assertEquals("\"JSONObjectRequestParameters:3\"", body(MockMvcRequestBuilders.post("/service/rest/test/Echo/next")
				.servletPath("/service").contentType(MediaType.APPLICATION_JSON).content("{\"n\":2}")));
		assertEquals("\"FormRequestParameters:3\"", body(get("/service/rest/test/Echo/next").param("n", "2")));
		// An unknown action on a known service and an unknown service both answer 404.
		mvc.perform(get(SYSTEM + "nothing")).andExpect(status().isNotFound());
		mvc.perform(get("/service/rest/no/Such/enums")).andExpect(status().isNotFound());
	}

	@Test
	public void filtersSetP3PRecordReferersAndGiveEachRequestAThreadCache() throws Exception {
		mvc.perform(get(SYSTEM + "local/a?q=1").header("Referer", "http://page/x#top"))
				.andExpect(header().string("P3P", "CP=CAO PSA OUR"));
		assertTrue(RefererDependentFilter.getURLsByReferer("http://page/x").contains(SYSTEM + "local/a?q=1"));
		assertNotNull(RefererDependentFilter.getLastModifed("http://page/x"));

		// A one-element array lets the anonymous servlet hand its result back out.
		final Object[] seen = new Object[1];
		ThreadInitializerFilter filter = new ThreadInitializerFilter();
		filter.init(new MockFilterConfig());
		// The chain ends in a servlet that looks up the cache while the filter is still running;
		// once doFilter returns, the same lookup on this thread gives null.
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void service(ServletRequest req, ServletResponse res) {
				seen[0] = new ThreadCacheFactory().getCache("request");
			}
		}));
		assertNotNull(seen[0]);
		assertNull(new ThreadCacheFactory().getCache("request"));
	}
}
