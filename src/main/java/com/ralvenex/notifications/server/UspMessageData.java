package com.ralvenex.notifications.server;

import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.notifications.R;
import com.ralvenex.notifications.config.NotificationParameters;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/** This class handles the contents of one USP message. */
final class UspMessageData {

	/** The unique ID of the USP message. * */
	private long mUniqueId;

	/** The USP Priority of the USP message. */
	private int mPriority;

	/** The time when the USP message was received. * */
	private long mTimeStampMs;

	/**
	 * The resource id of the icon used in the notification for the USP message.
	 * *
	 */
	private int mIconRescId;

	/**
	 * The possible counterpart associated with the USP message. If no
	 * Counterpart is involved, this is null. *
	 */
	private String mCounterpart;

	/**
	 * The text used in the drawer to describe the USP message. *
	 */
	private String mNotificationText;

	/** The text in the second row of the drawer for the USP message. **/
	private String mSecondRowText;

	/** The subject of this USP message. * */
	private String mSubject;

	/** The body of this USP message. * */
	private String mBody;

	/**
	 * This is the USP message that belongs to this data class. This field will
	 * be non-null while the message should be indicated. It is set to null
	 * once a message with counterpart has been indicated.
	 */
	private UspPaging mMessageToBeIndicated;

	/** The number of times this alert has been indicated. **/
	private int mIndicationCount;

	/** The Time to Prioritize (in ms) left. **/
	private int mTtpLeftMs;

	/** True if the message has been viewed by the user. **/
	private boolean mIsViewed;

	/**
	 * The time at which the indicated {@link #mMessageToBeIndicated} is
	 * indicated again, or 0 if no reindication is pending.
	 **/
	private long mReindicateAtMs;

	/** Returns the unique id of this data. **/
	public long getUniqueId() {
		return mUniqueId;
	}

	/** Returns the {@link #mPriority}. **/
	public int getPriority() {
		return mPriority;
	}

	/**
	 * Returns true if the time to prioritize has run out.
	 * **/
	public boolean isShown() {
		// True once the time to prioritize has reached 0 or gone below it.
		return (0 >= mTtpLeftMs);
	}

	/** Subtracts elapsed time from ttp. **/
	public void updateTtp(int elapsedMs) {
		// Non-positive elapsed times are ignored, so ttp never grows here. A remainder below 250
		// ms is rounded to 0: with 5000 left and 4800 elapsed, 200 becomes 0 and isShown turns
		// true.
		if (0 >= elapsedMs) {
			return;
		}
		mTtpLeftMs -= elapsedMs;
		if (250 > mTtpLeftMs) {
			mTtpLeftMs = 0;
		}
	}

	public int getTtpLeft() {
		return mTtpLeftMs;
	}

	/**
	 * Returns true if this alert has no {@link #mMessageToBeIndicated}, or if
	 * the existing alert has indicated.
	 **/
	public boolean isIndicated() {
		if (null == mMessageToBeIndicated) {
			return true;
		}
		return mMessageToBeIndicated.isIndicated();
	}

	/** Returns the message that should be indicated, or null if there is none. */
	public UspPaging getMessageToBeIndicated() {
		return mMessageToBeIndicated;
	}

	public boolean hasReindication() {
		// 0 means no reindication is pending. checkForReindication resets it to 0 before
		// recomputing.
		return (0 < mReindicateAtMs);
	}

	/** Re-reads needed contents of the message into this data. **/
	public void updateForReindication(UspPaging message) {
		if (null == message) {
			return;
		}
		// A message with another unique id is ignored. A matching one replaces the held message
		// and restarts ttp: 5000 ms with a counterpart, otherwise the notifier's alert time.
		if (mUniqueId != message.getUniqueId()) {
			return;
		}
		mMessageToBeIndicated = message;
		updatePriorityRepetitionFrom(message.getIndication());
		if (message.hasCounterpart()) {
			mTtpLeftMs = 5000;
		} else {
			mTtpLeftMs = MessageAndWarningNotifier.ALERT_TIME_TO_PRIORITIZE_IN_MS;
		}
	}

	public long getReindicationTimeMs() {
		return mReindicateAtMs;
	}

