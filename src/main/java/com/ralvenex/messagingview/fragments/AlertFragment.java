/*
 * Shows one paging message, whose data comes in through the fragment arguments. onCreateView reads
 * those arguments and passes the paging to setUspPagingData. That method fills in the shared parts
 * of the message, hands off to one of four setup methods chosen by the paging's runtime type, and
 * then draws the state badge. User actions go to listener interfaces that the host context
 * implements; onAttach captures them and onDetach clears them. A long press opens a menu; its
 * delete entry goes through a confirmation dialog before the host is asked to delete. updatePaging
 * redraws when the host supplies a newer copy with the same unique id.
 */
package com.ralvenex.messagingview.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.messagingview.interfaces.ImageDownloadDependencyProvider;
import com.ralvenex.messagingview.interfaces.OnAlertFragmentActionListener;
import com.ralvenex.messagingview.interfaces.OnConfirmationListener;
import com.ralvenex.messagingview.interfaces.OnMarkPagingsAsReadListener;
import com.ralvenex.messagingview.interfaces.OnMenuItemActionListener;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.OnLongClickListenerForShowDialog;
import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.views.AlertImageView;
import com.ralvenex.messagingview.views.CallSetupView;
import com.ralvenex.messagingview.views.ImOptionsToButtonIndexMapper;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.messagingviewlib.databinding.FragmentAlertBinding;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.CommonIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to show individual alert.
 */

public class AlertFragment extends MedicViewFragment implements ConfirmationDialogFragment.OnConfirmationDialogFragmentListener, View.OnClickListener, DialogConfig.OnDialogListener {

	public static final String TAG_ALERT_FRAGMENT = "com.ralvenex.messagingview.fragments.AlertFragment";
	/**
	 * Argument key for the hide-patient-data flag; newInstance writes it and onCreateView reads it
	 * back.
	 */
	public static final String EXTRA_HIDE_PATIENT_DATA = "hide_patient_data";
	private static final String KEY_BUNDLE_USP_PAGING = "key_bundle_usp_paging";
	private static final String KEY_BUNDLE_ONGOING_CALL_SETUP_ID = "key_bundle_ongoing_call_setup_id";
	private static final String KEY_BUNDLE_IS_CHAT_DISABLED = "key_bundle_is_chat_disabled";
	private static final String KEY_IS_SERVER_TEST_ENVIRONMENT = "key_is_server_test_environment";
	private static final String KEY_HIDE_VIEWS = "key_hide_views";
	/**
	 * Passed by the shorter factory, so the ongoing-call comparison in setupUspCallSetupType only
	 * matches a call setup whose unique id is 0.
	 */
	private static final long CALL_SETUP_ID_NOT_SET = 0;
	/**
	 * Converted to pixels in onCreateView to give the fixed height of every preview image.
	 */
	private static final int DEFAULT_IMAGE_PREVIEW_HEIGHT_DP = 180;

	private UspPaging mUspPaging;
	/**
	 * Unique id of the call setup in progress; setupUspCallSetupType compares it with the shown
	 * call setup to tell the call view whether this is the active call.
	 */
	private long mOngoingCallSetupId;
	/**
	 * When false, the long-press menu also offers the forward entry (id 5).
	 */
	private boolean isChatDisabled;
	/**
	 * When true, the close button is hidden and onViewCreated runs the screenshot, close and
	 * broadcast sequence.
	 */
	private boolean hideViews = false;
	/**
	 * When true, the body keeps its {PatientData} placeholder instead of having it replaced by the
	 * patient data.
	 */
	private boolean hidePatientData = false;
	private boolean isServerTestEnvironmentValue = false;
	private TimeFormatter mTimeFormatter;
	private OnAlertFragmentActionListener mOnAlertFragmentActionListener;
	private OnOptionListener mOnOptionListener;
	private OnMenuItemActionListener mOnMenuItemActionListener;
	private OnConfirmationListener mOnConfirmationListener;
	private OnMarkPagingsAsReadListener mOnMarkPagingsAsReadListener;
	private ImageDownloadDependencyProvider mImageDownloadDependencyProvider;
	private CallSetupView.OnCallSetupButtonClickListener mOnCallSetupButtonClickListener;
	private TextView mAcceptRejectStatusTextView;
	/**
	 * One LayoutParams object, built once in onCreateView, is given to every AlertImageView added
	 * to the container.
	 */
	private LinearLayout.LayoutParams mImageParams;
	/**
	 * Holds the paging chosen for deletion while the confirmation dialog is open; onPositive
	 * consumes it and a later delete choice overwrites it.
	 */
	private UspPaging mPendingUspPagingToDelete;
	private FragmentAlertBinding binding;

