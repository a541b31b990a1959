/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) VPLM integration's change collaboration modeler:
 * it is not the real product.
 */
package com.dassault_systemes.vplmintegration.unifiedchange.itf;

import java.util.List;
import java.util.Map;

import com.dassault_systemes.enovia.changeaction.impl.RealizedOperation;

import matrix.db.Context;

public interface IVPLMJChangeCollaborationModeler {
	/** For each object id given, an entry from each object it was synchronized to, to that object. */
	Map<String, String> postProcessingSync(Context context, List<String> changeIds, List<RealizedOperation> operations,
			List<String> objectIds);
}
