/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) Change Dependencies module's factory: it is not the real product.
 */
package com.dassault_systemes.enovia.changedependencies.factory;

import com.dassault_systemes.enovia.changedependencies.servicesimpl.ChangeDependenciesServices;

public class ChangeDependenciesFactory {
	public static ChangeDependenciesServices getChangeDependenciesServices() {
		return new ChangeDependenciesServices();
	}
}
