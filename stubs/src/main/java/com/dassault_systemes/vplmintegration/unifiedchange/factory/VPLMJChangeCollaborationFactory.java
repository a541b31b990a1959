/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) VPLM integration's factory: it is not the real product.
 */
package com.dassault_systemes.vplmintegration.unifiedchange.factory;

import com.dassault_systemes.vplmintegration.unifiedchange.impl.VPLMJChangeCollaborationModeler;
import com.dassault_systemes.vplmintegration.unifiedchange.itf.IVPLMJChangeCollaborationModeler;

public class VPLMJChangeCollaborationFactory {
	public static IVPLMJChangeCollaborationModeler getChangeCollaborationAbstraction() {
		return new VPLMJChangeCollaborationModeler();
	}
}
