/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) VPLM integration's change collaboration modeler: it is
 * not the real product, and synchronizes nothing itself. An object was synchronized to the
 * objects in its from[Mirror]; the answer maps each of those to the object.
 */
package com.dassault_systemes.vplmintegration.unifiedchange.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.enovia.changeaction.impl.RealizedOperation;
import com.dassault_systemes.vplmintegration.unifiedchange.itf.IVPLMJChangeCollaborationModeler;

import matrix.db.Context;

public class VPLMJChangeCollaborationModeler implements IVPLMJChangeCollaborationModeler {
	public Map<String, String> postProcessingSync(Context context, List<String> changeIds,
			List<RealizedOperation> operations, List<String> objectIds) {
		Map<String, String> objectPerMirror = new LinkedHashMap<String, String>();
		for (String objectId : objectIds) {
			for (String mirror : context.list(objectId, "from[Mirror]")) {
				objectPerMirror.put(mirror, objectId);
			}
		}
		return objectPerMirror;
	}
}
