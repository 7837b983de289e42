/*
 * Drives message, warning and alarm indications on one background HandlerThread: sound through a
 * MediaPlayer on the notification stream, LED colors and blink patterns, vibration and
 * notification-bar entries. Callers post requests through the queue methods, and onHandleMessage
 * sends each one to its onHandle method, so the current message, media player, vibration end time,
 * saved volume settings and audio focus are changed on that thread. start() must run first; before
 * it, or after dispose(), requests are dropped. Starting a sound requests audio focus and adjusts
 * the notification-stream volume, saving the old settings. A completion event, real or simulated
 * after a delay for silent messages, restores them, plays any pending warning or alarm sound and
 * runs a matching auto-connect call setup.
 */
package com.ralvenex.notifications.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Pair;

import com.ralvenex.application.Trace;
import com.ralvenex.myco.alertindicator.AlertIndicator;
import com.ralvenex.myco.alertindicator.AscomLedColors;
import com.ralvenex.notificationmgr.NotificationMgrIntents;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.BuildConfig;
import com.ralvenex.notifications.NotificationServerConfiguration;
import com.ralvenex.notifications.R;
import com.ralvenex.notifications.alarm.AlarmNotificationData;
import com.ralvenex.notifications.bar.MedicViewNotificationBar;
import com.ralvenex.notifications.bar.NotificationBar;
import com.ralvenex.notifications.config.GetResourcesDelegate;
import com.ralvenex.notifications.config.NotificationParameters;
import com.ralvenex.notifications.lights.NotificationLed;
import com.ralvenex.notifications.phone.CallSetupHandler;
import com.ralvenex.notifications.vacuous.CallSetupHandlerAxessProject;
import com.ralvenex.notifications.vacuous.NotificationLedDummy;
import com.ralvenex.notifications.vacuous.NotificationParametersDummy;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Handler.Callback makes this object the receiver of every Message posted to the thread built in
 * start(). MediaPlayer completion and audio focus callbacks only post Messages, so their work also
 * runs on that thread.
 */
