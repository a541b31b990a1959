/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Dependencies module's ChangeDependenciesAutomationException: it is not the real product.
 */
package com.dassault_systemes.enovia.changedependencies.exceptions;

public class ChangeDependenciesAutomationException extends Exception {
	public ChangeDependenciesAutomationException(String message) {
		super(message);
	}
}
