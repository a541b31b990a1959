/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionObjectAlreadyCCException: it is not the real product.
 */
package com.dassault_systemes.enovia.changeaction.impl.exceptions;

public class ChangeActionObjectAlreadyCCException extends Exception {
	public ChangeActionObjectAlreadyCCException(String message) {
		super(message);
	}
}
