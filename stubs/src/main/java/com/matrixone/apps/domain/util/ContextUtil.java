/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) application framework's ContextUtil: it is not the
 * real product. pushContext switches the context to the user, or to the super user when the
 * user is null; popContext goes back to the former user.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {
	public static void pushContext(Context context, String user, String password, String vault) throws MatrixException {
		context.pushUser(user);
	}

	public static void popContext(Context context) throws MatrixException {
		context.popUser();
	}
}
