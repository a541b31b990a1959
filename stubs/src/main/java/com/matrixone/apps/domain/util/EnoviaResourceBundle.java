/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) application framework's EnoviaResourceBundle: it is not
 * the real product. The text comes from the resource bundle of that name on the class path; the
 * key itself when the bundle or the key is missing.
 */
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {
	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(bundle, locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
