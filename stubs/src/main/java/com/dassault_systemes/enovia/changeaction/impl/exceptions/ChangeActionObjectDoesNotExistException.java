/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionObjectDoesNotExistException: it is not the real product.
 */
package com.dassault_systemes.enovia.changeaction.impl.exceptions;

public class ChangeActionObjectDoesNotExistException extends Exception {
	public ChangeActionObjectDoesNotExistException(String message) {
		super(message);
	}
}
