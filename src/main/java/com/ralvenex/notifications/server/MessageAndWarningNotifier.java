package com.ralvenex.notifications.server;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ralvenex.application.Trace;
import com.ralvenex.notificationmgr.NotificationMgrIntents.Warning;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.NotificationServerConfiguration;
import com.ralvenex.notifications.R;
import com.ralvenex.notifications.alarm.AlarmNotificationData;
import com.ralvenex.notifications.config.AlarmController;
import com.ralvenex.notifications.config.NotificationParameters;
import com.ralvenex.notifications.display.DisplayStatusReader;
import com.ralvenex.notifications.display.FrontDisplayHandler;
import com.ralvenex.notifications.display.NotificationDisplay;
import com.ralvenex.notifications.display.NotificationDisplayData;
import com.ralvenex.notifications.display.NotificationTraceDisplay;
import com.ralvenex.notifications.generic.GenericNotification;
import com.ralvenex.notifications.generic.GenericNotificationData;
import com.ralvenex.notifications.phone.CallSetupHandler;
import com.ralvenex.notifications.phone.PhoneStatusReader;
import com.ralvenex.notifications.vacuous.NotificationParametersDummy;
import com.ralvenex.phonecallmgr.PhoneCall;
import com.ralvenex.supervisorlibrary.SupervisorIntents;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllUnread;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decides what the notification server indicates. It keeps the unread incoming messages, has
 * IndicationHandler indicate each new one and its repetitions, shows the prioritized message on
 * the notification display during its time to prioritize (TTP), and indicates alarm states and
 * warnings. Every method runs on the handler thread of NotificationEventHandler.
 */
class MessageAndWarningNotifier {

	static final int ALERT_TIME_TO_PRIORITIZE_IN_MS = IndicationTimes.ALERT_TTP_MS;

	private static final String[] ALARM_ACTIONS = {
			NotificationAlarms.ACTION_TTP_TIMER_ALARM,
			NotificationAlarms.ACTION_REINDICATE_TIMER_ALARM,
			NotificationAlarms.ACTION_LOST_CONNECTION_TIMER_ALARM,
			NotificationAlarms.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM,
			NotificationAlarms.ACTION_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM };

	private final Context mContext;
	private final NotificationParameters mParameters;
	private final AlarmController mAlarmController;
	private final NotificationDisplay mNotificationDisplay;
	private final DisplayStatusReader mDisplayStatusReader;
	private final PhoneStatusReader mPhoneStatusReader;
	private final boolean mIsAlertListInitialized;
	private final IndicationHandler mIndicationHandler;

	/** The unread incoming messages by unique id, oldest first. */
	private final Map<Long, UspMessageData> mMessages = new LinkedHashMap<>();
	private final NotificationDisplayData mDisplayData = new NotificationDisplayData();
	/** The message shown while its TTP runs, started at mTtpStartMs. */
	private UspMessageData mPrioritizedMessage;
	private long mTtpStartMs;
	private AlarmNotificationData mAlarmNotification;
	private long mAlarmShownMs;
	private GenericNotificationData mGenericNotification;
	/** While muted, new unread messages are kept but not indicated. */
	private boolean mIsMuted;
	/** Warning bits, see NotificationMgrIntents.Warning. */
	private int mActiveWarnings;
	private int mMutedWarnings;
	private long mLostConnectionSinceMs;

	private MessageAndWarningNotifier(Context context, NotificationServerConfiguration configuration) {
		mContext = context;
		mParameters = configuration.hasParameters() ? configuration.getParameters() : new NotificationParametersDummy();
		mAlarmController = configuration.hasAlarmController() ? configuration.getAlarmController() : new NotificationAlarms(context);
		mNotificationDisplay = configuration.hasNotificationDisplay() ? configuration.getNotificationDisplay() : new NotificationTraceDisplay();
		mDisplayStatusReader = configuration.hasFrontDisplayStatusReader() ? configuration.getFrontDisplayStatusReader() : new FrontDisplayHandler(context);
		mPhoneStatusReader = configuration.getPhoneStatusReader();
		mIsAlertListInitialized = configuration.isAlertListInitialized();
		mIndicationHandler = IndicationHandler.createInstance(context, configuration);
	}

