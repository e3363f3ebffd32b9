/*
 * Serves the system REST resource: enum and message lookups, class metadata, URI-to-name
 * translation, and static classpath files under res/, css/, js/, xml/ and img/. Text responses
 * (css, js, xml and text-like res files) are built by loadClasspathResource and loadAllContent,
 * which append files into one StringBuilder and share a set of absolute paths so a file is
 * appended once per request. The result is then passed through replaceSystemVars. Binary responses
 * (img and non-text res) are read whole into a byte array. Every file handler seeds its newest
 * modification time with the request's If-Modified-Since value and answers 304 when nothing it
 * loaded is newer to the second.
 */
package com.weldabex.framework.rest.sysimpl;

import com.weldabex.framework.protocol.ProtocolRegistry;
import com.weldabex.framework.rest.ActionMethod;
import com.weldabex.framework.rest.RestContext;
import com.weldabex.framework.rest.RestService;
import com.weldabex.framework.rest.RestSessionFactory;
import com.weldabex.framework.rest.ReturnResult;
import com.weldabex.framework.rest.bind.annotation.ParameterVariable;
import com.weldabex.framework.rest.bind.annotation.ResourceVariable;
import com.weldabex.framework.service.ServiceResult;
import com.weldabex.framework.util.BeanUtils;
import com.weldabex.framework.util.DomainObjectUtils;
import com.weldabex.framework.util.IOUtils;
import com.weldabex.framework.util.MessageUtils;
import com.weldabex.framework.util.MimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ResourceUtils;
import org.springframework.web.servlet.ModelAndView;

@RestService(name="fw.System")
public class SystemService {
	private final Logger logger = LoggerFactory.getLogger(SystemService.class);
	/**
	 * Resolves URIs to objects for translate.
	 */
	@Autowired
	ProtocolRegistry protocolRegistry;

