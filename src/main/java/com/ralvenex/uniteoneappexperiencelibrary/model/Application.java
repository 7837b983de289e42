/*
 * Describes one launchable app entry: package name, id, display name, notification count, licence
 * flag, position and activity path. Only the package name and id are written to and read from a
 * Parcel, so the other fields keep their default values in an unparcelled copy. getTitle maps
 * known activity paths to localized strings and falls back to the stored name; the icon URL
 * methods build relative service paths from the id.
 */
package com.ralvenex.uniteoneappexperiencelibrary.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.uniteoneappexperiencelibrary.R;

/**
 * Application class represents information about an application.
 */
public class Application implements Parcelable {

  private String appPackageName;
  private String id; // will be used for retrieval of the icons
  private String name;
  private int numberOfUnhandledNotifications;
  /**
   * Stored as an int; isLicensed treats any value above 0 as licensed, so 1 is true while 0 and
   * negative values are false.
   */
  private int isLicensed;
  private int position;
  private String activityPath;

  public Application() {
  }

  public Application(String packageName, String appId, int position, String activityPath, String name, int numberOfUnhandledNotifications, int isLicensed) {
    appPackageName = packageName;
    id = appId;
    this.position = position;
    this.activityPath = activityPath;
    this.name = name;
    this.numberOfUnhandledNotifications = numberOfUnhandledNotifications;
    this.isLicensed = isLicensed;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAppPackageName() {
    return appPackageName;
  }

  public int getNumberOfUnhandledNotifications() {
    return numberOfUnhandledNotifications;
  }

  public void setNumberOfUnhandledNotifications(int numberOfUnhandledNotifications) {
    this.numberOfUnhandledNotifications = numberOfUnhandledNotifications;
  }

  public boolean isLicensed() {
    return isLicensed > 0;
  }

  public void setAppPackageName(String appPackageName) {
    this.appPackageName = appPackageName;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Reads in the same order writeToParcel writes (package name, then id); the two must change
   * together.
   */
  protected Application(Parcel in) {
    appPackageName = in.readString();
    id = in.readString();
  }

  public static final Creator<Application> CREATOR = new Creator<Application>() {
    @Override
    public Application createFromParcel(Parcel in) {
      return new Application(in);
    }

    @Override
    public Application[] newArray(int size) {
      return new Application[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(appPackageName);
    dest.writeString(id);
  }

  public String getIconUrl() {
    // The id replaces %s (a null id becomes the text "null"); type 1 here and type 2 in
    // getIconSelectedUrl are the only difference between the two URLs.
    return String.format("/SystemManagerService.svc/QuickLaunchIcon?id=%s&type=1", id);
  }

  public String getIconSelectedUrl() {
    return String.format("/SystemManagerService.svc/QuickLaunchIcon?id=%s&type=2", id);
  }

  public String getTitle(Context context) {
    // Checks run on the raw activityPath, not the trimmed getActivityPath, in this order; the
    // first match wins, so "More" is an exact case-insensitive match while the others are
    // substring tests.
    if (activityPath.equalsIgnoreCase("More")) {
      return context.getString(R.string.one_app_more);
    } else if (activityPath.contains("com.ralvenex.unite.axess.activities.MainActivity")) {
      return context.getString(R.string.one_app_alerts);
    } else if (activityPath.contains("com.ralvenex.unitecommonservicesapp.activities.MainActivity")) {
      return context.getString(R.string.one_app_ascom_login);
    } else if (activityPath.contains("com.ralvenex.collaboration.activities.MainActivity")) {
      return context.getString(R.string.one_app_patients);
    } else if (activityPath.contains("com.ralvenex.collaboration_chat.activities.ChatsActivity")) {
      return context.getString(R.string.one_app_chats);
    } else if (activityPath.contains("com.ralvenex.unitetaskmanager.activities.TasksActivity")) {
      return context.getString(R.string.one_app_tasks);
    } else if(activityPath.contains("com.ralvenex.collaboration_chat.activities.ContactsActivity")) {
      return context.getString(R.string.one_app_staff_directory);
    }

    return name;
  }

  public void setActivityPath(String activityPath) {
    this.activityPath = activityPath;
  }

  public boolean isMore() {
    // Compares the package name, not the activity path, and throws if the package name is null.
    return appPackageName.equalsIgnoreCase("more");
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getActivityPath() {
    // Returns the text after the last '/'; with no slash lastIndexOf gives -1, so the whole path
    // is returned, e.g. "pkg/com.app.A" becomes "com.app.A".
    return activityPath.substring(activityPath.lastIndexOf("/") + 1);
  }
}
