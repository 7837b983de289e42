/*
 * Swaps the resolver MedicViewIntents uses, retargeting every intent built after this call.
 */
package com.ralvenex.medicviewlib;

public final class MedicViewIntentsInitializer {

	private MedicViewIntentsInitializer() {
	}

	public static void init(final ComponentResolver generator) {		
		MedicViewIntents.setComponentResolver(generator);
    }
}