	/**
	 * Returns contents of a new alert in an instance of this class. If param
	 * uspMessage is null, this will return null.
	 */
	public static UspMessageData createFrom(UspPaging uspMessage, NotificationParameters configuration) {
		// The unique id and the held message must be set before updateFrom, which rejects a
		// mismatched id and reads mMessageToBeIndicated for repetition.
		if (null != uspMessage) {
			UspMessageData data = new UspMessageData();

			data.mUniqueId = uspMessage.getUniqueId();
			data.mTimeStampMs = uspMessage.getTimeStamp();
			if (uspMessage.hasCounterpart()) {
				data.mCounterpart = uspMessage.getCounterpart();
				data.mTtpLeftMs = 5000;
			} else {
				data.mTtpLeftMs = MessageAndWarningNotifier.ALERT_TIME_TO_PRIORITIZE_IN_MS;
			}
			data.mMessageToBeIndicated = uspMessage;
			data.updateFrom(uspMessage, configuration);
			return data;
		}
		return null;
	}

	/**
	 * Call this whenever there is an update for the message to be presented to
	 * the user. Returns true if the update was performed correctly.
	 **/
	public boolean updateFrom(UspPaging uspMessage, NotificationParameters configuration) {
		// Only update if message not null and have same unique id
		if (null == uspMessage) {
			return false;
		}
		if (uspMessage.getUniqueId() != mUniqueId) {
			return false;
		}
		// Call setup display text takes precedence over the configured alert formatting.
		UspCallSetup callSetup = uspMessageAsCallSetup(uspMessage);
		mPriority = uspMessage.getPriority();
		mSubject = uspMessage.getSubject();
		mBody = uspMessage.getBody();

		if (null != callSetup) {
			updateNotificationText(callSetup);
		} else {
			updateNotificationText(configuration.getAlertFormatting());
		}

		// The icon is chosen in this order: counterpart, tag category, call setup mic mode, then
		// the generic alert icon.
		if (uspMessage.hasCounterpart()) {
			mIconRescId = R.drawable.system_newconv_type_bw;
		} else if (uspMessage.hasTag()) {
			mIconRescId = getResourceIdFromCategory(uspMessage.getCategoryFromTag());
		} else if (null != callSetup) {
			mIconRescId = getResourceIdFrom(callSetup);
		} else {
			mIconRescId = R.drawable.system_alert_icon_bw;
		}
		// Every accepted update marks the message as not viewed again.
		mIsViewed = false;

		// Returns false only if setting repetition fails, and by then the other fields are already
		// updated.
		return updatePriorityRepetitionFrom(uspMessage.getIndication());
	}

	/** Set repetition if needed **/
	private boolean updatePriorityRepetitionFrom(UspIndication indication) {
		// Read messages are left alone. mPriority is the latest received priority, while
		// mMessageToBeIndicated.getPriority() is that of the held message, which can be older in
		// updateFrom.
		if (null != mMessageToBeIndicated) {
			if (!mMessageToBeIndicated.isRead()) {
				int mIntervalSeconds = 0;
				int mMaxRepetitions = 0;
				if (1 == mPriority) {
					if (!mMessageToBeIndicated.createIndication().hasRepetition()) {
						Trace.verbose("Use indication repetition for message with alarm priority (id=%d)", mUniqueId);
						// Default for priority 1 without repetition: every 10 s, up to 30
						// repetitions.
						mIntervalSeconds = 10;
						mMaxRepetitions = 30;
					}
				} else if (1 == mMessageToBeIndicated.getPriority()) {
					if (null != indication && indication.hasRepetition()) {
						// Accept any update to repetition values coming with updated priority
						mIntervalSeconds = indication.getIntervalTime();
						mMaxRepetitions = indication.getNumberOfRepetitions();
					} else {
						// Clear the repetition in repeating alert if new version of message has no
						// repetition
						mMessageToBeIndicated.createIndication().clearRepetition();
					}
				}
				// With 0 repetitions nothing is written, so any existing repetition on the held
				// message stays.
				if (0 != mMaxRepetitions) {
					try {
						mMessageToBeIndicated.createIndication().setRepetition(mIntervalSeconds, mMaxRepetitions);
					} catch (UniteFormatException e) {
						Trace.warning("Failed to set repetition: %s", e.getMessage());
						return false;
					}
				}
			}
		}
		return true;
	}

	public void updateNotificationText(int configuration) {
		mSecondRowText = null;
		// 1 gives the body only. 2 gives "subject - body", with the separator only when both are
		// non-empty, for example "Fire - Room 12". 3 gives the subject, with the body on the
		// second row. Any other value gives the subject if non-empty, else the body.
		switch (configuration) {
		case 1:
			mNotificationText = mBody;
			break;
		case 2:
			StringBuilder sb = new StringBuilder();
			String endtKey = "";
			if (!TextUtils.isEmpty(mSubject)) {
				sb.append(mSubject);
				endtKey = " - ";
			}
			if (!TextUtils.isEmpty(mBody)) {
				sb.append(endtKey);
				sb.append(mBody);
			}
			mNotificationText = sb.toString();
			break;
		case 3:
			mNotificationText = mSubject;
			mSecondRowText = mBody;
			break;
		default:
			if (!TextUtils.isEmpty(mSubject)) {
				// Default is subject if it exists.
				mNotificationText = mSubject;
				break;
			}
			mNotificationText = mBody;
			break;
		}
		// The notification text is never left null.
		if (null == mNotificationText) {
			mNotificationText = "";
		}
	}

