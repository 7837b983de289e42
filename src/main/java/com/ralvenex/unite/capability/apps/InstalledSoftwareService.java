package com.ralvenex.unite.capability.apps;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralvenex.unite.capability.InstalledSoftware;
import com.ralvenex.unite.utilities.MyLog;

import java.util.HashMap;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class InstalledSoftwareService extends IntentService {
    private static final String LOG_TAG = InstalledSoftwareService.class.getSimpleName();

    /**
     * Each entry is {capability name, package name}, read through NAME_INDEX and
     * PACKAGE_NAME_INDEX.
     */
    private static final String[][] SOFTWARE_LIST = new String[][]{{"AirStripOne", "com.airstrip.one"}};
    private static final int NAME_INDEX = 0;
    private static final int PACKAGE_NAME_INDEX = 1;

    /**
     * Last status sent per capability name, kept for the life of the process. The IntentService
     * handles one intent at a time on its worker thread, so this map is never touched
     * concurrently.
     */
    private static HashMap<String, Boolean> sCache = new HashMap<>();

    public InstalledSoftwareService() {
        super(LOG_TAG);
    }

    /**
     * Processes the currently installed apps and publishes the retrieved information,
     * either on an explicit request or when a package was added or removed.
     *
     * @param intent  the intent inserted
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An explicit request always resends every status. A package add or remove sends only
        // statuses that changed. Any other action is ignored.
        if ("com.ralvenex.unite.capability.intent.action.REQUEST".equals(intent.getAction())) {
            MyLog.i(LOG_TAG, "Got intent " + intent.getAction());
            sendUpdate(true);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                   Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            MyLog.i(LOG_TAG, "Got intent " + intent.getAction());
            sendUpdate(false);
        }
    }

    private void sendUpdate(boolean forceSend) {
        for (String[] softwareEntry : SOFTWARE_LIST) {
            final String capabilityName = softwareEntry[NAME_INDEX];
            final Boolean previousValue = sCache.get(capabilityName);
            boolean sendUpdate = forceSend;
            boolean installed = isAppInstalled(softwareEntry[PACKAGE_NAME_INDEX]);
            // The null check comes first, so unboxing previousValue never throws.
            if (previousValue == null || previousValue != installed) {
                // unknown or changed status is always sent
                sendUpdate = true;
            }
            if (sendUpdate) {
                // send the status to the server
                InstalledSoftware.sendStatus(this, capabilityName, "", "", false, installed);
                // remember the status that was sent
                sCache.put(capabilityName, installed);
            }
        }
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            // The package is absent only when NameNotFoundException is thrown; the returned info
            // is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        MyLog.i(LOG_TAG, String.format(Locale.US, "The package " + packageName +
                                                  " is %s", installed ? "installed" : "not installed"));
        return installed;
    }
}
