/*
 * Finds the service bean and its action method, parses the request with the parser the method
 * names or one chosen by Content-Type, binds arguments, invokes the method and passes its result
 * to the method's response processor. A ModelAndView from the processor is returned for Spring to
 * render; a ResponseEntity is written here and null is returned.
 */
package com.weldabex.framework.rest;

import com.weldabex.framework.rest.bind.annotation.ParameterObject;
import com.weldabex.framework.rest.bind.annotation.ParameterVariable;
import com.weldabex.framework.rest.bind.annotation.ResourceVariable;
import com.weldabex.framework.rest.parser.ParameterParserRegistry;
import com.weldabex.framework.rest.processor.ResponseProcessorRegistry;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UrlPathHelper;

/**
 * Dispatches /rest/{module}/{resource}/{action}[/{resource variable}] to the @ActionMethod of the
 * RestService named {module}.{resource}; an unknown service or action answers 404.
 */
@Controller
public class RestServiceController {

	@Autowired
	private RestServiceRegistry restServiceRegistry;
	@Autowired
	private ParameterParserRegistry parameterParserRegistry;
	@Autowired
	private ResponseProcessorRegistry responseProcessorRegistry;

	private final UrlPathHelper urlPathHelper = new UrlPathHelper();

	@RequestMapping("/rest/**")
	public ModelAndView service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// rest, module, resource, action and the resource variable, which may hold dots and slashes
		String[] parts = StringUtils.split(urlPathHelper.getPathWithinServletMapping(request), "/", 5);
		// Example: rest/shop/order/view/a/b.c splits into rest, shop, order, view and a/b.c,
		// naming service shop.order and action view; empty pieces from a leading slash are
		// dropped, and fewer than four parts means no service.
		Object service = parts.length < 4 ? null : restServiceRegistry.getRestService(parts[1] + "." + parts[2]);
		// getUserClass reads the declared class, since methods overridden by a CGLIB proxy do not
		// carry the @ActionMethod annotation.
		Method method = service == null ? null : findActionMethod(ClassUtils.getUserClass(service), parts[3]);
		if (method == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		ActionMethod actionMethod = method.getAnnotation(ActionMethod.class);
		DefaultRestContext context = new DefaultRestContext(parts[1], parts[2], parts[3], request, response);
		String parser = actionMethod.request();
		if ("auto".equals(parser)) {
			String contentType = request.getContentType();
			// application/json;charset=UTF-8 selects json; any other type, or none, selects form.
			parser = contentType != null && contentType.contains(MediaType.APPLICATION_JSON_VALUE) ? "json" : "form";
		}
		context.setParameterObject(parameterParserRegistry.getParameterParser(parser).parseRequest(request));
		context.setResponseProcessor(responseProcessorRegistry.getResponseProcessor(actionMethod.response()));
		// Set before the invoke and cleared in finally, so the thread does not carry this context
		// into a later request.
		RestSessionFactory.initCurrentContext(context);
		try {
			Object result = method.invoke(service, bindArguments(method, context, parts.length > 4 ? parts[4] : null));
			Object output = context.getResponseProcessor().process(result);
			if (output instanceof ResponseEntity) {
				write((ResponseEntity<?>) output, response);
			}
			// A null ModelAndView tells Spring MVC the response is already handled, so no view is
			// rendered.
			return output instanceof ModelAndView ? (ModelAndView) output : null;
		} catch (InvocationTargetException e) {
			// Unwraps the action's own exception so it reaches Spring's handlers; a cause that is
			// an Error leaves the wrapper thrown.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} finally {
			RestSessionFactory.destroyCurrentContext();
		}
	}

	/**
	 * The @ActionMethod whose action, or whose name when the action is empty, is the given one.
	 */
	private Method findActionMethod(Class<?> type, String action) {
		// Only public methods, inherited ones included; the first match wins, and getMethods
		// returns them in no set order.
		for (Method method : type.getMethods()) {
			ActionMethod am = method.getAnnotation(ActionMethod.class);
			// Example: @ActionMethod with an empty action on list answers action list;
			// @ActionMethod(action = "view") on show answers view.
			if (am != null && action.equals(am.action().isEmpty() ? method.getName() : am.action())) {
				return method;
			}
		}
		return null;
	}

	private Object[] bindArguments(Method method, RestContext context, String resourceVariable) {
		Class<?>[] types = method.getParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			for (Annotation a : annotations[i]) {
				// Unless the parsed object is a RequestParameters, a @ParameterVariable parameter
				// stays null.
				if (a instanceof ParameterVariable && context.getParameterObject() instanceof RequestParameters) {
					args[i] = ((RequestParameters) context.getParameterObject()).getParameter(((ParameterVariable) a).value(), types[i]);
				} else if (a instanceof ResourceVariable) {
					args[i] = resourceVariable;
				} else if (a instanceof ParameterObject) {
					args[i] = context.getParameterObject();
				}
			}
			if (annotations[i].length == 0) {
				// An unannotated parameter takes whichever of request, response and context fits
				// its type, the later one winning, so an Object parameter gets the context; one
				// matching none stays null.
				for (Object o : new Object[] { context.getHttpServletRequest(), context.getHttpServletResponse(), context }) {
					if (types[i].isInstance(o))
						args[i] = o;
				}
			}
		}
		return args;
	}

	private void write(ResponseEntity<?> entity, HttpServletResponse response) throws Exception {
		response.setStatus(entity.getStatusCode().value());
		for (Map.Entry<String, List<String>> header : entity.getHeaders().entrySet()) {
			for (String value : header.getValue()) {
				response.addHeader(header.getKey(), value);
			}
		}
		Object body = entity.getBody();
		if (body instanceof byte[]) {
			response.getOutputStream().write((byte[]) body);
		} else if (body != null) {
			MediaType type = entity.getHeaders().getContentType();
			// Example: text/plain;charset=GBK writes the body's toString in GBK; no content type
			// or charset means UTF-8.
			Charset charset = type != null && type.getCharSet() != null ? type.getCharSet() : Charset.forName("UTF-8");
			response.getOutputStream().write(body.toString().getBytes(charset));
		}
	}
}