	/** Updates message from call setup **/
	private void updateNotificationText(UspCallSetup callSetup) {
		if (null != callSetup && callSetup.hasDisplayText()) {
			mNotificationText = callSetup.getDisplayText();
		} else {
			mNotificationText = "";
		}
	}

	/** Set indication counter, reminders and reindication time. **/
	public void markIndicated() {
		if (null == mMessageToBeIndicated) {
			return;
		}
		// A counterpart message is dropped after its first indication, so isIndicated returns true
		// and no reindication is scheduled.
		if (mMessageToBeIndicated.hasCounterpart()) {
			// Do not count indications for in-coming messages with counterpart
			mMessageToBeIndicated = null;
		} else {
			// The count is incremented before checkForReindication compares it with the
			// repetitions. With 3 repetitions, reindication follows indications 1 to 3 and stops
			// after the 4th.
			mIndicationCount++;
			mMessageToBeIndicated.setIsIndicated(true);
			checkForReindication();
		}
	}

	public void markRead() {
		// Without a held message, the message is not marked viewed either.
		if (null == mMessageToBeIndicated) {
			return;
		}
		mMessageToBeIndicated.setIsRead(true);
		mIsViewed = true;
	}

	public void markViewed() {
		mIsViewed = true;
	}

	public boolean isViewed() {
		return mIsViewed;
	}

	public boolean isOlderThan(UspMessageData otherAlertData) {
		return (mTimeStampMs < otherAlertData.mTimeStampMs);
	}

	public long getTimeSinceReceivedMs() {
		return System.currentTimeMillis() - mTimeStampMs;
	}

	public long getTimeStamp() {
		return mTimeStampMs;
	}

	public int getIconRescId() {
		return mIconRescId;
	}

	public boolean hasCounterpart() {
		return null != mCounterpart;
	}

	public String getCounterpart() {
		return mCounterpart;
	}

	public String getNotificationText() {
		return mNotificationText;
	}

	public String getSecondRowText() {
		return mSecondRowText;
	}

	/** Sets & returns true if these alert data needs to be re-indicated **/
	public boolean checkForReindication() {
		boolean needsReindication = false;
		int repetTime = 0;
		// Reset first, so a call that finds nothing cancels any pending reindication.
		mReindicateAtMs = 0;

		// Verify if message is indicated and and active to read
		if (null != mMessageToBeIndicated && mMessageToBeIndicated.isIndicated()) {

			if (!mMessageToBeIndicated.isRead() && mMessageToBeIndicated.hasIndication()) {
				UspIndication indication = mMessageToBeIndicated.getIndication();
				if (indication.hasRepetition()) {
					int reps = indication.getNumberOfRepetitions();
					if (mIndicationCount <= reps) {
						repetTime = indication.getIntervalTime();
						Trace.verbose("Alert (id=%d) has %d repetitions left. Reindicate within %d seconds.",
								mUniqueId, (reps + 1 - mIndicationCount), repetTime);

					} else {
						Trace.verbose("Max number of indication repetitions (%d) reached for alert with id=%d", reps,
								mUniqueId);
					}
				}
			}
			// An Im reminder overrides the repetition interval. Read: session minutes times 60, so
			// 5 min gives 300 s. Unread: the attention seconds. The cast relies on the class name
			// prefix.
			if (mMessageToBeIndicated.getMessageClassName().startsWith("paging+Im")) {
				UspIm im = (UspIm) mMessageToBeIndicated;
				if (im.isRead()) {
					if (im.hasReminderSession()) {
						int remMin = im.getReminderSessionMinutes();
						Trace.verbose("Session reminder active for Im with id=%d. Reindicate within %d minutes.",
								mUniqueId, remMin);
						repetTime = remMin * 60;
					}
				} else {
					if (im.hasReminderAttention()) {
						repetTime = im.getReminderAttentionSeconds();
						Trace.verbose("Reminder active for Im with id=%d. Reindicate for attention within %d seconds.",
								mUniqueId, repetTime);
					}
				}
			}
			if (0 != repetTime) {
				// The long cast keeps 1000 * repetTime from overflowing int. 300 s gives now +
				// 300000 ms.
				mReindicateAtMs = System.currentTimeMillis() + 1000 * ((long) repetTime);
			}
			needsReindication = (0 != mReindicateAtMs);
		}
		return needsReindication;
	}

