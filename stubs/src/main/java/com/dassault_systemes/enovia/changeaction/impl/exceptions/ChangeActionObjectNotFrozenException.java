/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionObjectNotFrozenException: it is not the real product.
 */
package com.dassault_systemes.enovia.changeaction.impl.exceptions;

public class ChangeActionObjectNotFrozenException extends Exception {
	public ChangeActionObjectNotFrozenException(String message) {
		super(message);
	}
}
