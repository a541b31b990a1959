/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionChecks: it is not the
 * real product. It answers from the Context's database (../shared/HOST.md).
 */
package com.dassault_systemes.enovia.changeaction.servicesimpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.dassault_systemes.enovia.changeaction.impl.ChangeAction;
import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionMirrorObjectNotAssociatedException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectDoesNotExistException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectNotFrozenException;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ChangeActionChecks {

	/**
	 * Each proposed and realized object must be FROZEN or RELEASED: those that are not are named in one
	 * exception, "id,id#" followed by the (empty) list of relationships. Then each mirror of a realized
	 * object must be proposed or realized by the change too.
	 */
	public static void checkProposedRealizedFrozen(Context context, ChangeAction changeAction)
			throws ChangeActionObjectDoesNotExistException, ChangeActionObjectNotFrozenException,
			ChangeActionMirrorObjectNotAssociatedException {
		Set<String> impacted = new LinkedHashSet<String>(changeAction.getProposed(context));
		impacted.addAll(changeAction.getRealized(context));
		List<String> notFrozen = new ArrayList<String>();
		for (String id : impacted) {
			if (!context.has(id)) {
				throw new ChangeActionObjectDoesNotExistException("object " + id + " does not exist");
			}
			String state = context.get(id, "current");
			if (!state.equals("FROZEN") && !state.equals("RELEASED")) {
				notFrozen.add(id);
			}
		}
		if (!notFrozen.isEmpty()) {
			throw new ChangeActionObjectNotFrozenException(String.join(",", notFrozen) + "#");
		}
		List<String> notAssociated = new ArrayList<String>();
		for (String realized : changeAction.getRealized(context)) {
			for (String mirror : context.list(realized, "from[Mirror]")) {
				if (!impacted.contains(mirror) && !notAssociated.contains(mirror)) {
					notAssociated.add(mirror);
				}
			}
		}
		if (!notAssociated.isEmpty()) {
			throw new ChangeActionMirrorObjectNotAssociatedException(String.join(",", notAssociated));
		}
	}

	public static int checkChangeActionHasReviewerOrRouteTemplate(Context context, ChangeAction changeAction) {
		String id = changeAction.getChangeActionPhysicalId();
		return context.list(id, "from[Reviewer]").isEmpty() && context.list(id, "from[Route Template]").isEmpty() ? 1 : 0;
	}

	public static int checkCoStatusOrStandaloneInWork(Context context, ChangeAction changeAction) {
		return changeOrderBefore(context, changeAction, "In Work") ? 1 : 0;
	}

	public static int checkCoStatusOrStandaloneApproved(Context context, ChangeAction changeAction) {
		return changeOrderBefore(context, changeAction, "Approved") ? 1 : 0;
	}

	public static boolean checkChangeActionHasAllRoutesApproved(Context context, ChangeAction changeAction) {
		for (String route : context.list(changeAction.getChangeActionPhysicalId(), "from[Route]")) {
			if (!context.get(route, "current").equals("Complete")) {
				return false;
			}
		}
		return true;
	}

	private static boolean changeOrderBefore(Context context, ChangeAction changeAction, String state) {
		BusinessObject changeOrder = changeAction.getConnectedChangeOrder(context);
		return changeOrder != null && ChangeActionUtil.isBefore(context.get(changeOrder.getObjectId(), "current"), state);
	}
}