	/**
	 * Expects typeName as a class name, optionally followed by ':' and a comma list of constant
	 * names. For example "pkg.Color:RED,BLUE" yields two entries, each with the name and the
	 * localized message for key "pkg.Color.RED", falling back to "RED". Names after the colon are
	 * used as given. With nothing after it, all constants are listed in declaration order. Returns
	 * null for a non-enum class or any exception.
	 */
	@ActionMethod(response = "json")
	public Object enums(@ResourceVariable String typeName) {
		try {
			String enumType = StringUtils.substringBefore(typeName, ":");
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class<Enum<?>> clz = (Class) Class.forName(enumType);
			if (!clz.isEnum()) {
				return null;
			}
			String[] names = StringUtils.split(StringUtils.substringAfter(typeName, ":"), ",");
			if (names == null || names.length == 0) {
				names = new String[clz.getEnumConstants().length];
				int i = 0;
				for (Enum<?> enu : clz.getEnumConstants()) {
					names[i++] = enu.name();
				}
			}
			JSONArray list = new JSONArray();
			for (String name : names) {
				JSONObject json = new JSONObject();
				json.put("name", name);
				json.put("local", MessageUtils.getLocaleMessage(clz.getName() + "." + name, name));
				list.put(json);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves each comma-separated message code and rejoins the localized texts with commas, so
	 * "a,b" returns the text for a, a comma, then the text for b.
	 */
	@ActionMethod(response = "json")
	public String local(@ResourceVariable String code) {
		List<String> lst = new ArrayList<String>();
		for (String s : StringUtils.split(code, ",")) {
			lst.add(MessageUtils.getLocaleMessage(s));
		}
		return StringUtils.join(lst.toArray(), ",");
	}

	/**
	 * Returns the BeanUtils metadata of the named class, or null when the class cannot be loaded.
	 */
	@ActionMethod(response = "json")
	public Object meta(@ResourceVariable String typeName) {
		try {
			return BeanUtils.getMeta(Class.forName(typeName));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Wraps the found object's display name in a SUCCESS result, or answers NOT_FOUND_OBJECT with
	 * the URI in the message when the registry returns null.
	 */
	@ActionMethod(response = "json")
	public Object translate(@ResourceVariable String uri) {
		Object obj = protocolRegistry.getObject(uri);
		if (obj != null) {
			return new ServiceResult(ReturnResult.SUCCESS, null, DomainObjectUtils.getObjectName(obj));
		} else {
			return new ServiceResult(ReturnResult.NOT_FOUND_OBJECT, "not found object with uri:" + uri);
		}
	}

	/**
	 * Picks between the text pipeline and raw bytes by the media type MimeUtils derives from the
	 * path. Types containing "text", or subtypes containing "javascript", are read as UTF-8,
	 * placeholder-expanded and sent with a utf-8 charset. Everything else is streamed unchanged.
	 */
	@ActionMethod(request = "form", response = "custom")
	public Object res(@ParameterVariable("path") String path, HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();
		// getDateHeader returns -1 when the header is absent. Seeding lastModifiedSince with the
		// request value means it only rises if a loaded file is newer.
		long requestLastModifiedSince = request.getDateHeader("If-Modified-Since");
		long lastModifiedSince = requestLastModifiedSince;

		MediaType mediaType = MimeUtils.getMediaType(path);
		// Blank paths and paths with a '..' segment are refused with 404 before any classpath
		// lookup.
		if (StringUtils.isBlank(path) || hasParentSegment(path)) {
			return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_FOUND);
		} else {
			try {
				if (mediaType.getType().contains("text") || mediaType.getSubtype().contains("javascript")) {
					StringBuilder content = new StringBuilder();
					Set<String> appendedFileNames = new LinkedHashSet<String>();

					if (StringUtils.isNotBlank(path)) {
						if (path.startsWith("/")) {
							path = path.substring(1);
						}
						lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNames,
								"classpath:res/" + path);
					}
					// Compared in whole seconds because HTTP dates carry no milliseconds. A
					// request time of 1000500 ms and a file time of 1000900 ms both give 1000, so
					// the answer is 304. When nothing was found the value stays at the request's,
					// and empty content turns the answer into 404 instead.
					if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
						return new ResponseEntity<byte[]>(headers, content.length() == 0 ? HttpStatus.NOT_FOUND : HttpStatus.NOT_MODIFIED);
					} else {
						headers.setContentType(
								new MediaType(mediaType.getType(), mediaType.getSubtype(), Charset.forName("utf-8")));
						headers.setLastModified(lastModifiedSince);
						String outStr = replaceSystemVars(content.toString());
						return new ResponseEntity<String>(outStr, headers, HttpStatus.OK);
					}
				} else {
					String resPath = "classpath:res/";
					if (path.startsWith("/")) {
						resPath += path.substring(1);
					} else {
						resPath += path;
					}

					URL url = org.springframework.util.ResourceUtils.getURL(resPath);
					URL fileUrl = url;
					// For a resource inside a jar the timestamp comes from the jar file itself,
					// since the entry has no File of its own.
					if (org.springframework.util.ResourceUtils.isJarURL(url)) {
						fileUrl = org.springframework.util.ResourceUtils.extractJarFileURL(url);
					}
					File file = org.springframework.util.ResourceUtils.getFile(fileUrl);
					if (file != null && lastModifiedSince < file.lastModified()) {
						lastModifiedSince = file.lastModified();
					}
					if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
						return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_MODIFIED);
					}
					InputStream inputStream = url.openStream();
	
					byte[] data = IOUtils.getBytes(inputStream);
					headers.setContentType(mediaType);

					headers.setLastModified(lastModifiedSince);

					return new ResponseEntity<byte[]>(data, headers, HttpStatus.OK);
				}
			} catch (FileNotFoundException ex) {
				return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_FOUND);
			} catch (Exception e) {
				e.printStackTrace();
				return new ResponseEntity<byte[]>(headers, HttpStatus.INTERNAL_SERVER_ERROR);
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * Accepts a comma list of names under classpath:css/. Each name gets a .css suffix if missing
	 * and loses a leading slash, and names with '..' are skipped. The token "*" appends
	 * common.css, then each module's stylesheet, then every remaining .css file in the directory.
	 * For "a,b.css" the files css/a.css and css/b.css are concatenated in that order.
	 */
	@ActionMethod(request = "form", response = "custom")
	public Object css(@ParameterVariable("path") String path, HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();

		long requestLastModifiedSince = request.getDateHeader("If-Modified-Since");
		long lastModifiedSince = requestLastModifiedSince;

		headers.setContentType(new MediaType("text", "css", Charset.forName("utf-8")));

		StringBuilder content = new StringBuilder();
		// Shared with the loaders so a file named twice, or picked up again by "*", is appended
		// only once. Jar entries are not recorded here.
		Set<String> appendedFileNameSet = new LinkedHashSet<String>();
		if (StringUtils.isNotBlank(path)) {
			String[] names = StringUtils.split(path, ",");
			for (String name : names) {
				if ("*".equals(name)) {
					// common.css is loaded first so it precedes module and directory styles. Its
					// recorded path keeps the directory scan from appending it again.
					lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNameSet,
							"classpath:css/common.css");
					lastModifiedSince = loadAllContent(lastModifiedSince, content, appendedFileNameSet, "css");
				} else {
					if(!StringUtils.endsWithIgnoreCase(name, ".css")){
						name += ".css";
					}
					if (name.startsWith("/")) {
						name = name.substring(1);
					}

					if (hasParentSegment(name)) {
						continue;
					}
					lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNameSet,
							"classpath:css/" + name);
				}
			}
		}

		// Content is assembled even when the outcome is 304. With no header, the request value -1
		// divides to 0, so a found file dated after the first second of the epoch is served.
		if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
			return new ResponseEntity<byte[]>(headers, content.length() == 0 ? HttpStatus.NOT_FOUND : HttpStatus.NOT_MODIFIED);
		}

