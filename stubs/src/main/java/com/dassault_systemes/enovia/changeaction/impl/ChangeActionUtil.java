/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionUtil: it is not the
 * real product. It answers from the Context's database (../shared/HOST.md).
 * A change (action, order or request) lives through Prepare, In Work, In Approval, Approved,
 * Complete; On Hold and Cancelled stand outside that order and count as before each of its states.
 * To promote a change moves it to the next state of the order; a change On Hold, Cancelled or
 * Complete has none, and promoting it throws.
 */
package com.dassault_systemes.enovia.changeaction.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ChangeActionUtil {
	private static final List<String> LIFECYCLE = Arrays.asList("Prepare", "In Work", "In Approval", "Approved", "Complete");
	private static final String SELECT_CONFIGURED = "interface[Configured]";

	public static String getInterface_ChangeControl(Context context) {
		return "Change Control";
	}

	public static String getAttribute_ChangeId(Context context) {
		return "Change Id";
	}

	public static String getType_CA(Context context) {
		return "Change Action";
	}

	public static String getType_CO(Context context) {
		return "Change Order";
	}

	public static String getType_CR(Context context) {
		return "Change Request";
	}

	/** The changes whose cestamp holds the stamp. */
	public static List<String> getChangesAssociatedToCeStamp(Context context, String stamp) {
		List<String> changes = new ArrayList<String>();
		for (String id : context.ids()) {
			if (isChange(context, id) && context.list(id, "cestamp").contains(stamp)) {
				changes.add(id);
			}
		}
		return changes;
	}

	/** The ids and, for each, the ids in its from[rel], without repeats. */
	public static ArrayList<String> retrieveCompletionRequestedFromInputList(Context context, List<String> ids, String rel) {
		ArrayList<String> result = new ArrayList<String>();
		for (String id : ids) {
			List<String> related = new ArrayList<String>(context.list(id, "from[" + rel + "]"));
			related.add(0, id);
			for (String relatedId : related) {
				if (!result.contains(relatedId)) {
					result.add(relatedId);
				}
			}
		}
		return result;
	}

	public static void addSelectablesForConfig(Context context, StringList selectables) {
		selectables.add(SELECT_CONFIGURED);
	}

	public static boolean checkIfConfiguredFromSelectables(Context context, BusinessObjectWithSelect selected) {
		return "TRUE".equalsIgnoreCase(selected.getSelectData(SELECT_CONFIGURED));
	}

	public static String getChangeOwnerBaselineExpression(Context context) {
		return context.schema("ChangeOwnerBaselineExpression");
	}

	/** Leader baseline: a Leader or an Owner; any other baseline: any role but Reader. */
	public static boolean isPersonAllowedToBeOwner(Context context, String person) {
		if (!context.has(person)) {
			return false;
		}
		String role = context.get(person, "attribute[Role]");
		if (getChangeOwnerBaselineExpression(context).equalsIgnoreCase("Leader")) {
			return role.equals("Leader") || role.equals("Owner");
		}
		return !role.equals("Reader");
	}

	/** A change action, order or request. */
	public static boolean isChange(Context context, String id) {
		String type = context.get(id, "type");
		for (String changeType : Arrays.asList(getType_CA(context), getType_CO(context), getType_CR(context))) {
			if (type.equals(changeType) || context.get(id, "type.kindof[" + changeType + "]").equalsIgnoreCase("TRUE")) {
				return true;
			}
		}
		return false;
	}

	/** True when the current state comes before the given state of the lifecycle. */
	public static boolean isBefore(String current, String state) {
		return LIFECYCLE.indexOf(current) < LIFECYCLE.indexOf(state);
	}

	public static void promote(Context context, String id) throws MatrixException {
		int at = LIFECYCLE.indexOf(context.get(id, "current"));
		if (at < 0 || at == LIFECYCLE.size() - 1) {
			throw new MatrixException(id + " cannot be promoted from " + context.get(id, "current"));
		}
		context.set(id, "current", LIFECYCLE.get(at + 1));
	}
}
