package com.weldabex.framework.util;

import com.weldabex.framework.rest.RestContext;
import com.weldabex.framework.rest.RestSessionFactory;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts from the classpath resource bundle "messages".
 */
public abstract class MessageUtils {

	private static final String BUNDLE = "messages";

	public static String getLocaleMessage(String code) {
		return getLocaleMessage(code, code);
	}

	/**
	 * The text in the current request's locale, else the default locale; defaultMessage when the
	 * bundle or the key is missing.
	 */
	public static String getLocaleMessage(String code, String defaultMessage) {
		RestContext context = RestSessionFactory.getCurrentContext();
		Locale locale = context != null && context.getHttpServletRequest() != null
				? context.getHttpServletRequest().getLocale() : Locale.getDefault();
		try {
			return ResourceBundle.getBundle(BUNDLE, locale).getString(code);
		} catch (MissingResourceException e) {
			return defaultMessage;
		}
	}
}