	/** Clears the indication repetition and rechecks the reindication time. **/
	public void clearRepetition() {
		if (null != mMessageToBeIndicated) {
			if (mMessageToBeIndicated.hasIndication()) {
				UspIndication indication = mMessageToBeIndicated.getIndication();
				if (indication.hasRepetition()) {
					indication.clearRepetition();
					// Recomputed after clearing, so an Im reminder may still schedule a
					// reindication.
					checkForReindication();
				}
			}
		}
	}

	/** Translate categoryFromTag code to icon resource **/
	static int getResourceIdFromCategory(int categoryFromTag) {
		// Unknown categories get the generic alert icon. 119 shares the icon of 19.
		switch (categoryFromTag) {
		default:
			return R.drawable.system_alert_icon_bw;
		case 1:
			return R.drawable.montoring_type_bw;
		case 2:
			return R.drawable.fire_type_bw;
		case 3:
			return R.drawable.lab_type_bw;
		case 4:
			return R.drawable.x_ray_type_bw;
		case 5:
			return R.drawable.personal_type_bw;
		case 6:
			return R.drawable.nursecall_type_bw;
		case 7:
			return R.drawable.assistancecall_type_bw;
		case 8:
			return R.drawable.lavatorycall_type_bw;
		case 9:
			return R.drawable.emergencycall_type_bw;
		case 10:
			return R.drawable.servicecall_type_bw;
		case 11:
			return R.drawable.medicalcall_type_bw;
		case 12:
			return R.drawable.technical_type_bw;
		case 13:
			return R.drawable.category_a_type_bw;
		case 14:
			return R.drawable.category_b_type_bw;
		case 15:
			return R.drawable.category_c_type_bw;
		case 16:
			return R.drawable.category_d_type_bw;
		case 17:
			return R.drawable.category_e_type_bw;
		case 18:
			return R.drawable.code_type_a_bw;
		case 19:
			return R.drawable.code_type_b_bw;
		case 20:
			return R.drawable.task_bw;
		case 21:
			return R.drawable.fail_bw;
		case 22:
			return R.drawable.blood_filter_bw;
		case 23:
			return R.drawable.blood_gas_bw;
		case 24:
			return R.drawable.anesthesia_bw;
		case 25:
			return R.drawable.incubator_bw;
		case 26:
			return R.drawable.infusion_pump_bw;
		case 27:
			return R.drawable.ventilator_bw;
		case 28:
			return R.drawable.heart_lung_bw;
		case 29:
			return R.drawable.bed_alerts_bw;
		case 30:
			return R.drawable.scale_bw;
		case 31:
			return R.drawable.syringe_bw;
		case 32:
			return R.drawable.volumetric_pump_bw;
		case 33:
			return R.drawable.enteral_pump_bw;
		case 34:
			return R.drawable.balloon_pump_bw;
		case 35:
			return R.drawable.thermo_regulation_bw;
		case 36:
			return R.drawable.cdss_bw;
		case 37:
			return R.drawable.push_button_1_bw;
		case 38:
			return R.drawable.push_button_2_bw;
		case 39:
			return R.drawable.rtls_bw;
		case 40:
			return R.drawable.zone_bw;
		case 41:
			return R.drawable.temperature_bw;
		case 42:
			return R.drawable.workflow_bw;
		case 43:
			return R.drawable.workflow_1_bw;
		case 44:
			return R.drawable.workflow_2_bw;
		case 45:
			return R.drawable.workflow_3_bw;
		case 46:
			return R.drawable.workflow_4_bw;
		case 47:
			return R.drawable.workflow_5_bw;
		case 119:
			// Map code type_b
			return R.drawable.code_type_b_bw;
		}
	}

	/**
	 * Returns a call setup resource id respecting if walkie or normal The
	 * message must be a callSetup to use this
	 **/
	static int getResourceIdFrom(UspCallSetup callSetup) {
		// Mic mode 0 gives the walkie icon, and any other mode gives the phone icon.
		if (0 == callSetup.getMicMode()) {
			return R.drawable.walkietalkie_bw;
		}
		return R.drawable.phone_bw;
	}

	/**
	 * Returns the given UspMessage as UspCallSetup or null if of
	 * wrong type
	 **/
	static UspCallSetup uspMessageAsCallSetup(UspMessage uspMessage) {
		if (null == uspMessage) {
			return null;
		}
		// Only an exact class name match is cast, and other types return null.
		if ("callSetup".equals(uspMessage.getMessageClassName())) {
			return (UspCallSetup) uspMessage;
		}
		// Wrong type
		return null;
	}
}