	static MessageAndWarningNotifier createInstance(Context context, NotificationServerConfiguration configuration) {
		return new MessageAndWarningNotifier(context, configuration);
	}

	IndicationHandler getIndicationHandler() {
		return mIndicationHandler;
	}

	/**
	 * Unless the configuration says the alert list is initialized, the messages already unread
	 * are taken over as indicated and shown, so only new ones are indicated.
	 */
	void start() {
		mIndicationHandler.start();
		if (mIsAlertListInitialized) {
			return;
		}
		Cursor cursor = null;
		try {
			UspPagingAccessor accessor = new UspPagingAccessor(mContext.getContentResolver());
			cursor = accessor.read(QueryAllUnread.getInstance());
			while (null != cursor && cursor.moveToNext()) {
				UspPaging message = accessor.createFromCursor(cursor);
				if (!message.isOutgoing()) {
					UspMessageData data = UspMessageData.createFrom(message, mParameters);
					data.updateTtp(data.getTtpLeft());
					mMessages.put(message.getUniqueId(), data);
				}
			}
		} catch (MessageAccessException e) {
			Trace.exception(e, "Failed to read the unread messages");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		updateNotificationDisplay();
	}

	void dispose() {
		for (String action : ALARM_ACTIONS) {
			mAlarmController.cancelAlarm(createAlarmIntent(action));
		}
		if (mDisplayStatusReader instanceof FrontDisplayHandler) {
			((FrontDisplayHandler) mDisplayStatusReader).dispose();
		}
		mIndicationHandler.dispose();
	}

	/**
	 * A new unread incoming message is indicated, an unread one already known is updated, and one
	 * that is read, outgoing or deleted stops being indicated.
	 */
	void onHandleMessageUpdated(long uniqueId) {
		UspPaging message = readMessage(uniqueId);
		UspMessageData data = mMessages.get(uniqueId);
		if (null == message || message.isOutgoing() || message.isRead()) {
			if (null != data) {
				removeMessage(data);
			}
		} else if (null != data) {
			data.updateFrom(message, mParameters);
		} else {
			data = UspMessageData.createFrom(message, mParameters);
			mMessages.put(uniqueId, data);
			if (mIsMuted) {
				Trace.verbose("Unread alerts are muted - message (id=%d) is not indicated", uniqueId);
				data.updateTtp(data.getTtpLeft());
			} else {
				indicate(data, message);
			}
		}
		updateNotificationDisplay();
	}

	void onHandleMessageDatabaseUpdate() {
		for (Long uniqueId : new ArrayList<>(mMessages.keySet())) {
			onHandleMessageUpdated(uniqueId);
		}
	}

	void onHandleDismissMessageNotification(long uniqueId) {
		UspMessageData data = mMessages.get(uniqueId);
		if (null != data) {
			data.markViewed();
		}
		mIndicationHandler.queueActionStopIndication(uniqueId);
		mIndicationHandler.queueActionDismissNotificationBar(uniqueId);
	}

	void muteUnreadAlerts(boolean mute) {
		mIsMuted = mute;
		if (mute) {
			for (UspMessageData data : mMessages.values()) {
				mIndicationHandler.queueActionStopIndication(data.getUniqueId());
			}
		}
	}

	void onHandleTtpTimerAlarm() {
		prioritize(null);
		UspMessageData next = null;
		for (UspMessageData data : mMessages.values()) {
			if (!data.isShown()) {
				next = data;
			}
		}
		prioritize(next);
		updateNotificationDisplay();
	}

	/** Repeats the sound and bar indication of each message whose reindication time is due. */
	void onHandleReindicateTimerAlarm() {
		long now = System.currentTimeMillis();
		for (UspMessageData data : mMessages.values()) {
			if (mIsMuted || !data.hasReindication() || data.getReindicationTimeMs() > now) {
				continue;
			}
			data.updateForReindication(readMessage(data.getUniqueId()));
			mIndicationHandler.queueActionStartSoundAndBarIndication(data.getMessageToBeIndicated(), getUnreadAlertCount());
			data.markIndicated();
			prioritize(data);
		}
		scheduleReindication();
		updateNotificationDisplay();
	}

	/** Ends an alarm state that has timed out, and an idle generic notification. */
	void onHandleNotificationDisplayIdleTimerAlarm() {
		long now = System.currentTimeMillis();
		if (null != mAlarmNotification) {
			mAlarmNotification.updateTtp((int) (now - mAlarmShownMs));
			mAlarmShownMs = now;
			if (mAlarmNotification.hasTimedOut()) {
				mAlarmNotification.reset();
				mIndicationHandler.queueActionIndicateAlarmState(mAlarmNotification);
				mAlarmNotification = null;
			} else if (mAlarmNotification.canTimeout()) {
				setAlarm(NotificationAlarms.ACTION_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM, now + mAlarmNotification.getTtpLeft());
			}
		}
		if (null != mGenericNotification && mGenericNotification.isIdle()) {
			mGenericNotification = null;
		}
		updateNotificationDisplay();
	}

	void onHandleIndicate(AlarmNotification alarmNotification) {
		mAlarmNotification = new AlarmNotificationData(alarmNotification);
		mAlarmShownMs = System.currentTimeMillis();
		mIndicationHandler.queueActionIndicateAlarmState(mAlarmNotification);
		if (mAlarmNotification.canTimeout()) {
			setAlarm(NotificationAlarms.ACTION_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM, mAlarmShownMs + mAlarmNotification.getTtpLeft());
		}
		updateNotificationDisplay();
	}

	/** Null removes the generic notification; an idle one is removed after the text TTP. */
	void onHandleShow(GenericNotification notification) {
		mGenericNotification = null;
		if (null != notification) {
			mGenericNotification = new GenericNotificationData();
			mGenericNotification.setFrom(notification);
			if (notification.isIdle()) {
				setAlarm(NotificationAlarms.ACTION_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM, System.currentTimeMillis() + IndicationTimes.TEXT_MESSAGE_TTP_MS);
			}
		}
		updateNotificationDisplay();
	}

	/** Updates the visual notifications: display texts and the bar of the latest message. */
	void onHandleAlertFormattingChanged() {
		UspPaging latest = null;
		for (UspMessageData data : mMessages.values()) {
			latest = readMessage(data.getUniqueId());
			data.updateFrom(latest, mParameters);
		}
		if (null != latest && !mIsMuted) {
			mIndicationHandler.queueActionShowNotificationBar(latest, getUnreadAlertCount());
		}
		updateNotificationDisplay();
	}

	/** The vibration stops when the screen goes off, so it is restarted then. */
	void onHandleInteractiveStateChanged() {
		if (!mDisplayStatusReader.isDisplayOn()) {
			mIndicationHandler.queueActionRestartMessageVibration();
		}
	}

	/** A key press silences the sound being played. */
	void onHandleKeyPress(int keyCode) {
		Trace.verbose("Key %d pressed - stop the sound indication", keyCode);
		mIndicationHandler.queueStopSoundIndication();
	}

	void onHandleIncomingCall(PhoneCall phoneCall) {
		mIndicationHandler.queueStopSoundIndication();
		if (phoneCall.hasCallerInfo()) {
			onHandleCallerInfoUpdate(phoneCall.getId(), phoneCall.getCallerInfo());
		}
	}

	void onHandleCallerInfoUpdate(int callId, String callerInfo) {
		mNotificationDisplay.show(callerInfo, null, R.drawable.phone_bw, 0);
	}

	/**
	 * When a call becomes active, a message sound that may not play during calls is stopped. When
	 * no call is left, the display shows the messages again.
	 */
	void onHandleCallStateChanged(int callId, int state) {
		UspMessageData latest = getLatestMessage();
		if (3 == state && (null == latest || !mParameters.indicateWithSoundWhenInCall(latest.getMessageToBeIndicated()))) {
			mIndicationHandler.queueStopSoundIndication();
		} else if (!mPhoneStatusReader.hasActiveCalls()) {
			updateNotificationDisplay();
		}
	}

	/** Newly active warnings are indicated, and lost connection and battery low again later. */
	void onHandleSetWarningActive(int warning, boolean active) {
		int changed = warning & (active ? ~mActiveWarnings : mActiveWarnings);
		if (0 == changed) {
			return;
		}
		if (!active) {
			mActiveWarnings &= ~changed;
			mMutedWarnings &= ~changed;
			return;
		}
		mActiveWarnings |= changed;
		mIndicationHandler.queueActionIndicateWarning(changed);
		if (0 != (changed & Warning.LOST_CONNECTION)) {
			mLostConnectionSinceMs = System.currentTimeMillis();
			setAlarm(NotificationAlarms.ACTION_LOST_CONNECTION_TIMER_ALARM, mLostConnectionSinceMs + IndicationTimes.LOST_CONNECTION_REINDICATE_TIME_MS);
		}
		if (0 != (changed & Warning.BATTERY_LOW)) {
			setAlarm(NotificationAlarms.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM, System.currentTimeMillis() + IndicationTimes.BATTERY_CRITICAL_LOW_REINDICATE_TIME_MS);
		}
	}

	void onHandleMuteWarningNotification(int warning) {
		mMutedWarnings |= warning & mActiveWarnings;
	}

	void onHandleIndicateLostConnection() {
		mIndicationHandler.queueActionPlayLostNetworkSound();
	}

	/** Repeated every minute for at most half an hour, until muted or cleared. */
	void onHandleReindicateLostConnection() {
		long now = System.currentTimeMillis();
		if (0 != (mActiveWarnings & ~mMutedWarnings & Warning.LOST_CONNECTION)
				&& now - mLostConnectionSinceMs < IndicationTimes.MAX_LOST_CONNECTION_INDICATION_TIME_MS) {
			mIndicationHandler.queueActionPlayLostNetworkSound();
			setAlarm(NotificationAlarms.ACTION_LOST_CONNECTION_TIMER_ALARM, now + IndicationTimes.LOST_CONNECTION_REINDICATE_TIME_MS);
		}
	}

	void onHandleReindicateBatteryCriticalLow() {
		if (0 != (mActiveWarnings & ~mMutedWarnings & Warning.BATTERY_LOW)) {
			mIndicationHandler.queueActionPlayLowBatterySound(false, true);
			setAlarm(NotificationAlarms.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM, System.currentTimeMillis() + IndicationTimes.BATTERY_CRITICAL_LOW_REINDICATE_TIME_MS);
		}
	}

	/** Maps the supervisor's service states to warnings; an unknown (0) state changes nothing. */
	void onHandleSystemStatusUpdate(Bundle bundle) {
		if (null == bundle) {
			return;
		}
		int uniteStatus = bundle.getInt(SupervisorIntents.SystemServices.UNITE);
		setWarningFromStatus(Warning.NO_UNITE, uniteStatus, SupervisorIntents.UniteStatus.DISCONNECTED);
		setWarningFromStatus(Warning.NO_USER_LOGIN, uniteStatus, SupervisorIntents.UniteStatus.LOGGED_OUT);
		setWarningFromStatus(Warning.NO_SIP, bundle.getInt(SupervisorIntents.SystemServices.SIP), SupervisorIntents.SipStatus.UNREGISTERED);
		setWarningFromStatus(Warning.BATTERY_LOW, bundle.getInt(SupervisorIntents.SystemStatus.BATTERY_LEVEL), SupervisorIntents.BatteryLevel.CRITICAL);
	}

	private void setWarningFromStatus(int warning, int status, int warningStatus) {
		if (0 != status) {
			onHandleSetWarningActive(warning, status == warningStatus);
		}
	}

	private void indicate(UspMessageData data, UspPaging message) {
		UspCallSetup callSetup = UspMessageData.uspMessageAsCallSetup(message);
		if (null != callSetup) {
			mIndicationHandler.queueActionAutoConnectCallSetup(callSetup);
			Intent timeout = new Intent(NotificationAlarms.ACTION_CALL_SETUP_INDICATION_TIMEOUT_ALARM).setPackage(mContext.getPackageName())
					.putExtra(NotificationAlarms.EXTRA_CALL_SETUP_ID, data.getUniqueId());
			mAlarmController.setAlarmExactRtc(System.currentTimeMillis() + CallSetupHandler.CALL_SETUP_MAX_INDICATION_TIME_MS,
					PendingIntent.getBroadcast(mContext, (int) data.getUniqueId(), timeout, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		mIndicationHandler.queueActionStartLedVibrationSoundAndBarIndication(message, getUnreadAlertCount());
		data.markIndicated();
		prioritize(data);
		scheduleReindication();
	}

	private void removeMessage(UspMessageData data) {
		mMessages.remove(data.getUniqueId());
		if (mPrioritizedMessage == data) {
			prioritize(null);
		}
		mIndicationHandler.queueActionStopIndication(data.getUniqueId());
		mIndicationHandler.queueActionDismissNotificationBar(data.getUniqueId());
		scheduleReindication();
	}

	/** Starts the TTP of a message (null ends it), with the front display on meanwhile. */
	private void prioritize(UspMessageData data) {
		long now = System.currentTimeMillis();
		if (null != mPrioritizedMessage) {
			mPrioritizedMessage.updateTtp((int) (now - mTtpStartMs));
		}
		mPrioritizedMessage = data;
		mTtpStartMs = now;
		if (null != data) {
			setAlarm(NotificationAlarms.ACTION_TTP_TIMER_ALARM, now + data.getTtpLeft());
		}
		mNotificationDisplay.setIntensity(null != data ? NotificationDisplay.DISPLAY_INTENSITY_NORMAL : NotificationDisplay.DISPLAY_INTENSITY_LOW);
		if (mDisplayStatusReader instanceof FrontDisplayHandler) {
			((FrontDisplayHandler) mDisplayStatusReader).setOnWithProximity(null != data && mParameters.activateFrontDisplayDuringMessageTtp());
		}
	}

	private void scheduleReindication() {
		long next = 0;
		for (UspMessageData data : mMessages.values()) {
			if (data.hasReindication() && (0 == next || data.getReindicationTimeMs() < next)) {
				next = data.getReindicationTimeMs();
			}
		}
		PendingIntent pending = createAlarmIntent(NotificationAlarms.ACTION_REINDICATE_TIMER_ALARM);
		if (0 == next) {
			mAlarmController.cancelAlarm(pending);
		} else {
			mAlarmController.setAlarmClockRtc(next, pending);
		}
	}

	/** Shows the generic notification, else an active alarm, else the prioritized or latest message. */
	private void updateNotificationDisplay() {
		UspMessageData message = null != mPrioritizedMessage ? mPrioritizedMessage : getLatestMessage();
		mDisplayData.clear();
		if (null != mGenericNotification) {
			mDisplayData.setFirstRow(mGenericNotification.getTitle()).setSecondRow(mGenericNotification.getText()).setIcon(mGenericNotification.getIcon());
		} else if (null != mAlarmNotification && 0 != mAlarmNotification.getAlarmNotification().getAlarmState()) {
			mDisplayData.setFirstRow(mAlarmNotification.getNotificationText()).setIconResourceId(mAlarmNotification.getIconRescId());
		} else if (null != message) {
			mDisplayData.setFirstRow(message.getNotificationText()).setSecondRow(message.getSecondRowText())
					.setIconResourceId(message.getIconRescId()).setCounter(mMessages.size());
		}
		if (mDisplayData.isEmpty()) {
			mNotificationDisplay.deactivate();
		} else {
			mNotificationDisplay.show(mDisplayData);
		}
	}

	private UspMessageData getLatestMessage() {
		UspMessageData latest = null;
		for (UspMessageData data : mMessages.values()) {
			latest = data;
		}
		return latest;
	}

	private int getUnreadAlertCount() {
		int count = 0;
		for (UspMessageData data : mMessages.values()) {
			if (!data.hasCounterpart()) {
				count++;
			}
		}
		return count;
	}

	private UspPaging readMessage(long uniqueId) {
		Cursor cursor = null;
		try {
			UspPagingAccessor accessor = new UspPagingAccessor(mContext.getContentResolver());
			cursor = accessor.read(new QueryOnePaging(uniqueId, 0));
			if (null != cursor && cursor.moveToFirst()) {
				return accessor.createFromCursor(cursor);
			}
		} catch (MessageAccessException e) {
			Trace.exception(e, "Failed to read message (id=%d)", uniqueId);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}

	private PendingIntent createAlarmIntent(String action) {
		Intent intent = new Intent(action).setPackage(mContext.getPackageName());
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void setAlarm(String action, long triggerTimeMs) {
		mAlarmController.setAlarmExactRtc(triggerTimeMs, createAlarmIntent(action));
	}
}
