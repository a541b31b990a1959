/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Dependencies module's services: it is not the
 * real product. Links are the kernel relationships chgdecomposition, flowdown and codependency,
 * stored as from[type]/to[type] in the Context's database (../shared/HOST.md). A father On Hold or
 * Cancelled throws when all its children are Complete, that is when it would be promoted.
 */
package com.dassault_systemes.enovia.changedependencies.servicesimpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dassault_systemes.enovia.changeaction.impl.ChangeActionUtil;
import com.dassault_systemes.enovia.changedependencies.exceptions.ChangeDependenciesAutomationException;
import com.dassault_systemes.enovia.changedependencies.interfaces.IChangeDependencyLink;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;

public class ChangeDependenciesServices {
	private static final String DECOMPOSITION = "chgdecomposition";
	private static final List<String> LINK_TYPES = Arrays.asList(DECOMPOSITION, "flowdown", "codependency");

	public IChangeDependencyLink createChangeDecompositionLink(Context context, String fromId, String toId)
			throws MatrixException {
		new BusinessObject(fromId).connect(context, new RelationshipType(DECOMPOSITION), true, new BusinessObject(toId));
		return new ChangeDependencyLink(DECOMPOSITION, fromId, toId);
	}

	/** The links of every type from the one change to the other. */
	public List<IChangeDependencyLink> retrieveLinkFromFromAndToId(Context context, String fromId, String toId) {
		List<IChangeDependencyLink> links = new ArrayList<IChangeDependencyLink>();
		for (String type : LINK_TYPES) {
			if (context.list(fromId, "from[" + type + "]").contains(toId)) {
				links.add(new ChangeDependencyLink(type, fromId, toId));
			}
		}
		return links;
	}

	/** The flowdown links from this change: the change each one leads to is upstream of it. */
	public List<IChangeDependencyLink> retrieveFlowdownWhereInputIsDownstream(Context context, String id) {
		List<IChangeDependencyLink> links = new ArrayList<IChangeDependencyLink>();
		for (String upstream : context.list(id, "from[flowdown]")) {
			links.add(new ChangeDependencyLink("flowdown", id, upstream));
		}
		return links;
	}

	/** Each father (to[chgdecomposition]) of the change whose children are all Complete is promoted. */
	public void checkEnrichAndPromoteAllChangesAtCompletionFromOriginChange(Context context, String id)
			throws ChangeDependenciesAutomationException, MatrixException {
		for (String father : context.list(id, "to[" + DECOMPOSITION + "]")) {
			boolean childrenComplete = true;
			for (String child : context.list(father, "from[" + DECOMPOSITION + "]")) {
				childrenComplete &= context.get(child, "current").equals("Complete");
			}
			if (!childrenComplete) {
				continue;
			}
			String state = context.get(father, "current");
			if (state.equals("On Hold") || state.equals("Cancelled")) {
				throw new ChangeDependenciesAutomationException("change " + father + " is " + state + " and cannot be promoted");
			}
			ChangeActionUtil.promote(context, father);
		}
	}
}
