/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) application framework's PropertyUtil: it is not the
 * real product. Schema properties come from the database's [schema] section ("" when absent);
 * a global RPE value is the JVM system property of that name (set with -Dname=value).
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {
	public static String getSchemaProperty(Context context, String symbolicName) {
		return context.schema(symbolicName);
	}

	/**
	 * adminType is ignored here, unlike the real method.
	 */
	public static String getSchemaProperty(Context context, String adminType, String adminName, String property) {
		return context.schema(adminName + "." + property);
	}

	public static String getGlobalRPEValue(Context context, String name) {
		return System.getProperty(name);
	}
}
