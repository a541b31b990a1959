/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionMirrorObjectNotAssociatedException: it is not the real product.
 */
package com.dassault_systemes.enovia.changeaction.impl.exceptions;

public class ChangeActionMirrorObjectNotAssociatedException extends Exception {
	public ChangeActionMirrorObjectNotAssociatedException(String message) {
		super(message);
	}
}
