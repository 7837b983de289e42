/*
 * Holds a login state value together with whether user login is possible, the username, the
 * logged-in user, the last logout reason and an availability status, and moves it between
 * processes as a Parcelable. The public constructor and the setters reject out-of-range codes with
 * UniteFormatException, while the parcel constructor quietly falls back to LOGGED_OUT or
 * UNDEFINED. setState also clears dependent data: the availability status is dropped on LOGGED_OUT
 * and LOGGED_IN_AS_DEVICE. writeToParcel and the private parcel constructor share one layout of
 * four fixed values, a flag int and optional objects, so they must change together.
 */
package com.ralvenex.unitecommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteUser;
import com.ralvenex.unitecommon.elements.usp.UspAvailabilityStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** <p>Contains the state of UniteService logins.</p>
 */
public final class UniteLoginState implements ParcelHelper.ExtendedParcelable
{
  /** <p>Constants for the states of UniteService logins.</p>
   */
  public static final class States {
    public static final int LOGGED_OUT = 0;
    public static final int LOGGED_IN_AS_DEVICE = 1;
    public static final int LOGGED_IN_AS_NUMBER = 2;
    public static final int LOGGED_IN_AS_USER = 3;

    /**
     * Bounds used by every range check below; they must track the constants above when a state is
     * added.
     */
    static final int MIN_STATE = 0;
    static final int MAX_STATE = 3;

    public static String toString(int loginState)
    {
      switch(loginState)
      {
        case LOGGED_OUT:
          return "logged out";
        case LOGGED_IN_AS_DEVICE:
          return "logged in as device";
        case LOGGED_IN_AS_NUMBER:
          return "logged in as number";
        case LOGGED_IN_AS_USER:
          return "logged in as user";
        default:
          // Unknown values print as their number, e.g. 7 becomes "7".
          return Integer.toString(loginState);
      }
    }
  }

  /** <p>Constants for reasons for logout.</p>
   */
  public static final class LogoutReasons {
    public static final int UNDEFINED = 0;

    public static final int MANUALLY = 1;
    public static final int NO_CONNECTION = 2;
    public static final int FORCED = 3;

