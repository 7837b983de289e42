package com.ralvenex.medicviewlib;

/**
 * Targets the com.ralvenex.unite.axess app. The service class sits outside that package prefix.
 * setClassName takes the app package and the full class name separately, so the two need not
 * match.
 */
public class AxessComponentResolver implements ComponentResolver {

	private static final String COMPONENT_PACKAGE = "com.ralvenex.unite.axess";	
	private static final String COMPONENT_CLASS = "com.ralvenex.services.MedicOverlayService";
	private static final String ACTIVITY_COMPONENT_CLASS = "com.ralvenex.unite.axess.activities.MainActivity";	
	private static final String AVAILABILITY_ACTIVITY_COMPONENT_CLASS = "com.ralvenex.unite.axess.activities.AvailabilityActivity";
	private static final String LOGIN_ACTIVITY_COMPONENT_CLASS = "com.ralvenex.unite.axess.activities.LoginActivity";
	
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
