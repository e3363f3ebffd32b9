/*
 * Maps a file name's extension to a Spring MediaType through a fixed lookup table.
 */
package com.weldabex.framework.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;

/**
 * Media type of a file from its extension.
 */
public abstract class MimeUtils {

	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("css", "text/css");
		TYPES.put("js", "application/javascript");
		TYPES.put("xml", "text/xml");
		TYPES.put("html", "text/html");
		TYPES.put("htm", "text/html");
		TYPES.put("txt", "text/plain");
		TYPES.put("json", "application/json");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("svg", "image/svg+xml");
		TYPES.put("ico", "image/x-icon");
	}

	/**
	 * application/octet-stream when the extension is unknown.
	 */
	public static MediaType getMediaType(String path) {
		// Takes the text after the last dot, lowercased, so A.PNG gives image/png; a name without
		// a dot or a null path (read as the text null) finds no entry, and dir.v2/readme looks up
		// v2/readme and gets octet-stream.
		String type = TYPES.get(StringUtils.substringAfterLast(String.valueOf(path), ".").toLowerCase());
		return type == null ? MediaType.APPLICATION_OCTET_STREAM : MediaType.parseMediaType(type);
	}
}
