/*
 * Supplies the app package and class names that MedicViewIntents addresses its intents to.
 */
package com.ralvenex.medicviewlib;

public interface ComponentResolver {
	
	public String getComponentPackage();
	public String getComponentClassName();
	public String getActivityComponentClassName();
	public String getAvailabilityActivityComponentClassName();
	public String getLoginActivityComponentClassName();
}
