/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeAction: it is not the real
 * product. It wraps a change's business object and answers from the Context's database
 * (../shared/HOST.md): proposed, realized, transferred, reviewers, route templates, routes and
 * followers are the ids in its from[Proposed], from[Realized], from[Transferred], from[Reviewer],
 * from[Route Template], from[Route] and from[Follower].
 */
package com.dassault_systemes.enovia.changeaction.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionChangeStatusFailedException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectAlreadyCCException;
import com.dassault_systemes.enovia.changeaction.impl.exceptions.ChangeActionObjectDoesNotExistException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;

public class ChangeAction {
	private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

	private final String id;

	public ChangeAction(String id) {
		this.id = id;
	}

	public String getChangeActionPhysicalId() {
		return id;
	}

	public BusinessObject getCaBusinessObject() {
		return new BusinessObject(id);
	}

	public boolean isBeforeInWork(Context context) {
		return ChangeActionUtil.isBefore(context.get(id, "current"), "In Work");
	}

	public boolean isBeforeApproval(Context context) {
		return ChangeActionUtil.isBefore(context.get(id, "current"), "In Approval");
	}

	public boolean isBeforeApproved(Context context) {
		return ChangeActionUtil.isBefore(context.get(id, "current"), "Approved");
	}

	public boolean isBeforeComplete(Context context) {
		return ChangeActionUtil.isBefore(context.get(id, "current"), "Complete");
	}

	public boolean isComplete(Context context) {
		return context.get(id, "current").equals("Complete");
	}

	public boolean isCancelled(Context context) {
		return context.get(id, "current").equals("Cancelled");
	}

	public boolean isOnHold(Context context) {
		return context.get(id, "current").equals("On Hold");
	}

	public boolean isReadOnly(Context context) {
		return context.get(id, "current.access[modify]").equalsIgnoreCase("FALSE");
	}

	public List<String> getProposed(Context context) {
		return context.list(id, "from[Proposed]");
	}

	public List<String> getRealized(Context context) {
		return context.list(id, "from[Realized]");
	}

	public List<String> getRealizedWithoutTransferred(Context context) {
		List<String> realized = getRealized(context);
		realized.removeAll(context.list(id, "from[Transferred]"));
		return realized;
	}

	public BusinessObject getConnectedChangeOrder(Context context) {
		return connectedChange(context, ChangeActionUtil.getType_CO(context));
	}

	public BusinessObject getConnectedChangeRequest(Context context) {
		return connectedChange(context, ChangeActionUtil.getType_CR(context));
	}

	public void setActualStartDateToCurrentTime(Context context) throws MatrixException {
		context.set(id, "attribute[Actual Start Date]", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
	}

	public void setActualCompletionDateToCurrentTime(Context context) throws MatrixException {
		context.set(id, "attribute[Actual Completion Date]", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
	}

	/**
	 * Each realized object (without transferred) moves to RELEASED, once all of them were checked.
	 * The four collections that the host fills for its own bookkeeping are not used by the stand-in.
	 */
	public void automatizedActionAtPromote(Context context, Set<String> promotedObjects, Set<String> failedObjects,
			Map<String, String> objectsPerChange, Map<String, String> statusPerObject)
			throws ChangeActionObjectDoesNotExistException, ChangeActionObjectAlreadyCCException,
			ChangeActionChangeStatusFailedException, MatrixException {
		List<String> realized = getRealizedWithoutTransferred(context);
		for (String objectId : realized) {
			if (!context.has(objectId)) {
				throw new ChangeActionObjectDoesNotExistException("realized object " + objectId + " does not exist");
			}
			String changeId = context.get(objectId, "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]");
			if (!changeId.isEmpty() && !changeId.equals(id)) {
				throw new ChangeActionObjectAlreadyCCException("controlled by change " + changeId + "#" + objectId);
			}
			if (context.get(objectId, "current").equals("OBSOLETE")) {
				throw new ChangeActionChangeStatusFailedException(objectId + " is OBSOLETE");
			}
		}
		for (String objectId : realized) {
			context.set(objectId, "current", "RELEASED");
		}
	}

	/** Each realized object leaves the change: its Change Id is cleared. */
	public void officialize(Context context) throws MatrixException {
		for (String objectId : getRealized(context)) {
			context.set(objectId, "attribute[" + ChangeActionUtil.getAttribute_ChangeId(context) + "]", "");
		}
	}

	public void createRoutesFromTemplateAndReviewers(Context context, String purpose) throws MatrixException {
		List<String> nodes = new ArrayList<String>(context.list(id, "from[Reviewer]"));
		List<String> templates = context.list(id, "from[Route Template]");
		if (nodes.isEmpty() && templates.isEmpty()) {
			return;
		}
		for (String template : templates) {
			nodes.addAll(context.list(template, "from[Route Node]"));
		}
		String route = context.create("Route");
		context.set(route, "current", "In Process");
		context.set(route, "attribute[Route Base Purpose]", purpose);
		for (String node : nodes) {
			new BusinessObject(route).connect(context, new RelationshipType("Route Node"), true, new BusinessObject(node));
		}
		getCaBusinessObject().connect(context, new RelationshipType("Route"), true, new BusinessObject(route));
	}

	public void stopRouteConnectedToCA(Context context) throws MatrixException {
		for (String route : context.list(id, "from[Route]")) {
			if (context.get(route, "current").equals("In Process")) {
				context.set(route, "current", "Stopped");
			}
		}
	}

	public boolean checkReviewersAndBaseline(Context context) {
		List<String> reviewers = context.list(id, "from[Reviewer]");
		for (String reviewer : reviewers) {
			if (!ChangeActionUtil.isPersonAllowedToBeOwner(context, reviewer)) {
				return false;
			}
		}
		return !reviewers.isEmpty();
	}

	/** The person is added to the change's followers once; the flag is the host's own. */
	public void addPersonAsFollower(Context context, String person, boolean flag) throws MatrixException {
		if (!context.list(id, "from[Follower]").contains(person)) {
			getCaBusinessObject().connect(context, new RelationshipType("Follower"), true, new BusinessObject(person));
		}
	}

	/**
	 * The objects modified under the stamp are those, other than changes, whose cestamp holds it.
	 * Each that this change proposes or realizes becomes realized and goes into the mirrors, with a
	 * RealizedOperation; each other one under change control goes into changeControlled.
	 */
	public void processTransactionsAndUpdateRealizedChangeOnFT(Context context, String stamp, String changeId,
			List<RealizedOperation> operations, List<String> mirrors, List<String> changeControlled)
			throws MatrixException {
		String changeControl = "interface[" + ChangeActionUtil.getInterface_ChangeControl(context) + "]";
		List<String> proposed = getProposed(context);
		List<String> realized = getRealized(context);
		for (String objectId : context.ids()) {
			if (ChangeActionUtil.isChange(context, objectId) || !context.list(objectId, "cestamp").contains(stamp)) {
				continue;
			}
			if (proposed.contains(objectId) || realized.contains(objectId)) {
				if (!realized.contains(objectId)) {
					getCaBusinessObject().connect(context, new RelationshipType("Realized"), true, new BusinessObject(objectId));
				}
				mirrors.add(objectId);
				operations.add(new RealizedOperation(objectId, changeId));
			} else if (context.get(objectId, changeControl).equalsIgnoreCase("TRUE")) {
				changeControlled.add(objectId);
			}
		}
	}

	private BusinessObject connectedChange(Context context, String type) {
		for (String changeId : context.list(id, "to[Change Action]")) {
			if (context.get(changeId, "type").equals(type)) {
				return new BusinessObject(changeId);
			}
		}
		return null;
	}
}