    /**
     * Bounds for the logout-reason range checks, kept equal to the first and last constants above.
     */
    static final int MIN_REASON = 0;
    static final int MAX_REASON = 3;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface LoginState {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface LogoutReason {
  }

  /**
   * Flag bits in the parcelled flag int telling the reader which optional objects follow; a user
   * with an availability status writes 0x3.
   */
  private static final int PARCEL_LOGGED_IN_USER_BIT = 0x00000001;
  private static final int PARCEL_AVAILABILITY_STATUS_BIT = 0x00000002;

  @LoginState
  private int mState;
  private boolean mIsUserLoginPossible;
  private String mUsername;
  private UniteUser mLoggedInUser;
  private @LogoutReason int mLastLogoutReason = LogoutReasons.UNDEFINED;
  private UspAvailabilityStatus mAvailabilityStatus;

  /**
   * Username, logged-in user and availability status start unset, and the logout reason starts as
   * UNDEFINED.
   */
  public UniteLoginState(int state,  boolean isUserLoginPossible) throws UniteFormatException
  {
    if (state < States.MIN_STATE || state > States.MAX_STATE) {
      throw new UniteFormatException("Invalid state value: %d", state);
    }
    mState = state;
    mIsUserLoginPossible = isUserLoginPossible;
  }

  private UniteLoginState (Parcel source, ParcelHelper helper)
  {
    // Reads in the exact order writeToParcel writes: state, user-login flag, username, logout
    // reason, flags, then the optional user and availability status.
    helper.startReadParcel(source);

    mState = source.readInt();
    // Out-of-range data is not rejected here: a parcelled state of 7 is read as LOGGED_OUT.
    if (mState < States.MIN_STATE || mState > States.MAX_STATE) {
      mState = States.LOGGED_OUT;
    }
    mIsUserLoginPossible = (1==source.readInt());
    mUsername = source.readString();
    mLastLogoutReason = source.readInt();
    if (mLastLogoutReason < LogoutReasons.MIN_REASON || mLastLogoutReason > LogoutReasons.MAX_REASON) {
      mLastLogoutReason = LogoutReasons.UNDEFINED;
    }

    int extendedBits = 0;
    // The flag int is read only when the helper reports more data, so a parcel that stops after
    // the logout reason still reads, with no user and no availability status.
    if (helper.hasMoreData(source)) {
      extendedBits = source.readInt();
    }
    if (0!=(extendedBits&PARCEL_LOGGED_IN_USER_BIT)) {
      mLoggedInUser = UniteUser.CREATOR.createFromParcel(source);
    }
    if (0!=(extendedBits&PARCEL_AVAILABILITY_STATUS_BIT)) {
      mAvailabilityStatus = UspAvailabilityStatus.CREATOR.createFromParcel(source);
    }

    // Lets the helper finish this object's section so the next reader starts at the right
    // position.
    helper.endReadParcel(source);
  }



  public static UniteLoginState createDefaultLoginState()
  {
    return new UniteLoginState();
  }

  private UniteLoginState()
  {
    mState = States.LOGGED_OUT;
    mIsUserLoginPossible = false;
    mUsername = null;
    mLastLogoutReason = LogoutReasons.UNDEFINED;
  }

  /**
   * Copies field by field under this object's lock without re-checking ranges, and shares the
   * source's UniteUser and availability objects instead of copying them; a null argument throws
   * NullPointerException.
   */
  public synchronized void setStateData(UniteLoginState loginState)
  {
    mState = loginState.mState;
    mIsUserLoginPossible = loginState.mIsUserLoginPossible;
    mUsername = loginState.mUsername;
    mLoggedInUser = loginState.mLoggedInUser;
    mLastLogoutReason = loginState.mLastLogoutReason;
    mAvailabilityStatus = loginState.mAvailabilityStatus;
  }


  public synchronized void setStateData (@LoginState int state, boolean isUserLoginPossible) throws UniteFormatException
  {
    // Clears the username and the logged-in user while keeping the logout reason.
    setStateData(state, isUserLoginPossible, null, null);
  }

  public synchronized void setStateData (@LoginState int state, boolean isUserLoginPossible, String username,
                                         UniteUser loggedInUser) throws UniteFormatException
  {
    // Validates and applies the dependent clearing before the other fields change, so an invalid
    // state throws with the object untouched.
    setState(state);
    mIsUserLoginPossible = isUserLoginPossible;
    mUsername = username;
    // Assigned after setState, so this value is what remains whatever setState cleared.
    mLoggedInUser = loggedInUser;
  }

  public synchronized void setLastLogoutReason(@LogoutReason int lastLogoutReason) throws UniteFormatException
  {
    // For example, a reason of 4 throws and leaves the previous reason in place.
    if (lastLogoutReason < LogoutReasons.MIN_REASON || lastLogoutReason > LogoutReasons.MAX_REASON) {
      throw new UniteFormatException("Invalid logout reason: %d", lastLogoutReason);
    }
    mLastLogoutReason = lastLogoutReason;
  }

  public synchronized @LogoutReason int getLastLogoutReason()
  {
    return mLastLogoutReason;
  }

  private void setState (@LoginState int state) throws UniteFormatException
  {
    if (state < States.MIN_STATE || state > States.MAX_STATE) {
      throw new UniteFormatException("Invalid state value: %d", state);
    }
    mState = state;
    // The logged-in user is kept only for LOGGED_IN_AS_USER.
    if (States.LOGGED_IN_AS_USER != state) {
      mLoggedInUser = null;
    }
    // Availability survives only the number and user login states.
    if (States.LOGGED_OUT == state || States.LOGGED_IN_AS_DEVICE == state) {
      mAvailabilityStatus = null;
    }
  }

  public @LoginState int getState()
  {
    return mState;
  }

  public boolean isState(@LoginState int state)
  {
    return mState == state;
  }

  public boolean isUserLoginPossible()
  {
    return mIsUserLoginPossible;
  }

  /** <p>Returns the username use to log in.</p>
   *
   * <p>If the user is not logged in, {@code null} is returned.</p>
   *
   * @return the username
   */
  public synchronized String getUsername()
  {
    // A username stored under another state is hidden, e.g. LOGGED_IN_AS_NUMBER returns null here
    // even though the username field is set.
    if (isState(States.LOGGED_IN_AS_USER)) {
      return mUsername;
    }
    else {
      return null;
    }
  }


  public boolean hasLoggedInUser()
  {
    return null != mLoggedInUser;
  }

  public UniteUser getLoggedInUser()
  {
    return mLoggedInUser;
  }


  public boolean hasAvailabilityStatus()
  {
    return null != mAvailabilityStatus;
  }

  public UspAvailabilityStatus getAvailabilityStatus()
  {
    return mAvailabilityStatus;
  }

  public synchronized void setAvailabilityStatus(UspAvailabilityStatus availabilityStatus)
  {
    mAvailabilityStatus = availabilityStatus;
  }


  @Override
  public String toString()
  {
    // Holds the lock for the whole build so the fields printed all come from one consistent state.
    synchronized(this) {
      final StringBuilder stringBuilder = new StringBuilder();
      synchronized(this) {
        stringBuilder.append(getClass().getName()).append(" object {\n")
                .append(" State: ").append(States.toString(mState)).append('\n')
                .append(" Is user login possible: ").append(mIsUserLoginPossible).append('\n')
                .append(" Username: ").append(mUsername);
        if (null != mLoggedInUser) {
          // Only the user parts that are present are printed, so a user with no call id or name
          // adds nothing.
          if (mLoggedInUser.hasCallId()) {
            stringBuilder.append('\n').append(" Call Id: ").append(mLoggedInUser.getCallId());
          }
          if (mLoggedInUser.hasFirstName()) {
            stringBuilder.append('\n').append(" Name: ").append(mLoggedInUser.getFirstName());
          }
          if (mLoggedInUser.hasLastName()) {
            stringBuilder.append(' ').append(mLoggedInUser.getLastName());
          }
        }
        stringBuilder.append('\n').append(" Last logout reason: ").append(mLastLogoutReason);
        if (null != mAvailabilityStatus) {
          // Prints the numeric value of the availability status code, not the whole object.
          stringBuilder.append('\n').append(" Availability code: ").append(mAvailabilityStatus.getStatusCode().getValue());
        }
        stringBuilder.append("\n}");
      }
      return stringBuilder.toString();
    }
  }

  public String getStateString()
  {
    return States.toString(mState);
  }

  public static String getString(@LoginState int loginState)
  {
    return States.toString(loginState);
  }


  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // A fresh helper is used for each write, and CREATOR likewise creates one for each read.
    writeToParcel(dest, flags, new ParcelHelper());
  }

