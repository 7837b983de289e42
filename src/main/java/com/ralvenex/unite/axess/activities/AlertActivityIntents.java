/*
 * Builds and launches intents for AlertActivity and reads back the extras they carry. Both launch
 * paths start from createStartIntent, which nests the paging and a hide-views flag in a Bundle
 * under EXTRA_BUNDLE. launch then either opens a critical alarm session through the MDA client
 * before starting the activity, or starts it directly. launchWithOpenDialog adds top-level dialog
 * extras, which the get...From methods read and removeDialogInfoExtras strips.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.ralvenex.unite.axess.activities.base.MedicViewActivity;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

public final class AlertActivityIntents 
{
    /**
     * Limit handed to timeout() on the MDA client call that opens the critical alarm session.
     */
    private static final int CRITICAL_ALARM_SESSION_TIMEOUT = 500;

    public static final String EXTRA_BUNDLE = "com.ralvenex.medicview.activities.AlertActivity.extra.Bundle";
    public static final String EXTRA_USP_PAGING = "com.ralvenex.medicview.activities.AlertActivity.extra.UspPaging";
    public static final String ACTION_DIALOG = "com.ralvenex.medicview.activities.AlertActivity.ACTION_DIALOG";
    public static final String ACTION_OPEN_ALERT = "com.ralvenex.medicview.activities.AlertActivity.OPEN_ALERT";

    /**
     * These four dialog extras are private, so code outside this class can only write them through
     * launchWithOpenDialog and read them through the getters below.
     */
    private static final String EXTRA_DIALOG_USP_IM = "com.ralvenex.medicview.activities.AlertActivity.extra.DialogUspIm";
    private static final String EXTRA_DIALOG_USP_IM_OPTION = "com.ralvenex.medicview.activities.AlertActivity.extra.DialogUspImOption";
    private static final String EXTRA_DIALOG_SHOW_ALL_OVERFLOW_OPTIONS = "com.ralvenex.medicview.activities.AlertActivity.extra.DialogShowAllOverflowOptions";
    private static final String EXTRA_DIALOG_IS_OVERFLOW = "com.ralvenex.medicview.activities.AlertActivity.extra.DialogIsOverflow";

    private AlertActivityIntents()
    {
        // Hidden constructor.
    }

    public static void launch(final Context context, UspPaging alertPaging, boolean hideViews)
    {
        final Intent intent = createStartIntent(context, alertPaging, hideViews);
        intent.setAction(ACTION_OPEN_ALERT);
        // With the MDA service present, the activity is started only from inside the client
        // callback, after openCriticalAlarmSession returns an id that is put in the intent; the
        // failure callback only logs the result name, so no activity is started on that path.
        if( MdaSdk.isServiceAvailable(context) )
        {
            // setFlags replaces every flag on the intent and leaves only FLAG_ACTIVITY_NEW_TASK,
            // which is needed when context is not an Activity.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            MdaClientManager.getInstance(context)
                    .call(mdaClient ->
                    {
                        intent.putExtra(
                                "MDA_EXTRA_CRITICAL_ALARM_SESSION_ID",
                                mdaClient.openCriticalAlarmSession());

                        // The lock-screen setting is read from the default shared preferences when
                        // the callback runs; only a true value adds hide_patient_data, otherwise
                        // the extra is absent.
                        if(SettingsHelper.isZenvovoLockscreenOn(PreferenceManager.getDefaultSharedPreferences(context)))
                        {
                            intent.putExtra(
                                    "hide_patient_data",
                                    true);
                        }
                        context.startActivity(intent);

                        MdaSdkLogger.i("Critical Alarm session opened");
                        UniteAscomLogger.d("AlertActivityIntents", "Critical Alarm session opened");
                    }).timeout(CRITICAL_ALARM_SESSION_TIMEOUT)
                    .onFailure(result ->
                    {
                        MdaSdkLogger.e("Failed to open Critical Alarm session. Error: " + result.name());
                        UniteAscomLogger.e("AlertActivityIntents",
                                  "Failed to open Critical Alarm session.\n" + "Error: " + result.name());
                    })
                    .run();
        }
        else
        {
            // Without the service, neither a session id nor hide_patient_data is added, and the
            // transition helper starts the intent as it was built.
            MedicViewActivity.applyTransitionAnimAndStart(context, intent);
        }
    }

    /**
     * Used by both launch methods, so every intent built here already has FLAG_ACTIVITY_NEW_TASK.
     * The receiver must unpack EXTRA_BUNDLE first, because the paging and hide-views flag are not
     * top-level extras.
     */
    public static Intent createStartIntent(Context context, UspPaging alertPaging, boolean hideViews)
    {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();

        args.putParcelable(EXTRA_USP_PAGING, alertPaging);
        args.putBoolean("com.ralvenex.medicview.extra.EXTRA_HIDE_VIEWS", hideViews);

        intent.putExtra(EXTRA_BUNDLE, args);

        return intent;
    }

    /**
     * Null is accepted and ignored. After the four extras are removed, the getters return null or
     * false for this intent, so the same intent no longer describes a dialog to open.
     */
    public static void removeDialogInfoExtras(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        intent.removeExtra(EXTRA_DIALOG_USP_IM);
        intent.removeExtra(EXTRA_DIALOG_USP_IM_OPTION);
        intent.removeExtra(EXTRA_DIALOG_SHOW_ALL_OVERFLOW_OPTIONS);
        intent.removeExtra(EXTRA_DIALOG_IS_OVERFLOW);
    }

    public static void launchWithOpenDialog(Context context, UspIm parentUSPIm,
                                            UspImOption notificationOption, boolean showAllOverflowOptions, boolean isOverflow)
    {
        // The UspIm itself is stored as the paging under EXTRA_USP_PAGING, and views are never
        // hidden on this path.
        Intent intent = createStartIntent(context, parentUSPIm, false);
        intent.setAction(ACTION_DIALOG);
        intent.putExtra(EXTRA_DIALOG_USP_IM, parentUSPIm);
        intent.putExtra(EXTRA_DIALOG_USP_IM_OPTION, notificationOption);
        intent.putExtra(EXTRA_DIALOG_SHOW_ALL_OVERFLOW_OPTIONS, showAllOverflowOptions);

        // This is saved to know if the dialog to be opened is an overflow dialog or a confirmation dialog (prompt dialog).
        intent.putExtra(EXTRA_DIALOG_IS_OVERFLOW, isOverflow);

        MedicViewActivity.applyTransitionAnimAndStart(context, intent);
    }

    /**
     * Returns null when the extra is absent; the cast expects the value written by
     * launchWithOpenDialog.
     */
    public static UspIm getOpenDialogImFrom(Intent intent)
    {
        return (UspIm) intent.getParcelableExtra(EXTRA_DIALOG_USP_IM);
    }

    public static UspImOption getOpenDialogImOptionFrom(Intent intent)
    {
        return (UspImOption) intent.getParcelableExtra(EXTRA_DIALOG_USP_IM_OPTION);
    }

    /**
     * Both boolean getters default to false when the extra is missing, for example after
     * removeDialogInfoExtras.
     */
    public static boolean getShowAllOverflowOptionsFrom(Intent intent)
    {
        return intent.getBooleanExtra(EXTRA_DIALOG_SHOW_ALL_OVERFLOW_OPTIONS, false);
    }

    public static boolean getIsOverflowFrom(Intent intent)
    {
        return intent.getBooleanExtra(EXTRA_DIALOG_IS_OVERFLOW, false);
    }

}
