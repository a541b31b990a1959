/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Dependencies module's IChangeDependencyLink:
 * it is not the real product. A link is a kernel relationship named by its type
 * (chgdecomposition, flowdown, codependency) from one change to another.
 */
package com.dassault_systemes.enovia.changedependencies.interfaces;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IChangeDependencyLink {
	String getLinkId();

	String getLinkType();

	String getLinkToId();

	void deleteLink(Context context) throws MatrixException;
}
