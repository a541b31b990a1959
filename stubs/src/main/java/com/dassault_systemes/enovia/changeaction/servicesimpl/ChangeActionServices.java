/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionServices: it is not
 * the real product. It answers from the Context's database (../shared/HOST.md); mails are kept on
 * the context. A change impacts an object that it proposes or realizes; the impact's status is
 * Prepare in Prepare, OnGoing from In Work to Approved and On Hold, else the change's state.
 * Notifications go one mail to each person of each chosen kind; the mail about a demoted dependency
 * has a fixed English text, as no bundle key is named for it. A change is an object of type, or
 * type.kindof, Change Action, Change Order or Change Request.
 */
package com.dassault_systemes.enovia.changeaction.servicesimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dassault_systemes.enovia.changeaction.impl.ChangeAction;
import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectDoesNotExistException;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ChangeActionServices {

	public static ChangeAction getChangeAction(Context context, String id) throws ChangeActionObjectDoesNotExistException {
		if (!context.has(id)) {
			throw new ChangeActionObjectDoesNotExistException("change " + id + " does not exist");
		}
		return new ChangeAction(id);
	}

	public static void autoPromoteIfCaStandalone(Context context, ChangeAction changeAction) throws MatrixException {
		if (changeAction.getConnectedChangeOrder(context) == null) {
			ChangeActionUtil.promote(context, changeAction.getChangeActionPhysicalId());
		}
	}

	public static void sendMailAtApproval(Context context, ChangeAction changeAction, String subject, String text,
			String bundle) {
		context.mail(context.get(changeAction.getChangeActionPhysicalId(), "owner"), subject, text);
	}

	public static String getFormattedNoticeFromObjectId(Context context, String id, String bundle, String key) {
		return text(context, bundle, key).replace("{0}", nameOf(context, id));
	}

	public static String getFormattedNoticeFromRelId(Context context, String relId, String bundle, String key) {
		return text(context, bundle, key).replace("{0}", relId);
	}

	/** For every id asked, a map from each change that proposes or realizes it to its status. */
	public Map<String, Map<String, String>> getImpactsFromListObject(Context context, List<String> ids) {
		Map<String, Map<String, String>> impacts = new HashMap<String, Map<String, String>>();
		for (String id : ids) {
			Map<String, String> statusPerChange = new LinkedHashMap<String, String>();
			for (String changeId : context.ids()) {
				if (context.list(changeId, "from[Proposed]").contains(id) || context.list(changeId, "from[Realized]").contains(id)) {
					statusPerChange.put(changeId, impactStatus(context.get(changeId, "current")));
				}
			}
			impacts.put(id, statusPerChange);
		}
		return impacts;
	}

	/** When every child of the change's change order is Complete or Cancelled, the order is promoted and its owner mailed. */
	public void checkIfChangeObjectIsLastChildAndPromoteFatherIfAny(Context context, String id, String subjectKey,
			String messageKey, String bundle) throws MatrixException {
		BusinessObject changeOrder = new ChangeAction(id).getConnectedChangeOrder(context);
		if (changeOrder == null) {
			return;
		}
		String father = changeOrder.getObjectId();
		for (String child : context.list(father, "from[Change Action]")) {
			String state = context.get(child, "current");
			if (!state.equals("Complete") && !state.equals("Cancelled")) {
				return;
			}
		}
		ChangeActionUtil.promote(context, father);
		context.mail(context.get(father, "owner"), text(context, bundle, subjectKey), text(context, bundle, messageKey));
	}

	/** A mail to the owner of each change linked to this one by a flowdown link, either way. */
	public static void sendMailRelatedToDependencies(Context context, String id, String fromState) {
		Set<String> linked = new LinkedHashSet<String>(context.list(id, "from[flowdown]"));
		linked.addAll(context.list(id, "to[flowdown]"));
		for (String changeId : linked) {
			context.mail(context.get(changeId, "owner"), "Dependency demoted",
					"Change " + nameOf(context, id) + " was demoted from " + fromState + ".");
		}
	}

	/** True when every change in its from[flowdown] and from[codependency] stands at nextState or after it. */
	public static boolean checkDependenciesAndCoDependenciesForPromote(Context context, String id, String nextState) {
		List<String> dependencies = new ArrayList<String>(context.list(id, "from[flowdown]"));
		dependencies.addAll(context.list(id, "from[codependency]"));
		for (String dependency : dependencies) {
			if (ChangeActionUtil.isBefore(context.get(dependency, "current"), nextState)) {
				return false;
			}
		}
		return true;
	}

	public static void sendNotification(Context context, ChangeAction changeAction, String subjectKey, String messageKey,
			String bundle, boolean owner, boolean contributors, boolean reviewers, boolean followers, boolean coOwners) {
		String id = changeAction.getChangeActionPhysicalId();
		List<String> recipients = new ArrayList<String>();
		if (owner) {
			recipients.add(context.get(id, "owner"));
		}
		if (contributors) {
			recipients.addAll(context.list(id, "from[Contributor]"));
		}
		if (reviewers) {
			recipients.addAll(context.list(id, "from[Reviewer]"));
		}
		if (followers) {
			recipients.addAll(context.list(id, "from[Follower]"));
		}
		if (coOwners) {
			recipients.addAll(context.list(id, "from[Co-Owner]"));
		}
		for (String recipient : recipients) {
			context.mail(recipient, text(context, bundle, subjectKey), text(context, bundle, messageKey));
		}
	}

	/** 0 when the object is not under change control or a change with status OnGoing impacts it; 1 otherwise. */
	public static int checkObjectTransitionAllowed(Context context, String id, String transition) {
		if (!context.get(id, "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]").equalsIgnoreCase("TRUE")) {
			return 0;
		}
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		return new ChangeActionServices().getImpactsFromListObject(context, ids).get(id).containsValue("OnGoing") ? 0 : 1;
	}

	public void setObjectAsChangeControlled(Context context, String id, String changeId) throws MatrixException {
		context.set(id, "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]", "TRUE");
		if (changeId != null) {
			context.set(id, "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]", changeId);
		}
	}

	public void unsetObjectAsChangeControlled(Context context, String id) throws MatrixException {
		context.remove(id, "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]");
		context.remove(id, "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]");
	}

	private static String impactStatus(String state) {
		if (state.equals("Prepare")) {
			return "Prepare";
		}
		if (state.equals("On Hold") || (!ChangeActionUtil.isBefore(state, "In Work") && ChangeActionUtil.isBefore(state, "Complete"))) {
			return "OnGoing";
		}
		return state;
	}

	/** The object's name, its id when it has none. */
	private static String nameOf(Context context, String id) {
		String name = context.get(id, "name");
		return name.isEmpty() ? id : name;
	}

	private static String text(Context context, String bundle, String key) {
		return EnoviaResourceBundle.getProperty(context, bundle, context.getLocale(), key);
	}
}
