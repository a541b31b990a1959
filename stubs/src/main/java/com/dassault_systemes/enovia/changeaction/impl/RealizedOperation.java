/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's RealizedOperation: a value
 * holder for an object that a change realized during a transaction.
 */
package com.dassault_systemes.enovia.changeaction.impl;

public class RealizedOperation {
	private final String objectId;
	private final String changeId;

	public RealizedOperation(String objectId, String changeId) {
		this.objectId = objectId;
		this.changeId = changeId;
	}
}
