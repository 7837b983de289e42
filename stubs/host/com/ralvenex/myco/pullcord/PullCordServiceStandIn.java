/*
 * Stand-in for the pull-cord service of the handset's extensions app
 * (com.ralvenex.myco.extensions/.service.PullCordService): an IPullCord Binder telling whether the
 * pull-cord is attached; setAttached() plugs or pulls the cord and broadcasts the change.
 */
package com.ralvenex.myco.pullcord;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.myco.HandsetServices;

import static org.robolectric.Shadows.shadowOf;

public final class PullCordServiceStandIn extends IPullCord.Stub {

    private static final String PACKAGE = "com.ralvenex.myco.extensions";
    private static boolean sAttached;

    @Override
    public boolean isAttached() {
        return sAttached;
    }

    public static void install(Application app) {
        sAttached = false;
        HandsetServices.installPackage(app, PACKAGE);
        Intent bind = new Intent(IPullCord.class.getName()).setClassName(PACKAGE, PACKAGE + ".service.PullCordService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new PullCordServiceStandIn());
    }

    public static void setAttached(Context context, boolean attached) {
        sAttached = attached;
        context.sendBroadcast(new Intent(attached ? "com.ralvenex.myco.pullcord.action.ATTACHED"
                : "com.ralvenex.myco.pullcord.action.DETACHED"));
    }
}
