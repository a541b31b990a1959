/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Dependencies module's link: it is not the real
 * product. The link is the kernel relationship of its type between two changes; its id is
 * "type:from:to", and deleting it disconnects them.
 */
package com.dassault_systemes.enovia.changedependencies.servicesimpl;

import com.dassault_systemes.enovia.changedependencies.interfaces.IChangeDependencyLink;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;

public class ChangeDependencyLink implements IChangeDependencyLink {
	private final String type;
	private final String fromId;
	private final String toId;

	public ChangeDependencyLink(String type, String fromId, String toId) {
		this.type = type;
		this.fromId = fromId;
		this.toId = toId;
	}

	public String getLinkId() {
		return type + ":" + fromId + ":" + toId;
	}

	public String getLinkType() {
		return type;
	}

	public String getLinkToId() {
		return toId;
	}

	public void deleteLink(Context context) throws MatrixException {
		new BusinessObject(fromId).disconnect(context, new RelationshipType(type), true, new BusinessObject(toId));
	}
}