class IndicationHandler implements
        Handler.Callback,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    private final Context mContext;

    /**
     * A beep code of 0 means silent: isMessageSilent treats code 0 as silent, and the beep table
     * keeps 0 in slot 0.
     */
    private static final int BEEP_CODE_SILENT                                   = 0;
    /**
     * Marker returned by getIndicationResourceId for URIs that contain the INFO sound name, in
     * place of a raw resource id.
     */
    private static final int DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_INFO             = -1;
    /**
     * Marker in the first slot of the resource pair meaning the pair's Uri names a file to play,
     * chosen by the switch in onHandleStartSoundAndBarAudioFocusRequested.
     */
    private static final int CUSTOM_SOUND_RESOURCE_ID                           = -2;
    /**
     * Indexed by indication code. Codes 1 to 7 pick beep1 to beep7. Any other code keeps the
     * default beep2, so code 3 plays beep3 and code 9 plays beep2.
     */
    private static final int[] DEFAULT_RESOURCE_ID_FOR_BEEP_CODE = {
            BEEP_CODE_SILENT,
            R.raw.beep1,
            R.raw.beep2,
            R.raw.beep3,
            R.raw.beep4,
            R.raw.beep5,
            R.raw.beep6,
            R.raw.beep7
    };
    private static final int DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_LOW              = R.raw.info;
    private static final int DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_MEDIUM           = R.raw.warning;
    private static final int DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_HIGH             = R.raw.alarm;
    /**
     * Each sound name is upper-cased and then searched for as a substring of an upper-cased
     * indication URI, so letter case in the URI does not matter.
     */
    private static final String SOUND_INFO                                      = "SOUND://AscomMedical/INFO";
    private static final String SOUND_LOW                                       = "SOUND://AscomMedical/LOW";
    private static final String SOUND_MEDIUM                                    = "SOUND://AscomMedical/MEDIUM";
    private static final String SOUND_HIGH                                      = "SOUND://AscomMedical/HIGH";
    /**
     * The CRITICAL name shares the same raw resource as HIGH.
     */
    private static final String SOUND_CRITICAL                                  = "SOUND://AscomMedical/CRITICAL";
    /**
     * A URI that starts with this scheme but matches no fixed sound name names a .wav file under
     * the app's external files directory.
     */
    private static final String CUSTOM_SOUND_SCHEME                             = "SOUND://";
    private static final String WAV_EXTENSION                                   = ".wav";
    private static final String INTENT_GET_RESOURCES_REQ                        = "com.ralvenex.unite.dm.intent.action.GET_RESOURCES_REQ";
    /**
     * Substrings searched for in Build.MODEL. A match makes onHandleActivateLedAndVibration create
     * an AlertIndicator for the device LED.
     */
    private static final String MYCO_3                                          = "Myco 3";
    private static final String MYCO_4                                          = "Myco 4";
    /**
     * Compared with BuildConfig.FLAVOR to choose the short in-call vibration in
     * onHandleStartVibration.
     */
    private static final String AXESS4SD_FLAVOR                                 = "axess";

    /**
     * Each value is a Message "what" handled in onHandleMessage. The values must stay distinct,
     * because removeMessages and hasMessages find pending work by this code alone.
     */
    private static final int HANDLER_MESSAGE_START_LED_VIBRATION_SOUND_AND_BAR_INDICATION   = 1;
    private static final int HANDLER_MESSAGE_START_SOUND_AND_BAR_INDICATION                 = 2;
    private static final int HANDLER_MESSAGE_SHOW_NOTIFICATION_BAR                          = 3;
    private static final int HANDLER_MESSAGE_STOP_INDICATION                                = 4;
    private static final int HANDLER_MESSAGE_AUDIO_FOCUS_CHANGED                            = 5;
    private static final int HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT                   = 6;
    private static final int HANDLER_MESSAGE_MEDIA_PLAYER_COMPLETED                         = 7;
    private static final int HANDLER_MESSAGE_ENFORCE_VOLUME_TIMEOUT                         = 8;
    private static final int HANDLER_MESSAGE_SET_LED_STEADY_ON                              = 9;
    private static final int HANDLER_MESSAGE_SET_LED_PULSING                                = 10;
    private static final int HANDLER_MESSAGE_TURN_OFF_LED                                   = 11;
    private static final int HANDLER_MESSAGE_START_LED_INDICATION                           = 13;
    private static final int HANDLER_MESSAGE_DISMISS_NOTIFICATION_BAR                       = 14;
    private static final int HANDLER_MESSAGE_NOTIFY_SUPPRESSED_EVENT                        = 15;
    private static final int HANDLER_MESSAGE_STOP_SOUND_INDICATION                          = 16;
    private static final int HANDLER_MESSAGE_FLASH_WARNING_LED                              = 17;
    private static final int HANDLER_MESSAGE_TURN_OFF_WARNING_LED                           = 18;
    private static final int HANDLER_MESSAGE_PLAY_WARNING_SOUND                             = 19;
    private static final int HANDLER_MESSAGE_INDICATE_ALARM_STATE                           = 20;
    private static final int HANDLER_MESSAGE_RESTART_VIBRATION                              = 21;
    private static final int HANDLER_MESSAGE_SET_AUTO_CONNECT_CALL_SETUP                    = 22;
    private static final int HANDLER_MESSAGE_EXECUTE_AUTO_CONNECT_CALL_SETUP                = 23;

    /**
     * If focus is not granted at once, this timeout starts the sound anyway after 500 ms.
     */
    private static final int WAIT_FOR_AUDIO_FOCUS_TIMEOUT_MS                                = 500;
    // Delay before a silent indication is reported as completed
    static final int SIMULATE_SILENT_SOUND_COMPLETED_TIME_MS                                = 5000;
    /**
     * While an enforced volume applies, the stream volume is checked and re-applied at this
     * interval until the sound stops.
     */
    static final int ENFORCE_VOLUME_POLL_TIME_MS                                            = 500;
    /**
     * Percentages are turned into stream volume steps by getPercentVolume.
     * INDICATION_VOLUME_SILENT is a sentinel from getIndicationVolume and is kept apart from 0,
     * which there means vibrate only.
     */
    static final class VolumeConstants {
        public static final int LOW_INTENSITY_VOLUME_PERCENT      = 40;
        public static final int MEDIUM_INTENSITY_VOLUME_PERCENT   = 60;
        public static final int HIGH_INTENSITY_VOLUME_PERCENT     = 80;
        public static final int MAX_INTENSITY_VOLUME_PERCENT      = 100;
        public static final int BREAK_THROUGH_MIN_VOLUME_PERCENT  = 50;
        public static final int INDICATION_VOLUME_SILENT          = -1;
    }

    /**
     * Divides the 50% break-through volume for priority-1 messages during a call, and scales the
     * value written to the trace in getPercentVolume.
     */
    private static final double VOLUME_PERCENTAGE_DIVIDER                   = 1.5;

    private NotificationParameters mParameters;
    private NotificationBar mNotificationBar;
    private NotificationLed mNotificationLed;
    private AlertIndicator alertIndicator;
    private CallSetupHandler mCallSetupHandler;
    private Handler mHandler;
    /**
     * The message now being indicated. It is set when its LED, vibration or sound starts and
     * cleared when it stops. Stop requests whose id does not match it are ignored.
     */
    private UspPaging mIndicatedMessage;
    /**
     * A warning or alarm sound waiting to be played. It counts as pending while its resource id is
     * non-zero or its Uri is set, and it is reset after every play attempt.
     */
    private final IndicationSound mIndicationSound = new IndicationSound();
    private MediaPlayer mMediaPlayer;
    /**
     * 0 means no warning LED. Any other value is the color turned on by
     * startWarningLedAndVibration, and stopWarningLed sets it back to 0.
     */
    private int mWarningSoundLedColor = 0;
    /**
     * Set by prepareNotificationVolume when no audio should play; cleared by
     * revertNotificationStreamVolume.
     */
    private boolean mIsMessageSilent;
    private boolean mIsLedIndicatingMessage;
    /**
     * One-shot requests: each is used and cleared by onHandleActivateLedAndVibration or
     * startWarningLedAndVibration.
     */
    private boolean mActivateLed;
    private boolean mActivateVibration;
    /**
     * Call setup to connect once the matching message's sound completes or its delayed execute
     * message fires, whichever comes first.
     */
    private UspCallSetup mAutoConnectCallSetup;
    /**
     * Records what revertNotificationStream must undo, so that each undo runs only once.
     */
    private boolean mHasSoloedNotifications;
    private boolean mHasMutedMusicStream;
    /**
     * 0 means no vibration, -1 means a looping pattern, and any other value is the elapsedRealtime
     * end. For example, a 300 ms buzz started at 10000 stores 10300.
     */
    private long mVibrationEndTimeMs;
    /**
     * The saved volume, ringer mode and interruption filter below are only meaningful while this
     * flag is true.
     */
    private boolean mIsRevertNotificationStreamNeeded;
    private int mRevertVolume;
    private int mEnforceVolume;
    private int mRevertRingerMode;
    private int mInteruptionFilter;
    private final AudioManager mAudioManager;
    /**
     * Holds AUDIOFOCUS_LOSS when focus is not held, AUDIOFOCUS_REQUEST_GRANTED after an immediate
     * grant, or the last value passed to onAudioFocusChange.
     */
    private int mAudioFocus;
    /**
     * Item count passed with the next bar entry; onHandleActivateNotificationBar resets it to 0
     * after one use.
     */
    private int mNotificationBarCount;
    /**
     * Tells the completion handler whether the current message has already been shown in the bar.
     */
    private boolean mShownInBar = false;
    /**
     * The alarm whose sound or looping vibration is active. Its looping flag controls media
     * looping and the vibration restart.
     */
    private AlarmNotificationData mAlarmNotification;
    private Vibrator mVibrator;
    /**
     * Vibrator pattern, which alternates off and on times starting with off: no delay, buzz 250
     * ms, pause 250 ms, buzz 250 ms.
     */
    private final long[] DEFAULT_VIBRATION_PATTERN = {0, 250, 250, 250};
    private final int NO_REPEAT = -1;

    /**
     * May stay null, and then missing custom sound files are not requested.
     */
    public GetResourcesDelegate resourcesDelegate;

    /**
     * Focus starts as AUDIOFOCUS_LOSS, so the first sound always requests it.
     */
    protected IndicationHandler(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioFocus = AudioManager.AUDIOFOCUS_LOSS;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Takes each collaborator from the configuration when present, otherwise a default
     * implementation. resourcesDelegate is the one field left null when it is absent. The handler
     * thread is not started here.
     */
    static IndicationHandler createInstance(Context context, NotificationServerConfiguration configuration) {
        IndicationHandler indicationHandler = new IndicationHandler(context);

        if (configuration.hasParameters()) {
            indicationHandler.mParameters = configuration.getParameters();
        } else {
            indicationHandler.mParameters = new NotificationParametersDummy();
        }
        if (configuration.hasNotificationBar()) {
            indicationHandler.mNotificationBar = configuration.getNotificationBar();
        } else {
            indicationHandler.mNotificationBar = new MedicViewNotificationBar(context);
        }
        if (configuration.hasNotificationLed()) {
            indicationHandler.mNotificationLed = configuration.getNotificationLed();
        } else {
            indicationHandler.mNotificationLed = new NotificationLedDummy();
        }
        if (configuration.hasCallSetupHandler()) {
            indicationHandler.mCallSetupHandler = configuration.getCallSetupHandler();
        } else {
            indicationHandler.mCallSetupHandler = new CallSetupHandlerAxessProject(context);
        }
        if (configuration.hasResourcesDelegate()) {
            indicationHandler.resourcesDelegate = configuration.getResourcesDelegate();
        }

        return indicationHandler;
    }

    /**
     * Synchronized and idempotent: a second call sees mHandler set and keeps the running thread.
     */
    public synchronized void start() {
        if (null != mHandler) {
            return;
        }
        HandlerThread thread = new HandlerThread("MessageIndication", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
    }

    /**
     * Clears the queue, quits the looper and joins the thread before resetting state. After that
     * no queued handler code can run at the same time as the cleanup below, and later queue calls
     * are dropped because mHandler is null.
     */
    public synchronized void dispose() {

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            try {
                looper.quit();
                looper.getThread().join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler = null;
        }

        // stop the vibrator and make sure it's stopped.
        if (-1 == mVibrationEndTimeMs) {
            // The vibration was looping
            mVibrator.cancel();
        }
        // Clearing the LED flag first keeps the stopWarningLed call below from turning the message
        // LED back on.
        mIndicatedMessage = null;
        mIsLedIndicatingMessage = false;

        // dispose media player
        if (null != mMediaPlayer) {
            // reset() before release() puts the player in its idle state before its resources are
            // freed.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Restores the volume and ringer settings and gives up audio focus, so no settings changed
        // for an indication stay in place after disposal.
        revertNotificationStream();
        stopWarningLed();
    }

    /**
     * isPlaying throws IllegalStateException in some player states, such as after an error; those
     * states count as not playing.
     */
    public boolean isIndicatingSound() {
        if (null != mMediaPlayer) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                // player not in valid state
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean hasPendingIndicationSound() {
        return 0 != mIndicationSound.mResourceId || null != mIndicationSound.mUri;
    }

    /**
     * elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, so
     * vibration end times stay comparable.
     */
    private static long getTimeSinceBootMs() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Returns a pair of raw resource id or marker, plus a Uri used only with
     * CUSTOM_SOUND_RESOURCE_ID. The checks run in order: a null message gives beep2, a counterpart
     * gives the conversation sound, indication URIs come next, and the beep code is used only when
     * there are no URIs.
     */
    private static Pair<Integer, Uri> getIndicationResourceId(Context context, UspPaging message,GetResourcesDelegate resourcesDelegate) {
        Pair<Integer, Uri> resourceIdSource = new Pair<>(R.raw.beep2, Uri.EMPTY);
        if (null == message) {
            return resourceIdSource;
        }

        if (message.hasCounterpart()) {
            resourceIdSource = new Pair<>(R.raw.conversation, Uri.EMPTY);
        } else if (message.hasIndication()) {
            final List<String> indicationUris = message.getIndication().getIndicationUris();

            if(indicationUris.size()>0) {
                // Every URI is checked and each match overwrites the earlier one, so the last
                // match wins. For a list of the LOW URI then the HIGH URI the result is the alarm
                // resource; a list with no match keeps beep2.
                for(String uri : indicationUris){
                    if (uri.toUpperCase().contains(SOUND_INFO.toUpperCase())) {
                        resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_INFO, Uri.EMPTY);

                    } else if (uri.toUpperCase().contains(SOUND_LOW.toUpperCase())) {
                        resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_LOW, Uri.EMPTY);

                    } else if (uri.toUpperCase().contains(SOUND_MEDIUM.toUpperCase())) {
                        resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_MEDIUM, Uri.EMPTY);

                    } else if (uri.toUpperCase().contains(SOUND_HIGH.toUpperCase())) {
                        resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_HIGH, Uri.EMPTY);

                    } else if (uri.toUpperCase().contains(SOUND_CRITICAL.toUpperCase())) {
                        resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE_HIGH, Uri.EMPTY);

                    } else if (uri.toUpperCase().startsWith(CUSTOM_SOUND_SCHEME)) {
                        File file = new File(
                                context.getExternalFilesDir(null),
                                uri.substring(CUSTOM_SOUND_SCHEME.length()-1) + WAV_EXTENSION // Keeps the last '/' of the scheme as path separator
                        );
                        // A missing file keeps the earlier choice, beep2 or a previous match, so
                        // something still plays now, and it asks the delegate to fetch resources.
                        if (file.exists()) {
                            resourceIdSource = new Pair<>(CUSTOM_SOUND_RESOURCE_ID, Uri.parse(file.toString()));
                        } else {
                            requestGetResources(context, resourcesDelegate);
                        }
                    }
                }
            }else {

                final int code = message.getIndication().getCode();
                // Only codes 1 to 7 index the table. Code 0 and out-of-range codes keep beep2, and
                // code 0 messages are already treated as silent by isMessageSilent.
                if (code > BEEP_CODE_SILENT && code < DEFAULT_RESOURCE_ID_FOR_BEEP_CODE.length) {
                    // Play a beep code
                    resourceIdSource = new Pair<>(DEFAULT_RESOURCE_ID_FOR_BEEP_CODE[code], Uri.EMPTY);
                }
            }
        }

        return resourceIdSource;
    }

    /**
     * Does nothing without a delegate. Otherwise the delegate gets the context to load resources
     * by its own means.
     */
    private static void requestGetResources(Context context, GetResourcesDelegate resourcesDelegate) {
        if (null == resourcesDelegate) {
            return; // No delegate configured
        }
        resourcesDelegate.onGetResources(context);
    }

    /**
     * Translates a percentage value to a volume setting that is suitable for the Android NOTIFICATION stream.
     * The volume range is adapted to the volume range for the NOTIFICATIONS stream.
     * @param volumePercent Accepted range 0-100. Larger values are clamped to max.
     * @return A volume value in the range: (0 <= volume <= max)
     */
    int getPercentVolume(final int volumePercent) {
        // Rounds to the nearest step with +50 before the integer divide. With a stream maximum of
        // 7: 40% gives (280+50)/100 = 3, 50% gives 4, 60% gives 4, 80% gives 6, and 100% or more
        // gives 7.
        if (volumePercent <= 0){
            return 0;
        }
        final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        if (volumePercent >= 100) {
            // Return the ranged maximum volume as 100%.
            return maxVolume;
        } else {
            // Adjust percentage to NOTIFICATION stream range
            int adjustedVolume = (maxVolume * volumePercent + 50) / 100;
            // The traced value is divided by VOLUME_PERCENTAGE_DIVIDER, while the returned value
            // is the unscaled step.
            Trace.extreme("Enforcing volume %d from max volume %d", Math.round(adjustedVolume / VOLUME_PERCENTAGE_DIVIDER), maxVolume);
            return adjustedVolume;
        }
    }

    /**
     * Translates a message intensity setting to a volume setting that is suitable for the Android NOTIFICATION stream.
     * @param intensity A message intensity value as set by the user
     * @return A volume value in the range: (0 <= volume <= max)
     */
    int getIntensityVolume(final int intensity) {
        // Only intensities 4 to 7 map to a volume. Every other intensity, such as 1, 2 or 3,
        // returns 0, which callers read as no enforcement.
        int intensityVolume = 0;
        switch (intensity) {
            case 4:
                intensityVolume = getPercentVolume(VolumeConstants.LOW_INTENSITY_VOLUME_PERCENT);
                break;
            case 5:
                intensityVolume = getPercentVolume(VolumeConstants.MEDIUM_INTENSITY_VOLUME_PERCENT);
                break;
            case 6:
                intensityVolume = getPercentVolume(VolumeConstants.HIGH_INTENSITY_VOLUME_PERCENT);
                break;
            case 7:
                intensityVolume = getPercentVolume(VolumeConstants.MAX_INTENSITY_VOLUME_PERCENT);
                break;
        }
        return intensityVolume;
    }

    /**
     * Get the NotificationStream volume that this message should play at.
     * Takes priority, intensity and break through setting into account.
     *
     * @param message A UspPaging message.
     * @return Positive values for the volume to enforce.
     *         Zero (0) when no volume enforcement is required.
     */
    int getEnforcedVolume(UspPaging message) {
        // Silent or null messages return 0 at once. Priority 1 always enforces a volume.
        // Break-through messages enforce the intensity volume, or raise the volume to the 50%
        // floor. Other messages enforce only their intensity volume, and only in normal ringer
        // mode.
        int enforcedVolume = 0;

        if (null == message || isMessageSilent(message)) {
            return enforcedVolume;
        }
        // Intensity 1 is used when the message has no indication
        int intensity = (message.hasIndication()) ? message.getIndication().getIntensity() : 1;

        // Call and communication modes count as in-call for the break-through rule below.
        boolean isSpeakerPolicyMode = mAudioManager.getMode() == AudioManager.MODE_IN_CALL || mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;

        if (1 == message.getPriority()) {
            if (1 != intensity) {
                enforcedVolume =  getIntensityVolume(intensity);
            } else if (isSpeakerPolicyMode && isMessageBreakThrough(message)) {
                // With a maximum of 7, getPercentVolume(50) is 4, and 4 / 1.5 = 2.67 rounds to 3.
                enforcedVolume = Math.toIntExact(Math.round(getPercentVolume(VolumeConstants.BREAK_THROUGH_MIN_VOLUME_PERCENT) / VOLUME_PERCENTAGE_DIVIDER));
            } else {
                Trace.extreme("Enforcing max volume for alert with alarm priority");
                // Priority 1 with intensity 1 outside the in-call break-through case plays at the
                // stream's full volume.
                enforcedVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            }
        } else if (isMessageBreakThrough(message)) {
            if (1 != intensity) {
                // Enforce the volume of matching intensity
                enforcedVolume = getIntensityVolume(intensity);
            } else {
                int minimumBreakThroughVolume = getPercentVolume(VolumeConstants.BREAK_THROUGH_MIN_VOLUME_PERCENT);
                // The volume is raised only when the normal indication volume is below the floor:
                // a maximum of 7 gives a floor of 4, so a configured 2 becomes 4 and a configured
                // 5 stays. The silent sentinel -1 also counts as below.
                if (getIndicationVolume(message) < minimumBreakThroughVolume) {
                    Trace.extreme("Indication break through");
                    enforcedVolume = minimumBreakThroughVolume;
                }
            }
        } else if (AudioManager.RINGER_MODE_NORMAL == mAudioManager.getRingerMode() && 1 != intensity) {
            enforcedVolume =  getIntensityVolume(intensity);
        }
        return enforcedVolume;
    }

    /**
     * Checks if a message is configured to not produce any sound.
     *
     * @param message A message that is about to be indicated.
     */
    boolean isMessageSilent(UspPaging message) {
        // A message without an indication is never silent. Intensity 2 or 3, or beep code 0, makes
        // it silent.
        if (null == message || !message.hasIndication()) {
            return false; // Not applicable
        }
        UspIndication indication = message.getIndication();
        int intensity = indication.getIntensity();
        if (3 == intensity || 2 == intensity) {
            return true;
        }
        return indication.getCode() == BEEP_CODE_SILENT;
    }

    /**
     * Returns the silent sentinel -1, 0 for vibrate only when the ringer is not normal, or a
     * stream volume. Out-of-range parameter values fall back to the current stream volume through
     * an early return.
     */
    int getIndicationVolume(UspPaging message) {
        final NotificationParameters parameters = mParameters;
        final int indicationVolume;
        if (null == message || isMessageSilent(message)) {
            indicationVolume = VolumeConstants.INDICATION_VOLUME_SILENT;
        }
        else if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL || mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            if (!parameters.indicateWithSoundWhenInCall(message)) {
                Trace.extreme("Message indication will not sound since a phone call is active.");
                return VolumeConstants.INDICATION_VOLUME_SILENT;
            }
            final int maxNotificationVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            final int maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            final int currentVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // Scales the call volume onto the notification range with integer division: a call
            // volume of 3 out of 5 with a notification maximum of 7 gives 21/5 = 4.
            indicationVolume = (currentVoiceVolume * maxNotificationVolume) / maxVoiceVolume;
            Trace.extreme("Indication volume when in call=%d (max=%d). Current call volume=%d (max=%d)", indicationVolume, maxNotificationVolume, currentVoiceVolume, maxVoiceVolume);
        } else if (AudioManager.RINGER_MODE_NORMAL == mAudioManager.getRingerMode()) {
            // Query the message indication volume parameter with a min value of 1 and with the stream max volume read from the Android system.
            final int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            final int defaultVolume = -1;
            // The parameter is read with a minimum of 1, the stream maximum and a default of -1. A
            // result of 0 means silent, and -1 or any value out of range falls through to the
            // current stream volume.
            final int parameterVolume = parameters.getMessageIndicationVolume(message, 1, maxStreamVolume, defaultVolume);
            if (0 == parameterVolume) {
                Trace.extreme("Message indication set to silent by parameter");
                indicationVolume = VolumeConstants.INDICATION_VOLUME_SILENT;
            } else if (parameterVolume < 1 || parameterVolume > maxStreamVolume) {
                // Default to the current notification stream volume setting.
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                return currentVolume;
            } else {
                Trace.extreme("Message indication volume %d read from parameter", parameterVolume);
                indicationVolume = parameterVolume;
            }
        } else {
            indicationVolume = 0; // Vibrate only
        }
        return indicationVolume;
    }

    /**
     * Static so it can be used without an instance; a message without an indication is never
     * break-through.
     */
    static boolean isMessageBreakThrough(UspPaging message) {
        if (null == message || !message.hasIndication()) {
            return false; // Not applicable
        }
        UspIndication indication = message.getIndication();
        return indication.isBreakThrough();
    }

    /**
     * Only silent ringer mode asks the parameters; vibrate and normal modes always allow
     * vibration.
     */
    private boolean isVibrationAllowed() {
        if (AudioManager.RINGER_MODE_SILENT == mAudioManager.getRingerMode() ) {
            return mParameters.indicateWithVibrationInSilent();
        }
        return true;
    }

    /**
     * Undoes in turn the music mute, the volume and ringer mode changes and the audio focus. Focus
     * is marked lost only when abandonAudioFocus returns granted.
     */
    private void revertNotificationStream() {

        if (mHasSoloedNotifications) {
            mAudioManager.setStreamSolo(AudioManager.STREAM_NOTIFICATION, false);
            mHasSoloedNotifications = false;
        }
        if (mHasMutedMusicStream) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mHasMutedMusicStream = false;
        }
        revertNotificationStreamVolume();
        if (AudioManager.AUDIOFOCUS_LOSS != mAudioFocus
                && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this)) {
            mAudioFocus = AudioManager.AUDIOFOCUS_LOSS;
        }
    }

    /**
     * mEnforceVolume and mIsMessageSilent are cleared even when there is nothing to restore.
     * Stream and interruption-filter writes need notification policy access. A saved volume of 0
     * outside vibrate mode is restored by muting rather than by setting 0.
     */
    private void revertNotificationStreamVolume() {
        mEnforceVolume = 0;
        mIsMessageSilent = false;
        if (!mIsRevertNotificationStreamNeeded) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            if (mRevertRingerMode != AudioManager.RINGER_MODE_VIBRATE && mRevertVolume == 0) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mRevertVolume, 0);
            }
        }
        Trace.extreme("Reverting notification stream volume to level %d", mRevertVolume);
        // When the ringer mode was changed, it is restored first, and then the volume is written
        // again with the saved interruption filter.
        if (mAudioManager.getRingerMode() != mRevertRingerMode) {
            Trace.extreme("Reverting ringer mode to the initial value (%d)", mRevertRingerMode);
            mAudioManager.setRingerMode(mRevertRingerMode);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                if (mRevertRingerMode != AudioManager.RINGER_MODE_VIBRATE && mRevertVolume == 0) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mRevertVolume, 0);
                }
                notificationManager.setInterruptionFilter(mInteruptionFilter);
            }
        }
        mIsRevertNotificationStreamNeeded = false;
    }


    /**
     * Turns on the warning color, copies the current message's blink pattern to the AlertIndicator
     * when one exists, and schedules the LED to turn off after 800 ms. Removing the pending
     * turn-off first restarts that timer instead of stacking a second one.
     */
    private void startWarningLedAndVibration() {
        if (0 != mWarningSoundLedColor) {
            mNotificationLed.turnOn(mWarningSoundLedColor);
            if (alertIndicator != null) {
                int[] pattern = LedConstants.getBlinkPeriodsMs(mIndicatedMessage);
                if (null != pattern) {
                    alertIndicator.setSingleColorLed(mWarningSoundLedColor, pattern[0], pattern[1]);
                }
            }
            mHandler.removeMessages(HANDLER_MESSAGE_TURN_OFF_WARNING_LED);
            mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TURN_OFF_WARNING_LED, 8*100);
        }
        // Vibration is a one-shot request: it is cleared here so a later LED flash does not
        // vibrate again unless asked.
        if (mActivateVibration) {
            onHandleStartWarningVibration();
            mActivateVibration = false;
        }
    }

    /**
     * Does nothing when no warning color is active. After turning the LEDs off, it restores the
     * steady message LED if a message's LED was lit before the warning.
     */
    private void stopWarningLed() {
        if (0 == mWarningSoundLedColor) {
            return;
        }
        mWarningSoundLedColor = 0;

        mNotificationLed.turnOff();
        if (alertIndicator != null) {
            alertIndicator.turnOffLed();
        }
        if (null != mIndicatedMessage && mIsLedIndicatingMessage) {
            onHandleSetLedSteadyOn(mIndicatedMessage);
        }
    }

    /**
     * Asks for transient exclusive focus on the notification stream. When it is not granted at
     * once, the sound start waits for onHandleAudioFocusChanged or the 500 ms timeout, whichever
     * arrives first.
     */
    private void requestAudioFocus() {

        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioFocus) {
            return; // Already have the audio focus.
        }

        Trace.extreme("Request audio focus");
        int audioFocusRequest = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioFocusRequest) {
            mAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Start a timeout in case the framework is not responding to the AudioFocus request
            mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT, WAIT_FOR_AUDIO_FOCUS_TIMEOUT_MS);
        }
    }

    /**
     * A reused player is stopped and reset, and its pending completion messages are removed by
     * matching the player object. The earlier indication's volume is also restored before the new
     * one saves its settings. If reuse throws, the reference is dropped and a new player is built.
     */
    private void createOrResetMediaPlayer() {
        if (null != mMediaPlayer) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    Trace.extreme("Stopping the media player to indicate another, more important sound.");
                    mMediaPlayer.stop();
                }
                onHandleStopLoopingVibration();
                mHandler.removeMessages(HANDLER_MESSAGE_MEDIA_PLAYER_COMPLETED, mMediaPlayer);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.reset();
                revertNotificationStreamVolume();
            } catch (IllegalStateException e) {
                Trace.extreme("Can't reuse the media player: %s", e.getMessage());
                mMediaPlayer = null;
            }
        }
        if (null == mMediaPlayer) {
            Trace.extreme("Instantiating a new media player");
            mMediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Saves the current stream volume, ringer mode and interruption filter for
     * revertNotificationStreamVolume. Callers run it just before changing the stream.
     */
    private void setRevertVolumeToCurrentVolume() {
        mRevertVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        mRevertRingerMode = mAudioManager.getRingerMode();
        final NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mInteruptionFilter = notificationManager.getCurrentInterruptionFilter();
        mIsRevertNotificationStreamNeeded = true;
    }

    /**
     * Checks if the notification stream volume should be adjusted to indicate the message,
     * and in that case prepares the revertVolumeToCurrent for later restore and calls the audioManager to adjust the volume.
     * Also mIsMessageSilent is set to true, when a silent indication is requested.
     * @param message The message that is about to be indicated.
     */
    void prepareNotificationVolume(UspPaging message) {
        if (null == message) {
            return; // Nothing to play
        }

        mEnforceVolume = getEnforcedVolume(message);

        // An enforced volume switches the ringer to normal and sets the stream, and both writes
        // need notification policy access.
        if (0 != mEnforceVolume) {
            setRevertVolumeToCurrentVolume();
            Trace.extreme("Enforcing notification stream volume to level %d (current level is %d)", mEnforceVolume, mRevertVolume);
            final NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mEnforceVolume, 0);
            }
        } else {
            // Without enforcement, the stream changes only when the indication volume differs. For
            // example, with the stream at 5 and an indication volume of 3, 5 is saved and 3 is
            // set. An indication volume of 0 sets the stream to 0 and leaves the ringer mode
            // alone.
            int indicationVolume = getIndicationVolume(message);
            if (VolumeConstants.INDICATION_VOLUME_SILENT == indicationVolume) {
                Trace.extreme("Indication volume for message (%d) is silent - no audio will be played", message.getUniqueId());
                mIsMessageSilent = true;
            } else if (indicationVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                setRevertVolumeToCurrentVolume();
                if (0 != indicationVolume) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, indicationVolume, 0);
                Trace.extreme("Set notification stream volume to level %d, to indicate message (%d)", indicationVolume, message.getUniqueId());
            }
        }
    }


    /**
     * During a call, the music stream is muted once. Otherwise audio focus is requested and the
     * solo flag is set, so revertNotificationStream turns solo off later.
     */
    private void setNotificationStreamSolo() {

        if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL || mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            if (!mHasMutedMusicStream) {
                // Music may be playing, which must be muted during audio indications.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                mHasMutedMusicStream = true;
            }
        } else {
            if (!mHasSoloedNotifications) {
                requestAudioFocus();
                mHasSoloedNotifications = true;
            }
        }
    }

    /**
     * Null is allowed, and close failures are only logged, so this can run in finally blocks.
     */
    void safeClose(AssetFileDescriptor afd) {

        if (null == afd) {
            return;
        }
        try {
            afd.close();
        } catch (IOException e) {
            Trace.extreme("Failed to close asset file: %s", e.getMessage());
        }
    }

    /**
     * Asks for the LED and then shares the sound-and-bar path, which decides vibration.
     */
    private void onHandleStartLedVibrationSoundAndBarIndication(UspPaging message, int notificationBarCount) {
        if (null == message) {
            return;
        }

        Trace.extreme("Activate LED and vibration for message id=%d", message.getUniqueId());
        mActivateLed = true;
        mActivateVibration = isVibrationAllowed() || isMessageBreakThrough(message);
        onHandleStartSoundAndBarIndication(message, notificationBarCount);
    }

    /**
     * Vibration is only requested along with an LED request, so a plain sound-and-bar request
     * neither lights the LED nor vibrates. Silent messages skip audio focus and get their LED,
     * vibration and bar entry at once.
     */
    private void onHandleStartSoundAndBarIndication(UspPaging message, int notificationBarCount) {
        if (null == message) {
            return;
        }

        mActivateVibration = mActivateLed && (isVibrationAllowed() || isMessageBreakThrough(message));
        mNotificationBarCount = notificationBarCount;
        if (isMessageSilent(message)) {
            onHandleActivateLedAndVibration(message);
            onHandleActivateNotificationBar(message);
        } else {
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioFocus) {
                // The message is stored before focus is requested, so the focus-change and timeout
                // handlers know which message to start.
                mIndicatedMessage = message;
                requestAudioFocus();
            }
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioFocus) {
                // A failed start restores the stream settings and focus it had already changed.
                if (!onHandleStartSoundAndBarAudioFocusRequested(message)) {
                    revertNotificationStream();
                }
            }
        }
    }

    /**
     * The sound source is the parameter URI first, or the built-in choice from
     * getIndicationResourceId if that URI is missing or fails to open. The finally block always
     * lights the LED, starts any vibration and shows the bar entry, even when the sound failed. A
     * false return tells the caller to restore the stream.
     */
    boolean onHandleStartSoundAndBarAudioFocusRequested(UspPaging message) {

        if (null == message) {
            return false;
        }
        Trace.extreme("Start sound indication for message id=%d", message.getUniqueId());
        boolean isSuccess = false;

        mShownInBar = false;
        createOrResetMediaPlayer();
        AssetFileDescriptor afd = null;

        Uri uri = mParameters.getMessageSoundUri(message);
        if (null != uri) {
            try {
                mMediaPlayer.setDataSource(mContext, uri);
            } catch (IOException e) {
                Trace.warning("Failed to open indication sound: %s", e.getMessage());
                uri = null; // fallback to the default sound indications
            }
        }

        try {
            Pair<Integer, Uri> resourceIdSource;
            if (null == uri) {
                resourceIdSource = getIndicationResourceId(mContext, message, resourcesDelegate);

                switch (resourceIdSource.first) {
                    case CUSTOM_SOUND_RESOURCE_ID:
                        mMediaPlayer.setDataSource(mContext, resourceIdSource.second);
                        break;
                    default:
                        afd = mContext.getResources().openRawResourceFd(resourceIdSource.first);
                        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        break;
                }
            }

            // The volume is prepared after the data source is set. For silent messages it sets
            // mIsMessageSilent, which chooses the branch below.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            prepareNotificationVolume(message);

            if (mIsMessageSilent) {
                Trace.extreme("No sound is playing. Will simulate media player completed in %d ms", SIMULATE_SILENT_SOUND_COMPLETED_TIME_MS);
                // A silent message is not prepared or started. Completion of the same player is
                // posted after 5000 ms, so the restore, pending-sound and auto-connect steps still
                // run.
                queueEventMediaPlayerCompleted(mMediaPlayer, SIMULATE_SILENT_SOUND_COMPLETED_TIME_MS);
            } else {
                mMediaPlayer.prepare();
                mMediaPlayer.setOnCompletionListener(this);
                setNotificationStreamSolo();
                // The bar entry is shown before playback only when the screen is interactive.
                // Otherwise the finally block shows it, and mShownInBar stays false, so completion
                // shows it once more.
                if(isInteractive(mContext)) {
                    onHandleActivateNotificationBar(message);
                    mShownInBar = true;
                }

                Trace.extreme("Starting the media player");
                mMediaPlayer.start();
                // Volume polling starts only when an enforced volume applies.
                if (0 != mEnforceVolume) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ENFORCE_VOLUME_TIMEOUT, ENFORCE_VOLUME_POLL_TIME_MS);
                }
                mIndicatedMessage = message;
            }
            isSuccess = true;
        } catch (IOException e) {
            Trace.error("Failed to open indication sound resource for message (id=%d): %s", message.getUniqueId(), e.getMessage());
        } catch (IllegalStateException e) {
            Trace.error("Failed to prepare the media player: %s", e.getMessage());
        } catch (Resources.NotFoundException e) {
            Trace.error("Missing default sound indication resource for message (id=%d): %s", message.getUniqueId(), e.getMessage());
        } finally {
            onHandleActivateLedAndVibration(message);
            if(!mShownInBar) {
                onHandleActivateNotificationBar(message);
            }
            safeClose(afd);
        }
        return isSuccess;
    }

    /**
     * Uses PowerManager.isInteractive, which reports whether the device is ready for user
     * interaction, usually meaning the screen is on.
     */
    public boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }
    /**
     * Plays the pending warning or alarm sound. A resource id takes precedence over a Uri, and
     * with neither it returns false without touching the player.
     */
    private boolean onHandlePlayIndicationSoundAudioFocusRequested() {

        boolean isSuccess = false;
        AssetFileDescriptor afd = null;

        try {
            if (0 != mIndicationSound.mResourceId) {
                Trace.extreme("Start play indication 0x%x", mIndicationSound.mResourceId);
                afd = mContext.getResources().openRawResourceFd(mIndicationSound.mResourceId);
            } else if (null != mIndicationSound.mUri) {
                Trace.extreme("Start play indication %s", mIndicationSound.mUri);
            } else {
                Trace.extreme("Audio focus requested, but no indication sound to play");
                return isSuccess;
            }

            // Must come before the break-through snapshot below, because resetting the player
            // restores the earlier volume and sets mEnforceVolume back to 0.
            createOrResetMediaPlayer();
            if (mIndicationSound.mBreakThrough) {
                // Break-through raises the stream to the 50% floor only when it is lower: a
                // maximum of 7 gives 4, so a current 2 becomes 4. There is no polling here, so the
                // volume is set only once.
                int minimumBreakThroughVolume = getPercentVolume(VolumeConstants.BREAK_THROUGH_MIN_VOLUME_PERCENT);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (currentVolume < minimumBreakThroughVolume) {
                    mEnforceVolume = minimumBreakThroughVolume;
                    setRevertVolumeToCurrentVolume();
                    Trace.extreme("Enforcing sound indication to volume level %d (current level is %d)", mEnforceVolume, mRevertVolume);
                }
            }
            if (null != afd) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                mMediaPlayer.setDataSource(mContext, mIndicationSound.mUri);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            if (0 != mEnforceVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mEnforceVolume, 0);
            }
            if (mAlarmNotification != null) {
                // Looping alarms repeat the sound until a stop or an idle alarm state arrives.
                mMediaPlayer.setLooping(mAlarmNotification.isLooping());
            }
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.start();
            isSuccess = true;
        } catch (IOException e) {
            Trace.error("Failed to open indication sound: %s", e.getMessage());
        } catch (Resources.NotFoundException e) {
            Trace.error("Missing sound indication resource 0x%x", mIndicationSound.mResourceId);
        } finally {
            // The pending sound is cleared whatever the outcome, so a failed sound is not retried
            // on the next completion.
            mIndicationSound.reset();
            if (mAlarmNotification != null) {
                // The alarm is shown in the bar even when its sound failed; only a successful play
                // keeps it as the active alarm.
                mNotificationBar.show(mAlarmNotification.getAlarmNotification());
                // Keep the alarm notification while its sound is playing
                if (!isSuccess) {
                    mAlarmNotification = null;
                }
            }
            safeClose(afd);
        }
        return isSuccess;
    }

    /**
     * An intensity of 2 stops the current indication and drops both requests. Otherwise the LED is
     * steady when the message has no blink pattern, or flashing with its pattern. Priority 4 adds
     * flashing mode 2 and a red second color.
     */
    private void onHandleActivateLedAndVibration(UspPaging message) {
        if (!mActivateLed && !mActivateVibration) {
            return;
        }
        if ( null == message) {
            return;
        } else if (message.hasIndication() && 2 == message.getIndication().getIntensity()) {

            if (null != mIndicatedMessage) {
                onHandleStopIndication(mIndicatedMessage.getUniqueId());
            }

            mActivateLed = false;
            mActivateVibration = false;
            return;

        }
        if (mActivateLed) {
            int ledColor = LedConstants.getIndicationLedColor(message);
            Trace.extreme("Activate LED indication (%d) for message id=%d", ledColor, message.getUniqueId());
            int myco3LedColour = LedConstants.getIndicationMyco3LedColor(message);
            if (isMyco3Device() || isMyco4Device()) {
                // A new AlertIndicator is created on every LED activation on matching models. On
                // other models the field keeps any earlier value, or null.
                alertIndicator = AlertIndicator.createInstance(mContext);
            }

            int[] pattern = LedConstants.getBlinkPeriodsMs(message);

            if (null == pattern) {
                mNotificationLed.turnOn(ledColor);
                if(alertIndicator != null){
                    // Same steady call as onHandleSetLedSteadyOn uses for the AlertIndicator.
                    alertIndicator.setSingleColorLed(myco3LedColour, 1, 0);
                }
            } else {
                int priorityLedColor = 0;
                int flashingMode = 0;
                if (DasPriority.getPriority(message) == 4) {
                    flashingMode = 2;
                    priorityLedColor=AscomLedColors.RED;
                }
                mNotificationLed.setFlashing(ledColor, flashingMode, pattern[0], pattern[1]);
                if(alertIndicator != null){
                    if (DasPriority.getPriority(message) == 4) {
                        alertIndicator.setMultiColorLed(myco3LedColour, priorityLedColor, pattern[0], pattern[1]);
                    }else {
                        alertIndicator.setSingleColorLed(myco3LedColour, pattern[0], pattern[1]);
                    }
                }
            }
            // mIsLedIndicatingMessage lets stopWarningLed restore this LED after a warning flash.
            mIndicatedMessage =  message;
            mIsLedIndicatingMessage = true;
            mActivateLed = false;
        }

        if (mActivateVibration) {
            onHandleStartVibration(message);
            // The vibrating message becomes the indicated one, so a later restart or stop can find
            // it.
            mIndicatedMessage = message;
            mActivateVibration = false;
        }
    }

    /**
     * A substring match, so any model name that contains the constant counts.
     */
    static boolean isMyco3Device() {
        return Build.MODEL.contains(MYCO_3);
    }

    static boolean isMyco4Device() {
        return Build.MODEL.contains(MYCO_4);
    }

    /**
     * Uses the stored count once and then resets it to 0, so later bar updates for the same
     * indication do not carry the count.
     */
    private void onHandleActivateNotificationBar(UspPaging message) {
        if (null == message) {
            return;
        }

        mNotificationBar.show(message.getUniqueId(), mNotificationBarCount);
        mNotificationBarCount = 0;
    }

    /**
     * Shows the entry with the given count directly and leaves mNotificationBarCount unchanged.
     */
    private void onHandleShowNotificationBar(UspPaging message, int notificationBarCount) {
        if (null == message) {
            return;
        }
        Trace.extreme("Show message in notification bar id=%d", message.getUniqueId());
        mNotificationBar.show(message.getUniqueId(), notificationBarCount);
    }

    private void onHandleDismissNotificationBar(long messageId) {
        mNotificationBar.dismiss(messageId);
    }

    /**
     * A null message gives a 300 ms one-shot buzz. Otherwise the pattern and loop index come from
     * the counterpart or beep-code tables, and a loop index of 0 or more records the vibration as
     * looping (-1). Otherwise the end time is the current time plus the pattern length, and it is
     * recorded whichever branch below ran.
     */
    void onHandleStartVibration(UspPaging message) {
        long[] pattern;
        long vibrationTimeMs = 0;
        int repeat = -1;
        if (null == message) {
            // Short vibration pattern to indicated notifications of suppressed alerts
            pattern = null;
            vibrationTimeMs = 300;
        } else if (message.hasCounterpart()) {
            pattern = VibrationConstants.TEXT_MESSAGE_PATTERN;
        } else {
            pattern = VibrationConstants.ALERT_PATTERN_CODE_2; // default vibration
            if(message.hasIndication()) {
                final int code = message.getIndication().getCode();
                // Codes beyond either table keep the default pattern or the no-repeat index of -1.
                if (code < VibrationConstants.PATTERN_FOR_BEEP_CODE.length) {
                    pattern = VibrationConstants.PATTERN_FOR_BEEP_CODE[code];
                }
                if (code < VibrationConstants.LOOP_INDEX_FOR_BEEP_CODE.length) {
                    repeat = VibrationConstants.LOOP_INDEX_FOR_BEEP_CODE[code];
                }
            }
        }
        // Vibrate when not in a call, or when the parameters allow vibration during a call.
        if ((mAudioManager.getMode() != AudioManager.MODE_IN_CALL && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) || mParameters.indicateWithVibrationWhenInCall(message)) {
            if (null == pattern) {
                mVibrator.vibrate(vibrationTimeMs);
            } else {
                vibrationTimeMs = VibrationConstants.getPatternTimeMs(pattern);
                mVibrator.vibrate(pattern, repeat);
            }
        } else if (AXESS4SD_FLAVOR.contentEquals(BuildConfig.FLAVOR)) {

            // VibrationEffect.createWaveform needs API 26; older devices get a 300 ms one-shot
            // buzz.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createWaveform(DEFAULT_VIBRATION_PATTERN,NO_REPEAT));
            } else {
                //deprecated in API 26
                mVibrator.vibrate(300);
            }

        }

        if (repeat >= 0) {
            Trace.extreme("Started looping vibration pattern");
            mVibrationEndTimeMs = -1;
        } else {
            Trace.extreme("Started vibration (pattern) of length %d ms.", vibrationTimeMs);
            mVibrationEndTimeMs = getTimeSinceBootMs() + vibrationTimeMs;
        }
    }

    /**
     * A looping alarm repeats its pattern from element 1. A one-shot pattern leaves
     * mVibrationEndTimeMs unchanged.
     */
    private void onHandleStartWarningVibration() {
        long[] pattern;
        int repeat = -1;
        if (null != mAlarmNotification) {
            if (mAlarmNotification.isLooping()) {
                pattern = VibrationConstants.ALARM_NOTIFICATION_LOOPING_PATTERN;
                repeat = 1; // Repeat the pattern from element[1]
            } else {
                pattern = VibrationConstants.ALARM_NOTIFICATION_PATTERN;
            }
        } else {
            pattern = VibrationConstants.WARNING_FLASH_PATTERN;
        }
        mVibrator.vibrate(pattern, repeat);

        if (repeat >= 0) {
            Trace.extreme("Started looping vibration pattern to indicate a warning");
            mVibrationEndTimeMs = -1;
        } else {
            Trace.extreme("Started vibration to indicate a warning");
        }
    }

    /**
     * Only stops the indicated message, compared by id. It stops the sound, the LEDs and any
     * vibration still running, drops the auto-connect setup and restores the stream. Clearing the
     * message first means the stopWarningLed call does not relight it.
     */
    private void onHandleStopIndication(long messageId) {

        if (null == mIndicatedMessage) {
            return;
        } else if (messageId != mIndicatedMessage.getUniqueId()) {
            return;
        }
        Trace.extreme("StopIndication of message with id=%d", messageId);
        if(isIndicatingSound()) {
            mMediaPlayer.stop();
        }

        if(alertIndicator != null){
            alertIndicator.turnOffLed();
        }
        mNotificationLed.turnOff();
        // Vibration is cancelled only when it loops or its end time is still ahead; a finished
        // buzz is left alone.
        if (-1 == mVibrationEndTimeMs || getTimeSinceBootMs() < mVibrationEndTimeMs) {
            mVibrationEndTimeMs = 0;
            mVibrator.cancel();
        }
        mIndicatedMessage = null;
        mIsLedIndicatingMessage = false;
        mAutoConnectCallSetup = null;
        revertNotificationStream();
        stopWarningLed();
    }

    /**
     * For the active player, it stops looping vibration, runs a matching auto-connect and then
     * plays any pending sound or restores the stream. A warning LED set during playback starts
     * when no turn-off is already pending. A completion from a replaced player only releases that
     * player.
     */
    private void onHandleMediaPlayerCompleted(MediaPlayer mediaPlayer) {

        Trace.extreme("Media player completed");
        if (!mShownInBar) {
            onHandleActivateNotificationBar(mIndicatedMessage);
            mShownInBar = true;
        }
        if (mediaPlayer == mMediaPlayer) {
            // Stops only looping vibration, so a one-shot pattern is allowed to finish.
            onHandleStopLoopingVibration();
            // Auto connect call setup triggered by media player completed?
            if (null != mAutoConnectCallSetup && null != mIndicatedMessage && mAutoConnectCallSetup.getUniqueId() == mIndicatedMessage.getUniqueId()) {
                onHandleExecuteAutoConnectCallSetup(mAutoConnectCallSetup);
            }
            // A warning or alarm that waited for this sound plays now; with nothing pending the
            // alarm is cleared and the stream restored.
            if (hasPendingIndicationSound()) {
                // Start a new indication
                if (!onHandlePlayIndicationSoundAudioFocusRequested()) {
                    revertNotificationStream();
                }
            } else {
                mAlarmNotification = null;
                revertNotificationStream();
            }
            if (0 != mWarningSoundLedColor && !mHandler.hasMessages(HANDLER_MESSAGE_TURN_OFF_WARNING_LED)) {
                startWarningLedAndVibration();
            }
        } else {
            // the given media player is no longer the active one
            mediaPlayer.release();
        }
    }

    /**
     * Every change is recorded. The sound starts only when this is the first answer after a
     * request, shown by the timeout still pending, and later changes such as a loss do not stop
     * playback.
     */
    private void onHandleAudioFocusChanged(int audioFocus) {
        Trace.extreme("Audio focus changed: %d", audioFocus);
        mAudioFocus = audioFocus;
        if (mHandler.hasMessages(HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT)) {
            mHandler.removeMessages(HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT);
            if (hasPendingIndicationSound()) {
                onHandlePlayIndicationSoundAudioFocusRequested();
            } else {
                onHandleStartSoundAndBarAudioFocusRequested(mIndicatedMessage);
            }
        }
    }

    /**
     * While the sound plays and a volume is enforced, the stream is set back to that level
     * whenever it differs and the check is scheduled again. Restoring the stream sets
     * mEnforceVolume to 0, which ends the polling.
     */
    private void onHandleEnforceVolumeTimeout() {

        if (!isIndicatingSound()) {
            return; // Sound is stopped, nothing more to do
        }

        if (0 != mEnforceVolume) {
            int currentNotificationVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (currentNotificationVolume != mEnforceVolume) {
                Trace.extreme("Enforce volume %d. Current notification stream volume=%d (max=%d)", mEnforceVolume, currentNotificationVolume, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
                final NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mEnforceVolume, 0);
                }
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ENFORCE_VOLUME_TIMEOUT, ENFORCE_VOLUME_POLL_TIME_MS);
        }
    }

    /**
     * Starts the pending sound, or the indicated message's sound, without focus, using the same
     * choice as onHandleAudioFocusChanged.
     */
    private void onHandleWaitForAudioFocusTimeout() {
        // Requested audio focus, but we didn't get any answer
        Trace.extreme("Timed out waiting for audio focus.");
        if (hasPendingIndicationSound()) {
            onHandlePlayIndicationSoundAudioFocusRequested();
        } else {
            onHandleStartSoundAndBarAudioFocusRequested(mIndicatedMessage);
        }
    }


    /**
     * An LED-only request: it reuses the activation path with mActivateLed set and does not touch
     * sound.
     */
    private void onHandleStartLedIndication(UspPaging message) {
        mActivateLed = true;
        onHandleActivateLedAndVibration(message);
    }

    /**
     * Intensity 2 messages never get a steady LED; the color comes from the same LedConstants
     * lookup as the activation path.
     */
    private void onHandleSetLedSteadyOn(UspPaging message) {
        if (null == message) {
            return;
        }
        if (message.hasIndication() && 2 == message.getIndication().getIntensity()) {
            return;
        }
        int ledColor = LedConstants.getIndicationLedColor(message);
        Trace.extreme("LED: Steady On (%d)", ledColor);
        mNotificationLed.turnOn(ledColor);
        int myco3LedColour = LedConstants.getIndicationMyco3LedColor(message);
        if(alertIndicator != null){
            alertIndicator.setSingleColorLed(myco3LedColour, 1, 0);
        }

        mIndicatedMessage = message;
        mIsLedIndicatingMessage = true;
    }

    private void onHandleSetLedPulsing() {
        Trace.extreme("LED: Pulsing");
        // Fixed arguments with the pulse periods; the AlertIndicator gets a white multi-color
        // pattern with the same periods.
        mNotificationLed.setFlashing(1, 0, LedConstants.PULSE_PERIODS_MS[0], LedConstants.PULSE_PERIODS_MS[1]);
        if(alertIndicator != null){
            alertIndicator.setMultiColorLed(AscomLedColors.WHITE, 0, LedConstants.PULSE_PERIODS_MS[0], LedConstants.PULSE_PERIODS_MS[1]);
        }
    }

    private void onHandleTurnOffLed() {

        // Read before any change, so a sound start still waiting for focus keeps the indicated
        // message.
        final boolean isFocusPending = mHandler.hasMessages(HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT);

        Trace.extreme("LED: off");
        mNotificationLed.turnOff();
        if(alertIndicator != null){
            alertIndicator.turnOffLed();
        }
        mIsLedIndicatingMessage = false;
        // Cancels any vibration, looping or not, and marks it stopped.
        mVibrator.cancel();
        mVibrationEndTimeMs = 0;

        // The message is forgotten only when no sound plays and no focus answer is awaited.
        if (null != mIndicatedMessage && !isIndicatingSound() && !isFocusPending && 0 == mVibrationEndTimeMs) {
            mIndicatedMessage = null;
        }
    }

    /**
     * If focus is not granted at once, nothing plays here and the warning LED waits. The sound
     * stays pending for the focus or timeout handler, and the completion handler then starts the
     * LED.
     */
    private void onHandlePlayIndicationSoundAndStartWarningLed() {
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioFocus) {
            requestAudioFocus();
        }
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioFocus) {
            if (!onHandlePlayIndicationSoundAudioFocusRequested()) {
                revertNotificationStream();
            }
            startWarningLedAndVibration();
        }
    }

    /**
     * For warning 3, bit 4 is clear, so the warning URI is asked for, and if there is none the
     * no_network resource is used. For warning 4 the low-battery URI is used, and if there is
     * none, 4 & 3 is 0, so only the log line results.
     */
    private void onHandlePlayWarningSound(int warning, boolean isBreakThrough, boolean bVibrate) {
        final  Uri uri ;
        if ((warning & 4) != 0) {
            // Low battery warning
            uri =  mParameters.getLowBatterySoundUri();
        } else {
            uri =mParameters.getWarningSoundUri(warning);
        }
        if (null != uri){
            mIndicationSound.mUri = uri;
            mIndicationSound.mBreakThrough = isBreakThrough;
        } else if ((warning & 3) != 0) {
            // Network failure warning
            mIndicationSound.mResourceId = R.raw.no_network;
            mIndicationSound.mBreakThrough = isBreakThrough;
        } else {
            Trace.info("No sound is set for warning %s", NotificationMgrIntents.Warning.toString(warning));
        }
        // A fixed color value for the warning LED, which is lit after the sound starts or after
        // the current sound completes.
        mWarningSoundLedColor = 6;
        if (bVibrate) {
            mActivateVibration = isVibrationAllowed() || mIndicationSound.mBreakThrough;
        }
        // A non-looping alarm is dropped so the warning sound does not pick up its looping flag or
        // bar entry.
        if (null != mAlarmNotification && !mAlarmNotification.isLooping()) {
            mAlarmNotification = null;
        }
        // A warning never interrupts a playing sound; it waits in mIndicationSound for the
        // completion handler.
        if (isIndicatingSound()) {
            Trace.extreme("Wait with %s indication until the current sound has completed", NotificationMgrIntents.Warning.toString(warning));
        } else {
            onHandlePlayIndicationSoundAndStartWarningLed();
        }
    }

    /**
     * A color of 0 is ignored. While a sound plays, the color is stored and lit by the completion
     * handler.
     */
    private void onHandleFlashWarningLed(int ledColor, boolean vibrate) {
        Trace.extreme("onHandleFlashWarningLed: %d", ledColor);
        if (ledColor == 0) {
            return;
        }
        mWarningSoundLedColor = ledColor;
        if (vibrate) {
            mActivateVibration = isVibrationAllowed();
        }
        if (!isIndicatingSound()) {
            startWarningLedAndVibration();
        }
    }

    private void onHandleTurnOffWarningLed() {
        stopWarningLed();
    }

    /**
     * Buzzes only when no vibration is active, meaning the end time is 0 or a finite time already
     * past. An end of 10300 with the time now 10500 buzzes, while a looping vibration (-1) blocks
     * it.
     */
    private void onHandleNotifySuppressedEvent() {
        Trace.extreme("Notify a suppressed event");
        if (0 == mVibrationEndTimeMs || (-1 != mVibrationEndTimeMs && getTimeSinceBootMs() > mVibrationEndTimeMs)) {
            onHandleStartVibration(null);
        }

    }

    /**
     * Does nothing unless a sound is playing, so LEDs and vibration for a silent indication keep
     * going.
     */
    private void onHandleStopSoundIndication() {
        Trace.extreme("Stop the sound indication");
        if (isIndicatingSound()) {
            mMediaPlayer.stop();
            onHandleStopLoopingVibration();
            revertNotificationStream();
            stopWarningLed();
        }
    }

    /**
     * One-shot vibrations are not cancelled; they end on their own.
     */
    private void onHandleStopLoopingVibration() {
        if (-1 == mVibrationEndTimeMs) {
            mVibrator.cancel();
            mVibrationEndTimeMs = 0;
        }
    }

    /**
     * An idle state for the active alarm's type cancels its sound or looping vibration. Without a
     * sound URI it flashes the LED, vibrates and shows the bar entry, keeping only looping alarms
     * for vibration restarts. With a URI the sound always breaks through, and unlike a warning it
     * replaces any playing sound at once.
     */
    private void onHandleIndicateAlarmState(AlarmNotificationData alarmNotification) {
        if (null == alarmNotification) {
            return; // Nothing to indicate
        }
        final AlarmNotification alarm = alarmNotification.getAlarmNotification();
        final Uri alarmSoundUri = mParameters.getAlarmStateSoundUri(alarm);
        Trace.extreme("Indicate alarm state change. %s Sound:%s", alarmNotification, null != alarmSoundUri ? alarmSoundUri.toString() : "None");

        if (null == alarmSoundUri && null != mAlarmNotification) {
            int alarmType = alarm.getAlarmType();
            // Alarm state 0 is idle
            if (mAlarmNotification.isTypeOf(alarmType) && 0 == alarm.getAlarmState()) {
                Trace.extreme("Alarm of type %s is idle. Cancel the previous indication.", alarmType);
                if (isIndicatingSound()) {
                    onHandleStopSoundIndication();
                } else {
                    onHandleStopLoopingVibration();
                }
                mAlarmNotification = null;
            }
        }
        if (alarmNotification.hasLedColor()) {
            mWarningSoundLedColor = alarmNotification.getLedColor();
        }
        mActivateVibration = alarmNotification.hasVibrate();

        if (null == alarmSoundUri) {
            if (alarmNotification.isLooping()) {
                mAlarmNotification = alarmNotification;
            }
            startWarningLedAndVibration();
            mNotificationBar.show(alarm);
        } else {
            mIndicationSound.mUri = alarmSoundUri;
            mIndicationSound.mBreakThrough = true;
            mAlarmNotification = alarmNotification;
            onHandlePlayIndicationSoundAndStartWarningLed();
        }
    }

    /**
     * Does nothing when nothing vibrates or a new vibration request is pending. A looping alarm
     * restarts its warning pattern; otherwise the message pattern restarts unless its end time has
     * passed.
     */
    private void onHandleRestartMessageVibration() {
        if (0 != mVibrationEndTimeMs && !mActivateVibration) {

            if (null != mAlarmNotification && mAlarmNotification.isLooping()
                    && -1 == mVibrationEndTimeMs) {
                Trace.extreme("onHandleRestartMessageVibration: looping alarm indication is active");
                onHandleStartWarningVibration();
                return;
            }
            if (null == mIndicatedMessage) {
                return; // No vibration to restart
            }

            Trace.extreme("onHandleRestartMessageVibration");
            if (-1 != mVibrationEndTimeMs && getTimeSinceBootMs() >= mVibrationEndTimeMs) {
                // Vibration has already completed
                Trace.extreme("Vibration indication has completed - no need to restart");
                mVibrationEndTimeMs = 0;
            } else {
                onHandleStartVibration(mIndicatedMessage);
            }
        }
    }

    /**
     * Only records the setup; execution comes from sound completion or the delayed execute
     * message.
     */
    private void onHandleSetAutoConnectCallSetup(UspCallSetup callSetup) {
        mAutoConnectCallSetup = callSetup;
    }

    /**
     * A stale or mismatched setup is ignored, compared by id. The delayed execute message is
     * removed because completion may have run first. A sound still playing for the same message is
     * stopped before connecting.
     */
    private void onHandleExecuteAutoConnectCallSetup(UspCallSetup callSetup) {
        if (null == callSetup || null == mAutoConnectCallSetup || callSetup.getUniqueId() != mAutoConnectCallSetup.getUniqueId()) {
            Trace.extreme("Ignored auto connect call setup that is no longer active.");
            return;
        }
        mHandler.removeMessages(HANDLER_MESSAGE_EXECUTE_AUTO_CONNECT_CALL_SETUP);
        long uniqueId = mAutoConnectCallSetup.getUniqueId();
        Trace.extreme("Auto connect call setup (id=%d)", uniqueId);
        if (null != mIndicatedMessage && uniqueId == mIndicatedMessage.getUniqueId()) {
            if (isIndicatingSound()) {
                onHandleStopSoundIndication();
            }
        }
        mCallSetupHandler.autoConnect(mAutoConnectCallSetup);
        if (callSetup.getAnswerMode() != 1) {
            queueActionDismissNotificationBar(callSetup.getUniqueId());
        }
        mAutoConnectCallSetup = null;
    }

    /**
     * Catches every exception so that one bad message cannot end the handler thread; a failed
     * message returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = false;
        try {
           isHandled= onHandleMessage(msg);
        } catch (Exception e){
            Trace.exception(e, "Uncaught exception in handler");
        }
        return isHandled;
    }

    /**
     * Each case casts msg.obj to the type its queue method stored. A mismatched object would throw
     * ClassCastException, which handleMessage catches.
     */
    private boolean onHandleMessage(Message msg) {
        boolean isHandled = true;
        switch (msg.what) {
            case HANDLER_MESSAGE_STOP_INDICATION:
                onHandleStopIndication((Long) msg.obj);
                break;
            case HANDLER_MESSAGE_START_LED_VIBRATION_SOUND_AND_BAR_INDICATION:
                onHandleStartLedVibrationSoundAndBarIndication((UspPaging) msg.obj, msg.arg1);
                break;
            case HANDLER_MESSAGE_START_SOUND_AND_BAR_INDICATION:
                onHandleStartSoundAndBarIndication((UspPaging) msg.obj, msg.arg1);
                break;
            case HANDLER_MESSAGE_DISMISS_NOTIFICATION_BAR:
                onHandleDismissNotificationBar((Long) msg.obj);
                break;
            case HANDLER_MESSAGE_SHOW_NOTIFICATION_BAR:
                onHandleShowNotificationBar((UspPaging) msg.obj, msg.arg1);
                break;
            case HANDLER_MESSAGE_AUDIO_FOCUS_CHANGED:
                onHandleAudioFocusChanged(msg.arg1);
                break;
            case HANDLER_MESSAGE_MEDIA_PLAYER_COMPLETED:
                onHandleMediaPlayerCompleted((MediaPlayer) msg.obj);
                break;
            case HANDLER_MESSAGE_ENFORCE_VOLUME_TIMEOUT:
                onHandleEnforceVolumeTimeout();
                break;
            case HANDLER_MESSAGE_WAIT_FOR_AUDIO_FOCUS_TIMEOUT:
                onHandleWaitForAudioFocusTimeout();
                break;
            case HANDLER_MESSAGE_START_LED_INDICATION:
                onHandleStartLedIndication((UspPaging) msg.obj);
                break;
            case HANDLER_MESSAGE_SET_LED_STEADY_ON:
                onHandleSetLedSteadyOn((UspPaging) msg.obj);
                break;
            case HANDLER_MESSAGE_SET_LED_PULSING:
                onHandleSetLedPulsing();
                break;
            case HANDLER_MESSAGE_TURN_OFF_LED:
                onHandleTurnOffLed();
                break;
            case HANDLER_MESSAGE_NOTIFY_SUPPRESSED_EVENT:
                onHandleNotifySuppressedEvent();
                break;
            case HANDLER_MESSAGE_PLAY_WARNING_SOUND:
                onHandlePlayWarningSound(msg.arg1, 0 != msg.arg2, (Boolean)msg.obj);
                break;
            case HANDLER_MESSAGE_FLASH_WARNING_LED:
                onHandleFlashWarningLed(msg.arg1, 0 != msg.arg2);
                break;
            case HANDLER_MESSAGE_TURN_OFF_WARNING_LED:
                onHandleTurnOffWarningLed();
                break;
            case HANDLER_MESSAGE_STOP_SOUND_INDICATION:
                onHandleStopSoundIndication();
                break;
            case HANDLER_MESSAGE_INDICATE_ALARM_STATE:
                onHandleIndicateAlarmState((AlarmNotificationData) msg.obj);
                break;
            case HANDLER_MESSAGE_RESTART_VIBRATION:
                onHandleRestartMessageVibration();
                break;
            case HANDLER_MESSAGE_SET_AUTO_CONNECT_CALL_SETUP:
                onHandleSetAutoConnectCallSetup((UspCallSetup) msg.obj);
                break;
            case HANDLER_MESSAGE_EXECUTE_AUTO_CONNECT_CALL_SETUP:
                onHandleExecuteAutoConnectCallSetup((UspCallSetup) msg.obj);
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    // Callback when the indicated sound has played to the end
    @Override
    public void onCompletion(MediaPlayer mp) {
        queueEventMediaPlayerCompleted(mp, 0);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_AUDIO_FOCUS_CHANGED, focusChange, 0).sendToTarget();
        }
    }

    /**
     * Without a thread the player is released at once. A delay is used only for the simulated
     * silent completion. An immediate completion also cancels the pending volume poll.
     */
    void queueEventMediaPlayerCompleted(MediaPlayer mediaPlayer, int delayMsec) {
        if (null == mHandler) {
            mediaPlayer.release();
            return;
        }
        Message msg = mHandler.obtainMessage(HANDLER_MESSAGE_MEDIA_PLAYER_COMPLETED, mediaPlayer);
        if (0 < delayMsec) {
            mHandler.sendMessageDelayed(msg, delayMsec);
        } else {
            mHandler.removeMessages(HANDLER_MESSAGE_ENFORCE_VOLUME_TIMEOUT);
            msg.sendToTarget();
        }
    }

    /**
     * Requests that would start an indication log an error when no thread is running; the other
     * queue methods drop requests silently.
     */
    void queueActionStartLedVibrationSoundAndBarIndication(UspPaging message, int notificationBarCount) {
        if (null == mHandler) {
            Trace.error("Indication: No handler Thread");
            return;
        }
        mHandler.obtainMessage(HANDLER_MESSAGE_START_LED_VIBRATION_SOUND_AND_BAR_INDICATION, notificationBarCount, 0, message).sendToTarget();
    }

    void queueActionStartSoundAndBarIndication(UspPaging message, int notificationBarCount) {
        if (null == mHandler) {
            Trace.error("Indication: No handler Thread");
            return;
        }
        mHandler.obtainMessage(HANDLER_MESSAGE_START_SOUND_AND_BAR_INDICATION, notificationBarCount, 0, message).sendToTarget();
    }

    void queueActionShowNotificationBar(UspPaging message, int notificationBarCount) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_SHOW_NOTIFICATION_BAR, notificationBarCount, 0, message).sendToTarget();
        }
    }

    void queueActionStartLedIndication(UspPaging message) {
        if (null == mHandler) {
            Trace.error("Led indication: No handler Thread");
            return;
        }
        mHandler.obtainMessage(HANDLER_MESSAGE_START_LED_INDICATION, message).sendToTarget();
    }

    void queueActionDismissNotificationBar(long messageId) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_DISMISS_NOTIFICATION_BAR, messageId).sendToTarget();
        }
    }

    void queueActionStopIndication(long messageId) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_STOP_INDICATION, messageId).sendToTarget();
        }
    }

    void queueActionSetLedSteadyOn(UspPaging message) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_SET_LED_STEADY_ON, message).sendToTarget();
        }
    }

    void queueActionSetLedPulsing() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_SET_LED_PULSING);
        }
    }

    void queueActionTurnOffLed() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_TURN_OFF_LED);
        }
    }

    private void queueActionPlayWarningSound(int warning, boolean breakThrough, boolean vibrate) {
        if (null == mHandler) return;

        // The warning goes in arg1, break-through as 1 or 0 in arg2, and vibrate as a boxed
        // Boolean in obj, which onHandleMessage unboxes.
        mHandler.obtainMessage(HANDLER_MESSAGE_PLAY_WARNING_SOUND, warning, breakThrough ? 1 : 0, vibrate).sendToTarget();  // Play warning sound
    }

    void queueActionPlayLostNetworkSound() {
        // Warning value 3 with vibration and no break-through falls back to the no_network
        // resource when no warning URI is set.
        queueActionPlayWarningSound(3, false, true);
    }

    void queueActionPlayLowBatterySound(boolean breakThrough, boolean vibrate) {
        queueActionPlayWarningSound(4, breakThrough, vibrate);
    }

    void queueActionIndicateWarning(int warning) {
        queueActionPlayWarningSound(warning, false, true);
    }

    void queueActionNotifySuppressedEvent() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_NOTIFY_SUPPRESSED_EVENT);
        }
    }

    void queueStopSoundIndication() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_STOP_SOUND_INDICATION);
        }
    }

    void queueActionFlashWarningLed(int ledColor, boolean vibrate) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_FLASH_WARNING_LED, ledColor, vibrate ? 1 : 0).sendToTarget();
        }
    }

    void queueActionIndicateAlarmState(AlarmNotificationData alarmNotification) {
        if (null != mHandler) {
            mHandler.obtainMessage(HANDLER_MESSAGE_INDICATE_ALARM_STATE, alarmNotification).sendToTarget();
        }
    }

    void queueActionRestartMessageVibration() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_RESTART_VIBRATION);
        }
    }

    /**
     * Only answer mode 1 is queued. The setup is stored at once, and an execute message is posted
     * 5000 ms later as a fallback. If the message's sound completes at 2000 ms, the completion
     * handler connects then and removes the fallback.
     */
    void queueActionAutoConnectCallSetup(UspCallSetup callSetup) {
        // Answer mode 1 is auto connect
        if (null == callSetup || 1 != callSetup.getAnswerMode() || null == mHandler) {
            return;
        }
        mHandler.obtainMessage(HANDLER_MESSAGE_SET_AUTO_CONNECT_CALL_SETUP, callSetup).sendToTarget();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_EXECUTE_AUTO_CONNECT_CALL_SETUP, callSetup),
                SIMULATE_SILENT_SOUND_COMPLETED_TIME_MS);
    }

    /**
     * Empty after reset(). Play attempts read it, and reset() runs after each one.
     */
    private static final class IndicationSound {
        int mResourceId; // Audio resource id for a simple sound indication
        Uri mUri;        // URI for a custom sound indication
        boolean mBreakThrough; // The indicated sound uses break through volume

        public void reset() {
            mResourceId = 0;
            mUri = null;
            mBreakThrough = false;
        }
    }

    /**
     * Replaces the player reference directly on the caller's thread, without posting to the
     * handler thread.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /**
     * Replaces the vibrator used by all later vibration calls; like setMediaPlayer it is not
     * posted to the handler thread.
     */
    public void setVibrator(Vibrator aMockVibrator) { mVibrator = aMockVibrator; }

}
