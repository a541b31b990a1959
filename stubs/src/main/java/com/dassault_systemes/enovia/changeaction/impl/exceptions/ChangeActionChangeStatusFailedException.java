/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Action module's ChangeActionChangeStatusFailedException: it is not the real product.
 */
package com.dassault_systemes.enovia.changeaction.impl.exceptions;

public class ChangeActionChangeStatusFailedException extends Exception {
	public ChangeActionChangeStatusFailedException(String message) {
		super(message);
	}
}
