/*
 * Names the MycoMessageMgrService component by a fixed package and class name, so intents built
 * from it target that service explicitly.
 */
package com.ralvenex.messagemgr;

import android.content.Intent;
import android.os.IInterface;

public final class MycoMessageMgrResolver implements ComponentResolver {

    static final String COMPONENT_PACKAGE = "com.ralvenex.messagemgr";
    static final String COMPONENT_CLASS = COMPONENT_PACKAGE + ".MycoMessageMgrService";

    private static MycoMessageMgrResolver sSingleton;

    private MycoMessageMgrResolver() {}

    /**
     * Creates the single instance lazily on first call; the lock keeps concurrent first callers
     * from building two instances.
     */
    public static synchronized MycoMessageMgrResolver getInstance() {
        if (sSingleton == null) {
            sSingleton = new MycoMessageMgrResolver();
        }
        return sSingleton;
    }

    @Override
    public String getComponentPackage() {
        return COMPONENT_PACKAGE;
    }

    @Override
    public String getComponentClassName() {
        return COMPONENT_CLASS;
    }

    public static Intent createBindIntent(Class<? extends IInterface> interfaceClass) {
        // The action is the interface's fully qualified name, and the explicit component is
        // MycoMessageMgrService in com.ralvenex.messagemgr.
        Intent intent = new Intent(interfaceClass.getName());
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        return intent;
    }
}
