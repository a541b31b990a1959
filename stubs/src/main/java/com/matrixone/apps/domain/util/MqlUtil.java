/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) application framework's MqlUtil: it is not the real
 * product, nor an MQL interpreter. It knows the three commands the JPOs send, matched on the
 * command text: "notice $1", "modify bus $1 remove interface $2" and
 * "modify bus $1 add history $2 comment $3" (which appends "$2: $3" to the object's history,
 * entries comma-separated).
 * Any other command throws.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MqlUtil {
	public static String mqlCommand(Context context, String command, String... args) throws MatrixException {
		if (command.equals("notice $1")) {
			context.notice(args[0]);
		} else if (command.equals("modify bus $1 remove interface $2")) {
			context.remove(args[0], "interface[" + args[1] + "]");
		} else if (command.equals("modify bus $1 add history $2 comment $3")) {
			context.addToList(args[0], "history", args[1] + ": " + args[2]);
		} else {
			throw new MatrixException("unknown command: " + command);
		}
		return "";
	}
}