	/**
	 * Delay before capturing the screenshot.
	 */
	private final int SCREENSHOT_DELAY = 200;

	/**
	 * Extra touch area around the close button.
	 */
	private final int TOUCH_TARGET_SIZE = 64;

	/**
	 * Creates a new AlertFragment.
	 *
	 * @param uspPaging               Usp paging to be shown.
	 * @param callSetupId             Id of the call setup,which is currently in
	 *                                progress.
	 * @param isServerTestEnvironment True if it is test Environment.
	 * @param hideViews               True if views should be hidden
	 * @return A new instance of AlertFragment
	 */
	public static AlertFragment newInstance(UspPaging uspPaging, long callSetupId,
			boolean isServerTestEnvironment, boolean hideViews, boolean hidePatientData) {
		// Values go into the arguments bundle, not fields, so the framework can restore them when
		// it recreates the fragment; onCreateView reads them back.
		AlertFragment fragment = new AlertFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_BUNDLE_USP_PAGING, uspPaging);
		args.putLong(KEY_BUNDLE_ONGOING_CALL_SETUP_ID, callSetupId);
		// This is stored as true no matter what the caller wants, so fragments made by either
		// factory read chat as disabled.
		args.putBoolean(KEY_BUNDLE_IS_CHAT_DISABLED, true);
		args.putBoolean(KEY_IS_SERVER_TEST_ENVIRONMENT, isServerTestEnvironment);
		args.putBoolean(KEY_HIDE_VIEWS, hideViews);
		args.putBoolean(EXTRA_HIDE_PATIENT_DATA, hidePatientData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new AlertFragment.
	 *
	 * @param uspPaging               Usp paging to be shown.
	 * @param isServerTestEnvironment If the app is running on test server.
	 * @param hideViews               True if views should be hidden
	 * @return A new instance of AlertFragment
	 */
	public static AlertFragment newInstance(UspPaging uspPaging,
			boolean isServerTestEnvironment, boolean hideViews, boolean hidePatientData) {
		// Delegates with CALL_SETUP_ID_NOT_SET, for callers that have no call in progress.
		return newInstance(uspPaging, CALL_SETUP_ID_NOT_SET, isServerTestEnvironment, hideViews, hidePatientData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because setUspPagingData, which formats time stamps, only runs from
		// onCreateView or later.
		mTimeFormatter = new TimeFormatter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		binding = FragmentAlertBinding.inflate(inflater, container, false);

		// The hit rect is only correct after layout, so the touch delegate is set up in a posted
		// runnable rather than right away.
		View parent = (View) binding.closeImageView.getParent();
		parent.post(() -> {
			Rect delegateArea = new Rect();
			binding.closeImageView.getHitRect(delegateArea);
			// Grows the close button's touch area by 64 pixels on each side; a 48 by 48 hit rect
			// becomes 176 by 176, and taps in it go to the button.
			delegateArea.top -= TOUCH_TARGET_SIZE;
			delegateArea.bottom += TOUCH_TARGET_SIZE;
			delegateArea.left -= TOUCH_TARGET_SIZE;
			delegateArea.right += TOUCH_TARGET_SIZE;
			parent.setTouchDelegate(new TouchDelegate(delegateArea, binding.closeImageView));
		});

		// The close button only notifies the host; the host removes the fragment.
		binding.closeImageView.setOnClickListener(view -> handleCloseButtonClick());

		final float scale = getResources().getDisplayMetrics().density;
		// Rounds dp to pixels to the nearest whole pixel; at density 2.625, 180 dp gives 472.5 +
		// 0.5, which truncates to 473 pixels.
		int pixels = (int) (DEFAULT_IMAGE_PREVIEW_HEIGHT_DP * scale + 0.5f);
		mImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixels, 0f);

		// The status text sits inside the time stamp layout, so it is found there rather than on
		// the binding root.
		mAcceptRejectStatusTextView = binding.timeStampAndStatusLayout.findViewById(R.id.status);

		// With no arguments, mUspPaging stays null and the view is returned with no data, no share
		// action and no long-press menu.
		if (getArguments() != null) {
			mUspPaging = getArguments().getParcelable(KEY_BUNDLE_USP_PAGING);
			mOngoingCallSetupId = getArguments().getLong(KEY_BUNDLE_ONGOING_CALL_SETUP_ID);
			isChatDisabled = getArguments().getBoolean(KEY_BUNDLE_IS_CHAT_DISABLED);
			isServerTestEnvironmentValue = getArguments().getBoolean(KEY_IS_SERVER_TEST_ENVIRONMENT);
			hideViews = getArguments().getBoolean(KEY_HIDE_VIEWS);
			hidePatientData = getArguments().getBoolean(EXTRA_HIDE_PATIENT_DATA);
		}

		if (hideViews) {
			binding.closeImageView.setVisibility(View.INVISIBLE);
		}

		if (mUspPaging != null) {
			final UspPaging uspPaging = mUspPaging;
			// Keeps a final copy so the click lambda shares the paging captured at creation, even
			// if updatePaging replaces the field later.
			binding.shareButton.setOnClickListener(view -> {
				// Hides the close and share buttons first so they are not in the captured image.
				binding.closeImageView.setVisibility(View.INVISIBLE);
				binding.shareButton.setVisibility(View.INVISIBLE);

				// Runs the capture as a later message on the main looper, after this click handler
				// returns with both buttons already hidden.
				new Handler().post(() -> {
					// Screenshot is saved here, then passed to shareable intent
					Uri screenshotUri = UiUtils.getScreenshotUri(requireActivity(), binding.getRoot());

					CommonIntents.shareAlert(requireActivity(), screenshotUri, MessagingUtils
									.getDigistatUris(uspPaging), "",
							requireActivity().getApplicationInfo()
									.loadLabel(requireActivity().getPackageManager())
									.toString());

					// Shows both buttons again once the share intent has been started.
					binding.closeImageView.setVisibility(View.VISIBLE);
					binding.shareButton.setVisibility(View.VISIBLE);
				});
			});

			setUspPagingData(mUspPaging);
			// A long press anywhere on the root goes through mDialogViewer, which opens the delete
			// and forward menu.
			binding.getRoot().setOnLongClickListener(
					new OnLongClickListenerForShowDialog(mDialogViewer, mUspPaging));

			if (isServerTestEnvironmentValue) {
				binding.isTestEnvironmentText.setVisibility(View.VISIBLE);
			}
		}

		return binding.getRoot();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The six interfaces are all or nothing: the fields are set only if the context implements
		// every one; otherwise a fatal trace is logged and all stay null.
		if (context instanceof OnAlertFragmentActionListener && context instanceof OnOptionListener
				&& context instanceof OnConfirmationListener && context instanceof OnMarkPagingsAsReadListener
				&& context instanceof OnMenuItemActionListener
				&& context instanceof ImageDownloadDependencyProvider) {
			mOnAlertFragmentActionListener = (OnAlertFragmentActionListener) context;
			mOnOptionListener = (OnOptionListener) context;
			mOnConfirmationListener = (OnConfirmationListener) context;
			mOnMarkPagingsAsReadListener = (OnMarkPagingsAsReadListener) context;
			mOnMenuItemActionListener = (OnMenuItemActionListener) context;
			mImageDownloadDependencyProvider = (ImageDownloadDependencyProvider) context;
		} else {
			Trace.fatal("%s must implement OnAlertFragmentActionListener, OnOptionListener, OnConfirmationListener," +
							" OnMarkPagingsAsReadListener, OnMenuItemActionListener and ImageDownloadDependencyProvider",
					context.toString());
		}

		// The call setup listener is optional and checked apart from the others; without it the
		// call view gets a null listener.
		if (context instanceof CallSetupView.OnCallSetupButtonClickListener) {
			mOnCallSetupButtonClickListener = (CallSetupView.OnCallSetupButtonClickListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listeners after detach is why each handler below checks for null before
		// calling out.
		mOnAlertFragmentActionListener = null;
		mOnOptionListener = null;
		mOnConfirmationListener = null;
		mOnMenuItemActionListener = null;
		mOnMarkPagingsAsReadListener = null;
		mImageDownloadDependencyProvider = null;
		mOnCallSetupButtonClickListener = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// In hide-views mode the fragment only produces a screenshot: after SCREENSHOT_DELAY ms it
		// captures the alert container, closes itself and sends the image Uri by local broadcast.
		if (hideViews) {
			// Wait a bit before capturing the screenshot
			new Handler().postDelayed(() -> {
				final Uri screenshotUri = UiUtils.getScreenshotUri(requireActivity(),
						view.findViewById(R.id.alert_container));

				// The capture has already run, so asking the host to close here does not affect
				// the image.
				handleCloseButtonClick();

				// Uses the action and extra key strings shown, so a receiver must register with
				// exactly these values.
				final Intent screenshotReadyBroadcastIntent = new Intent("com.ralvenex.messagingview.fragments.AlertListFragment.screenshot_ready");
				screenshotReadyBroadcastIntent.putExtra("com.ralvenex.messagingview.fragments.AlertListFragment.bundle_uri_key", screenshotUri);
				LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(screenshotReadyBroadcastIntent);
			}, SCREENSHOT_DELAY);
		}
	}

	private void setUspPagingData(UspPaging uspPaging) {
		String processedSubject;
		// Uses the patient-data path only when the paging says it has patient data; otherwise
		// subject and body are shown as they arrive.
		boolean hasAnyPatientData = uspPaging.hasPatientData();
		String replacedText;

		if (hasAnyPatientData) {
			// The subject always has the {PatientData} placeholder removed; only the body can
			// receive the patient data, and only when hidePatientData is false.
			processedSubject = uspPaging.getSubject().replace("{PatientData}", "");
			binding.alertSubject.setText(uspPaging.hasSubject() ? processedSubject : "");

			//Replace patient data
			replacedText = hidePatientData ? uspPaging.getBody() :
					uspPaging.getBody().replace("{PatientData}", uspPaging.getPatientData());
			// The body text passes through convertAndLimitNewLines before being shown.
			binding.alertBody.setText(MessagingUtils.convertAndLimitNewLines(replacedText));
		} else {
			binding.alertSubject.setText(uspPaging.hasSubject() ? uspPaging.getSubject() : "");
			binding.alertBody.setText(MessagingUtils.convertAndLimitNewLines(uspPaging.getBody()));
		}

		// Use built-in text view links for supported intents
		int linkFlags = Linkify.PHONE_NUMBERS | Linkify.WEB_URLS;
		// Email links are only made when a mail intent can be handled on the device; phone numbers
		// and web URLs are always linked.
		if (SystemUtils.isIntentSupported(getActivity(), SystemUtils.MAIL_TO_INTENT)) {
			linkFlags |= Linkify.EMAIL_ADDRESSES;
		}
		// Logs the mask in binary: 101 for web URLs plus phone numbers, 111 once email addresses
		// are added. The mask call below runs first because it clears existing URL spans, and the
		// short-number pattern then adds tel: links on top.
		Trace.verbose("Message link flags: %s", Integer.toString(linkFlags, 2));
		//Make links clickable
		Linkify.addLinks(binding.alertBody, linkFlags);
		// Customize a shorter number pattern
		Linkify.addLinks(binding.alertBody, SystemUtils.SHORT_NUMBER_PATTERN, "tel:");

		//Time
		String timeText = mTimeFormatter.getFormattedTimeStampFromUTC(uspPaging.getTimeStamp(), true);
		binding.timeStamp.setText(timeText);

		binding.alertSubject.setVisibility(uspPaging.hasSubject() ? View.VISIBLE : View.INVISIBLE);
		// A request state of 1 shows the animated progress indicator; any other value hides its
		// container.
		if (uspPaging.getRequestState() == 1) {
			binding.progressBarContainer.setVisibility(View.VISIBLE);
			AnimationDrawable animation = (AnimationDrawable) binding.progressIndicator.getBackground();
			if (animation != null) {
				animation.start();
			}
		} else {
			binding.progressBarContainer.setVisibility(View.GONE);
		}

		// Setup indication
		if (uspPaging.hasIndication()) {
			UspIndication indication = uspPaging.getIndication();
			// The colour bar is shown only when an indication exists and carries a colour; in
			// every other case it is gone.
			if (indication != null && indication.hasColour()) {
				binding.colorBar.setVisibility(View.VISIBLE);
				// The map lookup is keyed by the indication colour; the same value also colours
				// the borders below.
				int resourceId = UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(indication.getColour());

				binding.colorBar.setBackgroundColor(resourceId);

				// Set high priority border colors
				if (uspPaging.getPriority() == 1) {
					// Priority 1 also colours the top, right and bottom borders and hides the
					// bottom divider.
					binding.topBorder.setBackgroundColor(resourceId);
					binding.rightBorder.setBackgroundColor(resourceId);
					binding.bottomBorder.setBackgroundColor(resourceId);
					binding.bottomDivider.setVisibility(View.GONE);
				}
			} else {
				binding.colorBar.setVisibility(View.GONE);
			}
		} else {
			binding.colorBar.setVisibility(View.GONE);
		}

		// Set category
		// Use the icon reference if present, otherwise the category from the tag
		int resourceId = UiUtils.getLargeResourceForCategory(uspPaging.hasIconRef()
				? uspPaging.getIconRef() : uspPaging.getCategoryFromTag());
		// setupUspCallSetupType runs later and replaces this icon, so for call setups this value
		// is never seen.
		binding.category.setImageResource(resourceId);
		// Set priority
		if (uspPaging.hasPriority()) {
			int priorityVal = uspPaging.getPriority();
			// Priorities 1 to 4 show the high icon, 5 to 7 medium and 8 to 9 low. A value outside
			// 1 to 9, such as 0 or 10, leaves the background unchanged, and a missing priority
			// shows low.
			if (priorityVal == 1 ||
					1 < priorityVal
							&& priorityVal <= 4) {
				binding.priority.setBackgroundResource(R.drawable.ic_prio_high);
			} else if (4 < priorityVal
					&& priorityVal <= 7) {
				binding.priority.setBackgroundResource(R.drawable.ic_prio_medium);
			} else if (7 < priorityVal
					&& priorityVal <= 9) {
				binding.priority.setBackgroundResource(R.drawable.ic_prio_low);
			}
		} else {
			binding.priority.setBackgroundResource(R.drawable.ic_prio_low);
		}

		// Only one type-specific setup runs, tested in this order; a paging of none of the three
		// types gets the plain paging setup.
		if (uspPaging instanceof UspIm) {
			setupUspImType((UspIm) uspPaging);
		} else if (uspPaging instanceof UspConfirmation) {
			setupUspConfirmationType((UspConfirmation) uspPaging);
		} else if (uspPaging instanceof UspCallSetup) {
			setupUspCallSetupType((UspCallSetup) uspPaging);
		} else {
			setupUspPagingType(uspPaging);
		}

		// Setup message state information, such as accepted, redirected, completed
		if (-1 == mUspPaging.getState()) {
			// No state has been given yet.
			if (mUspPaging instanceof UspConfirmation) {
				// State -1 means no state yet; for confirmations only, the status text is restyled
				// as plain time stamp text with top padding.
				mAcceptRejectStatusTextView.setTextColor(getResources().getColor(R.color.alert_item_timestamp, null));
				mAcceptRejectStatusTextView.setAllCaps(false);
				mAcceptRejectStatusTextView.setPadding(0,
						getResources().getDimensionPixelSize(R.dimen.status_top_padding), 0, 0);
			}
		} else {
			// States 1 to 3 set the badge text and colours. Any other state keeps whatever the
			// type-specific setup left.
			switch (mUspPaging.getState()) {
				case 1:
					mAcceptRejectStatusTextView.setText(getResources().getString(R.string.confirmation_accepted));
					mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_green_background);
					mAcceptRejectStatusTextView.setTextColor(getResources().getColor(R.color.standard_button_text, null));
					break;
				case 2:
					// In state 2, state reason 1 shows accepted-by-other; any other reason shows
					// redirected.
					if (1 == mUspPaging.getStateReason()) {
						mAcceptRejectStatusTextView.setText(getResources().getString(R.string.accepted_by_other));
					} else {
						mAcceptRejectStatusTextView.setText(getResources().getString(R.string.redirected));
					}
					mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_grey_background);
					mAcceptRejectStatusTextView.setTextColor(getResources()
							.getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
					break;
				case 3:
					mAcceptRejectStatusTextView.setText(getResources().getString(R.string.completed));
					mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_grey_background);
					mAcceptRejectStatusTextView.setTextColor(getResources()
							.getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
					break;
				default:
					break;
			}

			// Any state other than 0 and -1 makes the badge and its layout visible again,
			// overriding the type-specific setup that may have hidden them.
			if (0 != mUspPaging.getState()) {
				mAcceptRejectStatusTextView.setVisibility(View.VISIBLE);
				binding.timeStampAndStatusLayout.setVisibility(View.VISIBLE);
			}
		}

		// Set last, so the dialog-style background applies on every call, including each
		// updatePaging call.
		binding.getRoot().setBackgroundResource(R.drawable.alert_item_dialog_background);
	}

	/**
	 * Used by the close button and by the hide-views sequence; does nothing once the fragment is
	 * detached.
	 */
	void handleCloseButtonClick() {
		if (mOnAlertFragmentActionListener != null) {
			mOnAlertFragmentActionListener.onCloseAlert();
		}
	}

	public UspPaging getCurrentUspPaging() {
		return mUspPaging;
	}

	/**
	 * Shows the instant message option buttons and hides the confirmation and call views. Image
	 * options in the current display layer are rebuilt as preview image views on each call.
	 */
	public void setupUspImType(UspIm uspIm) {
		mAcceptRejectStatusTextView.setVisibility(View.GONE);
		binding.imView.configureButtons(uspIm, ImOptionsToButtonIndexMapper.getFromUspIm(uspIm), mOnOptionListener);
		binding.confirmationView.setVisibility(View.GONE);
		binding.callsetupView.setVisibility(View.GONE);

		boolean isMarkAsReadButtonVisible;

		if (uspIm.hasOptions() && !(MessagingUtils.areAllOptionsInCurrentLayerInvisible(uspIm))
				|| uspIm.isRead()) {
			// && binds tighter than ||: the button is hidden when the message is read, or when it
			// has options and some option in the current layer is visible. An unread message whose
			// options are all invisible shows it.
			isMarkAsReadButtonVisible = false;
		} else {
			isMarkAsReadButtonVisible = true;
		}

		binding.readButton.setVisibility(isMarkAsReadButtonVisible ? View.VISIBLE : View.GONE);
		// A hidden button gets no click listener, so it can't fire onClick by mistake.
		binding.readButton.setOnClickListener(isMarkAsReadButtonVisible ? this : null);

		// This removes old images view
		removeAlertImageViews();
		final int layerToDisplay = uspIm.getDisplayLayer();
		if (uspIm.hasOptions()) {
			for (UspImOption uspImOption : uspIm.getOptionIterable()) {
				// Only options on the layer the message currently displays, and only those with an
				// image, get a preview.
				if (uspImOption.getDisplayLayer() == layerToDisplay && uspImOption.hasImage()) {
					binding.shareButton.setEnabled(false);
					// Each image has its own LiveData, which the image view sets once loading
					// finishes. Share stays disabled until that happens, and any one image
					// reporting ready enables it again.
					MutableLiveData<Boolean> imagesLoadedStatus = new MutableLiveData<>(false);
					// Observed with the view lifecycle owner, so the observer is removed when the
					// view is destroyed.
					imagesLoadedStatus.observe(getViewLifecycleOwner(), (ready) -> {
						if (ready) {
							binding.shareButton.setEnabled(true);
						}
					});

					final AlertImageView imageView = new AlertImageView(getActivity(), mImageDownloadDependencyProvider,
							imagesLoadedStatus);

					imageView.setPreviewStatus(true);
					imageView.setUspImOption(uspImOption, uspIm);
					imageView.setOnOptionListener(mOnOptionListener);
					// Uses the shared params: wrap-content width and the fixed 180 dp preview
					// height in pixels.
					imageView.setLayoutParams(mImageParams);
					binding.alertViewContainer.addView(imageView);
				}
			}
		}

		binding.alertViewContainer.requestLayout();
	}

	public void setupUspPagingType(UspPaging uspPaging) {
		binding.imView.setVisibility(View.GONE);
		binding.confirmationView.setVisibility(View.GONE);
		mAcceptRejectStatusTextView.setVisibility(View.GONE);
		binding.callsetupView.setVisibility(View.GONE);
		// Plain pagings show mark-as-read only while unread; its click goes to onClick, which asks
		// the host to mark mUspPaging as read.
		binding.readButton.setVisibility(uspPaging.isRead() ? View.GONE : View.VISIBLE);
		binding.readButton.setOnClickListener(this);
	}

	public void setupUspConfirmationType(UspConfirmation uspConfirmation) {
		binding.imView.setVisibility(View.GONE);
		binding.readButton.setVisibility(View.GONE);
		binding.callsetupView.setVisibility(View.GONE);

		// An unconfirmed message shows the confirmation buttons and hides the time stamp and
		// status row. A confirmed one hides the buttons and shows a status line instead.
		if (!uspConfirmation.isConfirmed()) {
			mAcceptRejectStatusTextView.setVisibility(View.GONE);
			binding.confirmationView.setVisibility(View.VISIBLE);
			binding.timeStampAndStatusLayout.setVisibility(View.GONE);
			binding.confirmationView.setOnConfirmationListener(mOnConfirmationListener);
			binding.confirmationView.setUspConfirmationData(uspConfirmation);
		} else {
			binding.confirmationView.setVisibility(View.GONE);
			mAcceptRejectStatusTextView.setVisibility(View.VISIBLE);
			// Builds the status text from the confirmation status, then adds the confirmed time
			// after a space when one is present.
			StringBuilder confirmationText = new StringBuilder(UiUtils.getConfirmationStatusString(uspConfirmation,
					getResources()));

			if (uspConfirmation.hasConfirmedTime()) {
				confirmationText.append(" ").append(mTimeFormatter.getFormattedTimeStampFromUTC(uspConfirmation
						.getConfirmedTime(), true));
			}

			mAcceptRejectStatusTextView.setText(confirmationText);
		}
	}

	public void setupUspCallSetupType(UspCallSetup uspCallSetup) {
		binding.confirmationView.setVisibility(View.GONE);
		binding.imView.setVisibility(View.GONE);
		mAcceptRejectStatusTextView.setVisibility(View.GONE);
		binding.callsetupView.setVisibility(View.VISIBLE);
		// The second argument is true only when the shown call setup's unique id equals
		// mOngoingCallSetupId; for example, ongoing id 42 and call setup id 42 give true.
		binding.callsetupView.setUspCallSetupData(uspCallSetup, mOngoingCallSetupId == uspCallSetup.getUniqueId());
		binding.callsetupView.setOnCallSetupButtonClickListener(mOnCallSetupButtonClickListener);

		//Get the body text from call setup.
		if (uspCallSetup.hasDisplayText()) {
			// Replaces the body set earlier in setUspPagingData with the call setup's display
			// text, or hides the body when there is none.
			binding.alertBody.setText(uspCallSetup.getDisplayText());
			binding.alertBody.setVisibility(View.VISIBLE);
		} else {
			binding.alertBody.setVisibility(View.GONE);
		}

		binding.alertSubject.setVisibility(View.VISIBLE);
		// Mic mode 0 is push to talk
		if (uspCallSetup.getMicMode() == 0) {
			// Overrides both the subject and the category icon chosen in setUspPagingData; mic
			// mode 0 gets the push-to-talk texts and any other mode the call texts.
			binding.category.setImageResource(R.drawable.ic_alerts_ptt);
			binding.alertSubject.setText(R.string.push_to_talk_invite);
		} else {
			binding.category.setImageResource(R.drawable.phone_big_dark);
			binding.alertSubject.setText(R.string.call_invite);
		}

		// Call setups never show mark-as-read.
		binding.readButton.setVisibility(View.GONE);
	}

	/**
	 * The final step of the delete flow; onPositive calls it after the user confirms.
	 */
	void handleEraseAlertItem(UspPaging item) {
		if (mOnMenuItemActionListener != null && item != null) {
			mOnMenuItemActionListener.onDeleteMessage(item);
		}
	}

	/**
	 * Called directly from the menu's forward entry, with no confirmation step.
	 */
	void handleForwardPagingBodyAsConversationMessage(UspPaging item) {
		if (mOnMenuItemActionListener != null && item != null) {
			mOnMenuItemActionListener.onForwardMessageBodyAsConversationMessage(item);
		}
	}

	void showDeleteAlertsDialogFragment() {
		// Removing an earlier dialog with the same tag in the same transaction keeps two
		// confirmation dialogs from being shown at once.
		final FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
		final Fragment prev = requireActivity().getSupportFragmentManager()
				.findFragmentByTag("com.ralvenex.messagingview.fragments.ConfirmationDialog");
		// Remove old dialog if exists.
		if (prev != null) {
			ft.remove(prev);
		}
		// Add to back stack only if we're not at the root.
		if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// Adds the transaction to the back stack only when the stack already has entries; at
			// the root, back closes the dialog without leaving a stack entry.
			ft.addToBackStack(null);
		}

		// The quantity string is asked for with a count of 1, since this fragment only ever
		// deletes its one alert.
		final ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance("",
				getResources().getQuantityString(R.plurals.alert_count_to_delete, 1, 1),
				getResources().getString(R.string.delete),
				getResources().getString(R.string.cancel));
		// The dialog reports to this fragment, whose onPositive and onNegative finish or drop the
		// pending delete.
		dialog.setConfirmationDialogFragmentListener(this);
		dialog.show(ft, "com.ralvenex.messagingview.fragments.ConfirmationDialog");
	}

	/**
	 * Delete confirmation was cancelled.
	 */
	@Override
	public void onNegative() {
		// Nothing to do
	}

	/**
	 * Delete confirmation was accepted.
	 */
	@Override
	public void onPositive() {
		// Acts only if a delete was started from the menu; clearing the field afterwards stops a
		// second positive from deleting again.
		if (mPendingUspPagingToDelete != null) {
			handleEraseAlertItem(mPendingUspPagingToDelete);
			mPendingUspPagingToDelete = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Both the plain and instant message read buttons point here, so any click marks the whole
		// mUspPaging as read.
		if (mOnMarkPagingsAsReadListener != null) {
			mOnMarkPagingsAsReadListener.onMarkPagingAsRead(mUspPaging);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resets every preview image to preview mode each time the fragment resumes.
		setAlertPreviewStatus();
	}

	void removeAlertImageViews() {
		// Walks from the end so that removing a child does not shift the indices still to be
		// visited.
		for (int i = binding.alertViewContainer.getChildCount(); i >= 0; i--) {
			if (binding.alertViewContainer.getChildAt(i) instanceof AlertImageView) {
				binding.alertViewContainer.removeViewAt(i);
			}
		}
	}

	void setAlertPreviewStatus() {
		int childCount = binding.alertViewContainer.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View v = binding.alertViewContainer.getChildAt(i);

			// Only AlertImageView children are touched; other children of the container stay as
			// they are.
			if (v instanceof AlertImageView) {
				((AlertImageView) v).setPreviewStatus(true);
			}
		}
	}

	@Override
	public void onDialogButtonClick(int buttonIdentifier) {
		// The ids match those that showDialog puts in the menu: 0 for delete, 5 for forward.
		switch (buttonIdentifier) {
			// Delete
			case 0:
				// Stores the paging so onPositive can delete it after confirmation instead of
				// deleting right away.
				mPendingUspPagingToDelete = mUspPaging;
				showDeleteAlertsDialogFragment();
				break;
			// Forward
			case 5:
				handleForwardPagingBodyAsConversationMessage(mUspPaging);
				break;
			default:
				break;
		}
	}

	/**
	 * Dialog which appears when alert item is long pressed
	 */
	private final IMenuDialogViewer mDialogViewer = new IMenuDialogViewer() {
		/**
		 * Shows dialog fragment with the options available for alert item
		 *
		 * @param item Alert item
		 */
		@Override
		public void showDialog(UspPaging item) {
			// Delete is always offered; forward (id 5) is added only when chat is not disabled.
			final List<DialogConfig.ListButton> buttons = new ArrayList<>();
			buttons.add(new DialogConfig.ListButton(0, R.drawable.ic_delete_alert));

			if (!isChatDisabled) {
				buttons.add(new DialogConfig.ListButton(5));
			}

			// Passes this fragment as the dialog listener, so menu choices come back through
			// onDialogButtonClick.
			final DialogConfig dialogConfig = new DialogConfig(buttons, AlertFragment.this);
			MenuDialog.newInstance(dialogConfig)
					.show(requireActivity().getSupportFragmentManager(), "com.ralvenex.messagingview.fragments.MenuDialog");
		}
	};

	/**
	 * Updates current paging data
	 *
	 * @param updatedPaging Updated paging data from service
	 */
	public void updatePaging(UspPaging updatedPaging) {
		// Make sure we are updating same object
		if (updatedPaging != null && mUspPaging != null && mUspPaging.getUniqueId() == updatedPaging.getUniqueId()) {
			// A null argument, a fragment without a paging, or a different unique id leaves the
			// view unchanged.
			Trace.verbose("Update paging with Id %d", updatedPaging.getUniqueId());
			// The field must be set before setUspPagingData runs, because the state badge section
			// reads mUspPaging rather than its parameter. This also depends on the view binding
			// made in onCreateView.
			mUspPaging = updatedPaging;
			setUspPagingData(updatedPaging);
		}
	}
}
