/*
 * Keeps the activity from running without its required permissions. On each resume it checks
 * runtime permissions, overlay drawing and notification-listener access, and if any is missing it
 * either asks the system directly or shows a non-cancelable dialog whose sections link to the
 * matching settings screens. Once everything is granted, it can instead show a one-time prompt
 * about battery optimization. The shown dialog is kept in mRationalDialog and discarded on every
 * resume, so coming back from a settings screen rebuilds it from fresh checks. The window is also
 * marked secure unless a test-environment preference is set.
 */
package com.ralvenex.unite.axess.activities.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.myco.support.AscomSupport;
import com.ralvenex.unite.axess.AxessApplication;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.RequestPermissionsUtils;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.util.Arrays;

public abstract class PermissionCheckActivity extends AppCompatActivity {

  /**
   * Request code sent with the dangerous-permission request; onRequestPermissionsResult takes no
   * action on it, so the outcome is seen through the checks on the next resume.
   */
  private static final int PERMISSION_CODE = 0;
  private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
  /**
   * Secure-settings key whose value lists the enabled notification listeners as colon-separated
   * flattened component names.
   */
  private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
  public static final String PACKAGE_CONSTANT = "package:";
  /**
   * onRequestPermissionsResult creates the notification channel only for results that carry this
   * code.
   */
  private final int POST_NOTIFICATION_PERMISSION_REQUEST_CODE = 112;
  /**
   * Per-instance flag that limits the battery-optimization prompt to one showing; a recreated
   * activity starts again at false.
   */
  private boolean ignoreBatteryOptimizationDialogWasShown = false;
  /**
   * Set before the first direct system request, so later resumes fall through to the rationale
   * dialog instead of asking the system again.
   */
  private boolean dangerousPermissionsWereRequested = false;

  /**
   * Holds whichever dialog is currently shown, the battery prompt or the rationale dialog, so that
   * onResume can cancel it.
   */
  private AlertDialog mRationalDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean isTestEnvironment = SettingsHelper.getIsTestEnvironment(PreferenceManager.getDefaultSharedPreferences(this));
    if (!isTestEnvironment) {
      // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The old dialog is cancelled on every resume because permissions may have changed in a
    // settings screen; askForRequiredPermissions then builds a new one from the current state.
    if (mRationalDialog != null) {
      mRationalDialog.cancel();
      mRationalDialog = null;
    }

    // Missing permissions come first; the second branch runs only when all are granted, and the
    // flag keeps it to one battery prompt per instance.
    if (!allPermissionsAreGranted()) {
      askForRequiredPermissions();
    }
    else if (allPermissionsAreGranted() && !RequestPermissionsUtils.Companion.isIgnoringBatteryOptimizations(this) && !ignoreBatteryOptimizationDialogWasShown) {
      askForRequiredPermissions();
    }
  }

  @SuppressLint("InflateParams")
  private AlertDialog buildRationalPermissionDialog(boolean dangerousPermissionsAreGranted, boolean overlayPermissionIsGranted, boolean notificationListenerPermissionIsGranted) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    final View dialogMessageView = buildRationalPermissionDialogView(dangerousPermissionsAreGranted, overlayPermissionIsGranted, notificationListenerPermissionIsGranted);
    builder.setTitle(R.string.permission_dialog_title)
        .setView(dialogMessageView)
        .setCancelable(false);
    return builder.create();
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @SuppressLint("InflateParams")
  private View buildRationalPermissionDialogView(boolean dangerousPermissionsAreGranted, boolean overlayPermissionIsGranted, boolean notificationListenerPermissionIsGranted) {
    View view = getLayoutInflater().inflate(R.layout.dialog_permissions, null);
    // setup for dangerous permissions
    if (dangerousPermissionsAreGranted) {
      // On API 33 and above, a granted notification permission creates the notification channel
      // here, as a side effect of building the view.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
          ((AxessApplication) getApplication()).createChannelForNotifications();
        }
      }