		headers.setLastModified(lastModifiedSince);
		
		String outStr = replaceSystemVars(content.toString());
		return new ResponseEntity<String>(outStr, headers, HttpStatus.OK);
	}
	/**
	 * Serves one file from classpath:xml/, using the path as given apart from a stripped leading
	 * slash. No extension is added. A '..' path loads nothing, which ends in 404.
	 */
	@ActionMethod(request = "form", response = "custom")
	public Object xml(@ParameterVariable("path") String path, HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();

		long requestLastModifiedSince = request.getDateHeader("If-Modified-Since");
		long lastModifiedSince = requestLastModifiedSince;

		headers.setContentType(new MediaType("text", "xml", Charset.forName("utf-8")));

		StringBuilder content = new StringBuilder();
		Set<String> appendedFileNameSet = new LinkedHashSet<String>();
		if (StringUtils.isNotBlank(path)) {
			if (path.startsWith("/")) {
				path = path.substring(1);
			}

			if (!hasParentSegment(path)) {
				lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNameSet,
						"classpath:xml/" + path);
			}
		}

		if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
			return new ResponseEntity<byte[]>(headers, content.length() == 0 ? HttpStatus.NOT_FOUND : HttpStatus.NOT_MODIFIED);
		}

		headers.setLastModified(lastModifiedSince);
		
		String outStr = replaceSystemVars(content.toString());
		return new ResponseEntity<String>(outStr, headers, HttpStatus.OK);
	}
	/**
	 * Forwards to the view named "classpath:" plus the path, leaving resolution to the configured
	 * view resolver. A '..' segment raises IllegalArgumentException instead.
	 */
	@ActionMethod(response = "view")
	public Object jsp(@ParameterVariable("path") String path, HttpServletRequest request) {
		if (hasParentSegment(path)) {
			throw new IllegalArgumentException("invalid path: " + path);
		}
		ModelAndView mav = new ModelAndView("classpath:" + path);
		return mav;
	}

	/**
	 * Mirrors css for classpath:js/ with a .js suffix. The difference is that "*" has no common
	 * file and appends only module scripts followed by the remaining directory scripts.
	 */
	@ActionMethod(request = "form", response = "custom")
	public Object js(@ParameterVariable("path") String path, HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();

		long requestLastModifiedSince = request.getDateHeader("If-Modified-Since");
		long lastModifiedSince = requestLastModifiedSince;

		headers.setContentType(new MediaType("application", "javascript", Charset.forName("utf-8")));

		StringBuilder content = new StringBuilder();
		Set<String> appendedFileNameSet = new LinkedHashSet<String>();
		if (StringUtils.isNotBlank(path)) {
			String[] names = StringUtils.split(path, ",");
			for (String name : names) {
				if ("*".equals(name)) {
					lastModifiedSince = loadAllContent(lastModifiedSince, content, appendedFileNameSet, "js");
				} else {
					if(!StringUtils.endsWithIgnoreCase(name, ".js")){
						name += ".js";
					}
					if (name.startsWith("/")) {
						name = name.substring(1);
					}

					if (hasParentSegment(name)) {
						continue;
					}
					lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNameSet,
							"classpath:js/" + name);
				}
			}
		}

		if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
			return new ResponseEntity<byte[]>(headers, content.length() == 0 ? HttpStatus.NOT_FOUND : HttpStatus.NOT_MODIFIED);
		}

		headers.setLastModified(lastModifiedSince);

		String outStr = replaceSystemVars(content.toString());
		
		return new ResponseEntity<String>(outStr, headers, HttpStatus.OK);
	}
	/**
	 * Needs a current RestContext, so it can only run inside a request handled by the REST layer.
	 * Each root is the URL of one of this resource's own actions with an open path parameter. For
	 * context path "/app", module "fw" and resource "System", {css-root} becomes
	 * "/app/service/rest/fw/System/css?path=", so a file can reference siblings as
	 * {css-root}theme.css.
	 */
	private String replaceSystemVars(String content){
		RestContext context =RestSessionFactory.getCurrentContext();
		String contextPath = context.getHttpServletRequest().getContextPath();
		String resRoot = contextPath+"/service/rest/"+context.getModule()+"/"+context.getResource()+"/res?path=";
		String imgRoot = contextPath+"/service/rest/"+context.getModule()+"/"+context.getResource()+"/img?path=";
		String cssRoot = contextPath+"/service/rest/"+context.getModule()+"/"+context.getResource()+"/css?path=";
		String jsRoot = contextPath+"/service/rest/"+context.getModule()+"/"+context.getResource()+"/js?path=";
		String xmlRoot = contextPath+"/service/rest/"+context.getModule()+"/"+context.getResource()+"/xml?path=";
		// replaceAll takes regex patterns, hence the escaped braces.
		content=content.replaceAll("\\{context\\-path\\}", contextPath);
		content= content.replaceAll("\\{res\\-root\\}", resRoot);
		content = content.replaceAll("\\{img\\-root\\}", imgRoot);
		content = content.replaceAll("\\{css\\-root\\}", cssRoot);
		content = content.replaceAll("\\{js\\-root\\}", jsRoot);
		content = content.replaceAll("\\{xml\\-root\\}", xmlRoot);
		return content;
	}
	/**
	 * Streams one image from classpath:img/ as bytes, with the content type derived from the
	 * resolved URL's path rather than the request path. Freshness follows the same one-second rule
	 * as the other handlers.
	 */
	@ActionMethod(request = "form", response = "custom")
	public Object img(@ParameterVariable("path") String path, HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();

		long requestLastModifiedSince = request.getDateHeader("If-Modified-Since");
		long lastModifiedSince = requestLastModifiedSince;

		if (StringUtils.isBlank(path) || hasParentSegment(path)) {
			return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_FOUND);
		} else {
			try {
				String resPath = "classpath:img/";
				if (path.startsWith("/")) {
					resPath += path.substring(1);
				} else {
					resPath += path;
				}

				URL url = org.springframework.util.ResourceUtils.getURL(resPath);
				URL fileUrl = url;
				if (org.springframework.util.ResourceUtils.isJarURL(url)) {
					fileUrl = org.springframework.util.ResourceUtils.extractJarFileURL(url);
				}
				File file = org.springframework.util.ResourceUtils.getFile(fileUrl);
				if (file != null && lastModifiedSince < file.lastModified()) {
					lastModifiedSince = file.lastModified();
				}
				// Set before the freshness check so a 304 answer carries the content type as well.
				headers.setContentType(MimeUtils.getMediaType(url.getPath()));
				if (lastModifiedSince / 1000 <= requestLastModifiedSince / 1000) {
					return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_MODIFIED);
				}
				InputStream inputStream = url.openStream();

				byte[] data = IOUtils.getBytes(inputStream);
				
				headers.setLastModified(lastModifiedSince);
				return new ResponseEntity<byte[]>(data, headers, HttpStatus.OK);
			} catch (FileNotFoundException ex) {
				return new ResponseEntity<byte[]>(headers, HttpStatus.NOT_FOUND);
			} catch (Exception e) {
				e.printStackTrace();
				return new ResponseEntity<byte[]>(headers, HttpStatus.INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * Normalizes backslashes to slashes, splits on '/', and flags any segment that is '..' after
	 * trimming. So "css\..\x" and "a/ .. /b" both return true, while "a..b/c" does not. Null
	 * returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		String[] segments = StringUtils.split(path.replace('\\', '/'), "/");
		for (String segment : segments) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends one classpath resource as UTF-8 text plus CRLF and returns the larger of the
	 * incoming time and the file's modification time. Filesystem files are recorded by absolute
	 * path and skipped if already present. Jar entries are not recorded because their File is the
	 * whole jar, and recording it would skip every later entry from the same jar. A missing
	 * resource is logged and leaves both content and time unchanged.
	 */
	private long loadClasspathResource(long lastModifiedSince, StringBuilder content, Set<String> appendedFileNameSet,
			String resourceLocation) {
		try {
			URL url = org.springframework.util.ResourceUtils.getURL(resourceLocation);
			boolean jarFile = false;
			URL fileUrl = url;
			if (org.springframework.util.ResourceUtils.isJarURL(url)) {
				jarFile = true;
				fileUrl = org.springframework.util.ResourceUtils.extractJarFileURL(url);
			}
			File file = org.springframework.util.ResourceUtils.getFile(fileUrl);
			if (!jarFile) {
				if (appendedFileNameSet.contains(file.getAbsolutePath())) {
					return lastModifiedSince;
				}

				appendedFileNameSet.add(file.getAbsolutePath());
			}
			if (file != null && lastModifiedSince < file.lastModified()) {
				lastModifiedSince = file.lastModified();
			}
			InputStream inputStream = url.openStream();
			content.append(org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8")).append("\r\n");
			org.apache.commons.io.IOUtils.closeQuietly(inputStream);
		} catch (FileNotFoundException e) {
			logger.warn("not found resource [" + resourceLocation + "]");
		} catch (IOException e) {
			logger.error("read css resource [" + resourceLocation + "] error", e);
		}
		return lastModifiedSince;
	}

	private long loadAllContent(long lastModifiedSince, StringBuilder content, Set<String> appendedFileNameSet, final String type) {
		try {
			Class<?> configClz = Class.forName("spring.WebConfig");
			Import importAnnotation = configClz.getAnnotation(Import.class);
			if (importAnnotation != null) {
				Class<?>[] clazzs = importAnnotation.value();
				for (Class<?> projClazz : clazzs) {
					if (StringUtils.endsWith(projClazz.getSimpleName(), "ProjectConfig")) {
						String moduleName = null;
						try {
							moduleName = (String) projClazz.getField("NAME").get(null);
						} catch (Exception e) {
							logger.error("get ProjectConfig's NAME field failed", e);
						}

						if (StringUtils.isNotBlank(moduleName)) {
							lastModifiedSince = loadClasspathResource(lastModifiedSince, content, appendedFileNameSet,
									"classpath:" + type + "/" + moduleName + "." + type);
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			logger.info("no spring.WebConfig class found so not load module " + type + " content.", e);
		}
			File dir = null;
			try {
				// getFile only works when the directory is on the file system. From a jar it
				// throws FileNotFoundException, which leaves dir null and skips the scan.
				dir = org.springframework.util.ResourceUtils.getFile("classpath:" + type + "/");
			} catch (FileNotFoundException e) {
				logger.info("not found " + type + " directory [classpath:" + type + "/]", e);
			}
			if (dir != null && dir.isDirectory()) {
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {

						// The extension is matched case-insensitively, so Theme.CSS is included
						// for type "css".
						if (pathname.isFile() && pathname.getName().toLowerCase().endsWith("." + type)) {
							return true;
						}
						return false;
					}

				});

				for (File file : files) {
					// Directory files are not added to the set, but each appears once in the
					// listing. This check only skips files that the module step or explicit names
					// already appended.
					if (appendedFileNameSet.contains(file.getAbsolutePath())) {
						continue;
					}
					if (file.lastModified() > lastModifiedSince) {
						lastModifiedSince = file.lastModified();
					}
					try {
						FileInputStream inputStream = new FileInputStream(file);
						content.append(org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8")).append("\r\n");
						org.apache.commons.io.IOUtils.closeQuietly(inputStream);
					} catch (FileNotFoundException e) {
						logger.info("not found css file [" + file.getAbsolutePath() + "]");
					} catch (IOException e) {
						logger.error("read css content error [" + file.getAbsolutePath() + "]", e);
					}
				}
			}
		return lastModifiedSince;
	}
	
	
	/**
	 * Prints the sample CSS rule with {img-root} replaced by ABC, showing the escaped-brace
	 * pattern that replaceSystemVars uses.
	 */
	public static void main(String[] args) {
		String s = "background-image: url({img-root}/organization/organization_group16.png) !important;";
		s= s.replaceAll("\\{img\\-root\\}", "ABC");
		System.out.println(s);
	}
}