  @Override
  public synchronized void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
  {
    helper.startWriteParcel(dest);
    dest.writeInt(mState);
    dest.writeInt(mIsUserLoginPossible?1:0);
    dest.writeString(mUsername);
    dest.writeInt(mLastLogoutReason);

    // Computing the bits from the same null checks used below keeps the flags and the objects that
    // follow in step.
    int extendedBits = 0;
    if (null != mLoggedInUser) {
      extendedBits |= PARCEL_LOGGED_IN_USER_BIT;
    }
    if (null != mAvailabilityStatus) {
      extendedBits |= PARCEL_AVAILABILITY_STATUS_BIT;
    }
    dest.writeInt(extendedBits);

    if (null != mLoggedInUser) {
      mLoggedInUser.writeToParcel(dest, flags);
    }
    if (null != mAvailabilityStatus) {
      mAvailabilityStatus.writeToParcel(dest, flags);
    }

    helper.endWriteParcel(dest);
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  public static final Parcelable.Creator<UniteLoginState> CREATOR = new Parcelable.Creator<UniteLoginState>()
  {
    @Override
    public UniteLoginState createFromParcel(Parcel source)
    {
      return new UniteLoginState(source, new ParcelHelper());
    }

    @Override
    public UniteLoginState[] newArray(int size)
    {
      return new UniteLoginState[size];
    }
  };
}