      view.findViewById(R.id.dangerous_permission_para).setVisibility(View.VISIBLE);
      TextView rationalText = view.findViewById(R.id.dangerous_permission_rational_textview);
      rationalText.setText(R.string.dangerous_permissions_info);
      Button button = view.findViewById(R.id.dangerous_permission_settings_button);
      button.setText(R.string.services_settings);
      // Opens this app's details page through a URI of the form package: followed by the package
      // name.
      button.setOnClickListener(
          v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(PACKAGE_CONSTANT + getPackageName()))));
    }

    // setup for overlay permissions
    if (overlayPermissionIsGranted) {
      view.findViewById(R.id.overlay_permission_para).setVisibility(View.VISIBLE);
      TextView rationalText = view.findViewById(R.id.overlay_permission_rational_textview);
      rationalText.setText(R.string.overlay_permission_info);
      Button button = view.findViewById(R.id.overlay_permission_settings_button);
      button.setText(R.string.overlay_permission_button_text);
      button.setOnClickListener(v -> startActivity(
          new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(PACKAGE_CONSTANT + getPackageName()))));
    } else {
      // When the overlay section is absent its top bar is hidden, and the bottom bar is hidden the
      // same way when the listener section is absent.
      view.findViewById(R.id.dialog_permissions_top_bar).setVisibility(View.GONE);
    }

    // setup for notification listener service permission
    if (notificationListenerPermissionIsGranted) {
      view.findViewById(R.id.notification_permission_para).setVisibility(View.VISIBLE);
      TextView rationalText = view.findViewById(R.id.notification_permission_rational_textview);
      rationalText.setText(R.string.notification_permission_info);
      Button button = view.findViewById(R.id.notification_permission_settings_button);
      button.setText(R.string.notification_permission_button_text);
      button.setOnClickListener(
          v -> startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)));
    } else {
      view.findViewById(R.id.dialog_permissions_bottom_bar).setVisibility(View.GONE);
    }
    return view;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == POST_NOTIFICATION_PERMISSION_REQUEST_CODE) {
      // The length check matters because an interrupted request can deliver an empty results
      // array.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        ((AxessApplication) getApplication()).createChannelForNotifications();
      }
    }
  }

  public boolean allPermissionsAreGranted() {
    // Evaluates left to right and stops early, so the overlay and listener checks run only when
    // dangerous permissions pass.
    return this.dangerousPermissionsAreGranted(this) && overlayPermissionIsGranted() && notificationListenerPermissionIsGranted();
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  private boolean dangerousPermissionsAreGranted(Context context) {
    for (String permission : RequestPermissionsUtils.DANGEROUS_PERMISSIONS) {
      // One permission is exempted when the device check passes and the reported support API level
      // is below 6; the loop returns false at the first other denied entry, and an empty list
      // yields true.
      boolean skip = OneAppExperienceUtils.isDeviceMyco3or4() && permission.equals("com.ralvenex.myco.permission.SEND_DTMF") && AscomSupport.Api.getLevel(context) < 6;
      if (!skip) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  private boolean overlayPermissionIsGranted() {
    return Settings.canDrawOverlays(this);
  }

  private boolean notificationListenerPermissionIsGranted() {
    if (SystemUtils.isWorkProfile(this) && "com.ralvenex.unite.axess".contentEquals("com.ralvenex.unite.axess_alerts")) {
      return true;
    }

    return isNotificationServiceEnabled();
  }

  private boolean isNotificationServiceEnabled() {
    String pkgName = getPackageName();
    // For a value such as "com.a/.L:pkg.x/.S", the split gives two names and the method returns
    // true if either unflattens to a component in this app's package; a null or empty value, or
    // entries that fail to parse, count as not enabled.
    final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
    if (!TextUtils.isEmpty(flat)) {
      final String[] names = flat.split(":");
      for (String name : names) {
        final ComponentName cn = ComponentName.unflattenFromString(name);
        if (cn != null) {
          if (TextUtils.equals(pkgName, cn.getPackageName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private void askForRequiredPermissions() {
    boolean rationaleApplies = false;
    // Without a rationale to show, the system prompt is used once instead of the dialog.
    if (!dangerousPermissionsAreGranted(this)) {
      // The rationale flag is checked across every dangerous permission, including one exempted in
      // dangerousPermissionsAreGranted.
      rationaleApplies = Arrays.stream(RequestPermissionsUtils.DANGEROUS_PERMISSIONS)
          .anyMatch(this::shouldShowRequestPermissionRationale);
      // without a rationale to show, ask the system directly once per instance
      if (!rationaleApplies && !dangerousPermissionsWereRequested) {
        dangerousPermissionsWereRequested = true;
        requestPermissions(RequestPermissionsUtils.DANGEROUS_PERMISSIONS, PERMISSION_CODE);
        // Returning here leaves any dialog to a later resume, after the system prompt closes.
        return;
      }
    }
    boolean overlayPermissionIsGranted = overlayPermissionIsGranted();
    boolean notificationListenerPermissionIsGranted = notificationListenerPermissionIsGranted();

    // The battery prompt appears only when nothing else is missing and has not been shown yet;
    // otherwise the rationale dialog covers each missing permission.
    if (this.allPermissionsAreGranted() && !RequestPermissionsUtils.Companion.isIgnoringBatteryOptimizations(this) && !ignoreBatteryOptimizationDialogWasShown) {
      this.mRationalDialog = RequestPermissionsUtils.Companion.createIgnoreBatteryOptimizationPermissionDialog(this);
      ignoreBatteryOptimizationDialogWasShown = true;
    } else {
      this.mRationalDialog = buildRationalPermissionDialog(!dangerousPermissionsAreGranted(this), !overlayPermissionIsGranted, !notificationListenerPermissionIsGranted);
    }
    // Both branches assign the field before this call, so there is always a dialog to show and
    // later to cancel.
    mRationalDialog.show();
  }
}
