package com.ralvenex.medicviewlib;

/**
 * Used until MedicViewIntentsInitializer.init replaces it. Targets the com.ralvenex.medicview app.
 * The main activity here is LauncherActivity, not MainActivity, so callers must not assume one
 * shared activity name.
 */
public class DefaultComponentResolver implements ComponentResolver {

	private static final String COMPONENT_PACKAGE = "com.ralvenex.medicview";	
	private static final String COMPONENT_CLASS = "com.ralvenex.medicview.MedicOverlayService";
	private static final String ACTIVITY_COMPONENT_CLASS = "com.ralvenex.medicview.LauncherActivity";
	private static final String AVAILABILITY_ACTIVITY_COMPONENT_CLASS = "com.ralvenex.medicview.activities.AvailabilityActivity";
	private static final String LOGIN_ACTIVITY_COMPONENT_CLASS = "com.ralvenex.medicview.activities.LoginActivity";
	
	@Override
	public String getComponentPackage() {
		return COMPONENT_PACKAGE;
	}

	@Override
	public String getComponentClassName() {
		return COMPONENT_CLASS;
	}

	@Override
	public String getActivityComponentClassName() {		
		return ACTIVITY_COMPONENT_CLASS;
	}
	
	@Override
	public String getAvailabilityActivityComponentClassName() {		
		return AVAILABILITY_ACTIVITY_COMPONENT_CLASS;
	}
	
	@Override
	public String getLoginActivityComponentClassName() {		
		return LOGIN_ACTIVITY_COMPONENT_CLASS;
	}
}
