/*
 * Shows notifications in a full-width window that is added straight to the WindowManager rather
 * than to an activity. The window type depends on the SDK level and on a bit mask of State flags.
 * A notification is shown by registering this bar as its event listener and calling its show().
 * The onShown callback puts it into the adapter's list and re-applies the window, and dismissals
 * or removals take it out again. The first list entry counts as the current notification for every
 * query and action. User responses to pagings are passed to the alert listener, mostly behind
 * progress timers kept per paging until a paging update or refresh cancels them.
 */
package com.ralvenex.messagingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.interfaces.OnNotificationActionListener;
import com.ralvenex.messagingview.overlay.OverlayItem;
import com.ralvenex.messagingview.overlay.OverlayProblemView;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.utils.ViewWalker;
import com.ralvenex.messagingview.views.AlertViewShowProgress;
import com.ralvenex.messagingview.views.NotificationBarAdapterView;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.problem.ProblemNotification;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the rendering and interaction with the overlay.
 * There can be one overlay shown at a time.
 */
public class NotificationBar implements OnNotificationEventListener, OnNotificationActionListener, AlertViewInteractionListener
{
    /**
     * Tag put in front of the trace messages that are formatted with it.
     */
    private static final String LOG_TAG = NotificationBar.class.getSimpleName();
    /**
     * Sentinel meaning no layout params exist yet, so updateWindow knows there is no earlier
     * window to remove before adding the view.
     */
    private static final int DEFAULT_TYPE = -1;

    /**
     * Optional; each use checks it for null first.
     */
    private final OverlayNotificationVisibilityListener mOverlayNotificationVisibilityListener;

    /**
     * Told after a notification has been handled in onShown, and at the start of every
     * removeNotification call, even when the notification was not in the list.
     */
    public interface OverlayNotificationVisibilityListener
    {
        void onNotificationShown();
        void onNotificationDismissed();
    }

    /**
     * Stays null until updateWindow first reaches addView, for example while the context is gone
     * or, from Android O on, while overlay permission is missing.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Held weakly so the bar does not keep the context alive; every use checks get() for null and
     * skips the work if it is gone.
     */
    private final WeakReference<Context> mContext;
    private final INotificationHandler mNotificationHandler;
    private final NotificationBarAdapterView mNotificationBarView;
    private final NotificationAdapter mNotificationAdapter;
    /**
     * Backing list of the adapter. Its first element is what getNotification reports as shown, and
     * an empty list means nothing is shown.
     */
    private final List<NbNotification> mNotificationAdapterList = new ArrayList<>();
    /**
     * Bit mask of problem types. addDismissedProblemTypes sets bits, showing a problem
     * notification clears that notification's bits, and setDismissedProblems overwrites the whole
     * mask.
     */
    private int mDismissedProblemTypes = 0;

    /**
     * Stored by showNotification and only compared against 4, 2 and 7 when deciding whether a
     * paging is dropped on the keyguard.
     */
    private int mCurrentMedicViewState;
    /**
     * Combination of State flags; all the is/has queries below test bits of this value.
     */
    private int mState;

    // timer variables for Paging
    private final HashMap<UspPaging, AlertViewShowProgress> mAlertTimer;

    private final AlertViewInteractionListener mAlertViewInteractionListener;

    /**
     * When false, a non-conversation notification is added to the list only if it is a problem
     * notification.
     */
    private boolean mDisplayOverlayBarSetting;

    public NotificationBar(Context context, int overlayState, AlertViewInteractionListener alertListener,
                           INotificationHandler notificationHandler, OverlayNotificationVisibilityListener overlayNotificationVisibilityListener, boolean displayOverlayBarSetting)
    {
        mOverlayNotificationVisibilityListener = overlayNotificationVisibilityListener;

        // mState is assigned before updateWindow runs because the pre-O window type is derived
        // from it.
        mContext = new WeakReference<>(context);

        mState = overlayState;
        mNotificationHandler = notificationHandler;
        mAlertTimer = new HashMap<>();

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is attached directly to the WindowManager
        // rather than to a layout.
        mNotificationBarView = (NotificationBarAdapterView) li.inflate(R.layout.view_notification_bar, null);

        // Runs while the list is still empty, so the pre-O branch sees no paging and picks
        // TYPE_SYSTEM_ERROR only if ACTIVITY_OVER_LOCK_SCREEN is set.
        updateWindow();

        mAlertViewInteractionListener = alertListener;
        // The adapter receives this bar as the callback for both overlay interactions and
        // alert-view actions, and as its event listener just below.
        mNotificationAdapter = new NotificationAdapter(context, this, mNotificationAdapterList, this);
        mNotificationAdapter.setOnNotificationEventListener(this);
        mNotificationBarView.setAdapter(mNotificationAdapter);
        mNotificationBarView.setOnNotificationActionListener(this);

        mDisplayOverlayBarSetting = displayOverlayBarSetting;
    }

    /**
     * instanceof is false for null, so these helpers can be given getNotification() directly even
     * when nothing is shown.
     */
    private static boolean isPagingNotification(NbNotification notification)
    {
        return notification instanceof PagingNbNotification;
    }

    private static boolean isProblemNotification(NbNotification notification)
    {
        return notification instanceof ProblemNbNotification;
    }

    /**
     * will update the window and possibly re-import the view
     */
    public void updateState(int overlayState)
    {
        // The window is re-applied first, then the button visibility, then the current
        // notification is run through the adapter rules again. A paging that was allowed before
        // may therefore be dropped once the new state shows the keyguard.
        mState = overlayState;
        updateWindow();
        updateButtonsVisibility();
        updateAdapterWithNotification(getNotification());
        Trace.verbose("%s: Current overlay state: %s", LOG_TAG, State.toString(mState));
    }

    public int getState()
    {
        return mState;
    }

    /**
     * Decides what the list holds for a notification that has just been shown or is being
     * re-checked. A conversation notification is appended after the current entry rather than
     * replacing it, after asking a current conversation of the same class to dismiss itself. Any
     * other type first empties the list and is then either dropped, with dismissOverlay called on
     * it, or re-added if allowed. If it is neither, the list stays empty. For example, with the
     * display setting off, a paging leaves the list empty and nothing visible.
     */
    private void updateAdapterWithNotification(NbNotification notification)
    {
        if (notification == null)
        {
            return;
        }

        if (notification instanceof ConversationNbNotification)
        {
            if (getNotification() != notification)
            {
                dismissNotificationOfClass(ConversationNbNotification.class);
                mNotificationAdapterList.add(notification);
            }
            mNotificationAdapter.notifyDataSetChanged();
            return;
        }

        mNotificationAdapterList.clear();
        // A paging is dropped only when the bar is not flagged over the lock screen but the
        // keyguard or bouncer is visible. For example, state 16 with mCurrentMedicViewState 4
        // drops it. State 17 (OVER_LOCK_SCREEN added) skips this branch and goes on to the
        // display-setting check.
        if (!isOverLockScreen() && isPagingNotification(notification) && isKeyguardVisible()
            && (mCurrentMedicViewState == 4
                || mCurrentMedicViewState == 2
                || (mCurrentMedicViewState == 7 && isActivityOverLockScreen())))
        {
            notification.dismissOverlay();
        }
        else if (mDisplayOverlayBarSetting || isProblemNotification(notification))
        {
            mNotificationAdapterList.add(notification);
        }

        mNotificationAdapter.notifyDataSetChanged();

        // Cancel any pending response timer for the paging that is now shown
        if (notification instanceof PagingNbNotification)
        {
            cancelTimerForAlert(((PagingNbNotification) notification).getUspPaging());
        }
    }

    /**
     * Updates the window with the right properties based on current state.
     */
    private void updateWindow()
    {
        Context context = mContext.get();
        if (context == null)
        {
            return;
        }

        // The previous type tells whether the window must be rebuilt and whether a view was
        // already added.
        int prevType = DEFAULT_TYPE;
        if (mLayoutParams != null){
            prevType = mLayoutParams.type;
        }

        int type;
        if (getCurrentSdkVersion() >= Build.VERSION_CODES.O)
        {
            // Without overlay permission the method returns before creating params or adding the
            // view, so mLayoutParams may stay null.
            if (!canDrawOverlays(context))
            {
                return;
            }

            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            boolean isPaging = isPagingNotification(getNotification());
            // Counts as the app being over the lock screen only when OVER_LOCK_SCREEN is set
            // together with IS_EMERGENCY_DIALER or CALL_INITIATED.
            boolean appOverLockScreen = isOverLockScreen() && (isAppOverLockScreen() || hasInitiatedCall());
            if (appOverLockScreen && isKeyguardVisible())
            {
                // The app only counts as over the lock screen while the keyguard is not visible.
                appOverLockScreen = false;
            }

            // Because && binds tighter than ||, this is (paging and app over lock screen) or
            // activity over lock screen. For example, state 65 with a paging selects
            // TYPE_SYSTEM_ERROR, while state 81 clears appOverLockScreen and falls back to
            // TYPE_PHONE.
            if (isPaging && appOverLockScreen || isActivityOverLockScreen())
            {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            else
            {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        // If the type is unchanged the existing window is kept. From O on this means every call
        // after the first add ends here.
        if (type == prevType)
        {
            return;
        }

        // The window does not take focus, lets touches outside it through and shows over the lock
        // screen. Fresh params start at MATCH_PARENT height, so a type change replaces any height
        // set by onViewHeightUpdate until the next height update.
        mLayoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            PixelFormat.TRANSLUCENT);

        mLayoutParams.gravity = Gravity.TOP;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // WindowManager accepts a view only once, so the view is removed before it is added again,
        // but only if an earlier type shows it was added.
        if (prevType != DEFAULT_TYPE)
        {
            wm.removeView(mNotificationBarView);
        }

        wm.addView(mNotificationBarView, mLayoutParams);
    }

    /**
     * updateWindow reads the SDK level only through this overridable method.
     */
    protected int getCurrentSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * updateWindow checks overlay permission only through this overridable method.
     */
    protected boolean canDrawOverlays(Context context)
    {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Shows or hides the buttons for calls
     */
    private void updateButtonsVisibility()
    {
        // Buttons are hidden only over the lock screen, when a call is ringing or active without
        // INTERACTION_ALLOWED. The condition groups as (active and not allowed) or ringing. For
        // example, state 3 (over lock screen and ringing) hides them, and state 15 (active with
        // interaction allowed) shows them.
        boolean hideButtons = false;
         if (isOverLockScreen() || isActivityOverLockScreen())
         {
             if (hasActiveCall() && !isInteractionAllowed() || hasRingingCall())
             {
                 hideButtons = true;
             }
         }
        mNotificationAdapter.setButtonsHidden(hideButtons);
    }

    /**
     * Dismisses notification of the given class.
     * @param notificationClass the class of the notification to dismiss.
     */
    public void dismissNotificationOfClass(Class<? extends NbNotification> notificationClass)
    {
        // Only the first list entry is checked, and the class must match exactly; a subclass does
        // not match.
        NbNotification notification = getNotification();
        if (notification == null)
        {
            return;
        }

        if (notification.getClass().equals(notificationClass))
        {
            // The notification is asked to dismiss itself, unlike removeNotificationOfClass, which
            // takes it out of the list without calling onDismiss with the handler.
            notification.dismiss();
        }
    }

    private void removeNotificationOfClass(Class<? extends NbNotification> notificationClass)
    {
        NbNotification notification = getNotification();
        if (notification == null)
        {
            return;
        }

        if (notification.getClass().equals(notificationClass))
        {
            removeNotification(notification);
        }
    }

    /**
     * The parameter shadows the field and is stored before the null check, so even a null call
     * updates the stored view state.
     */
    public void showNotification(NbNotification notification, int mCurrentMedicViewState)
    {
        this.mCurrentMedicViewState = mCurrentMedicViewState;
        if (notification == null)
        {
            Trace.warning("showNotification failed. Notification is null.");
            return;
        }
        // Any current problem notification is dismissed, and a current notification of the
        // incoming class is removed before the new one is shown.
        dismissNotificationOfClass(ProblemNbNotification.class);
        removeNotificationOfClass(notification.getClass());

        if (notification.getClass().equals(ProblemNbNotification.class))
        {
            // Assumes a problem notification always wraps a ProblemNotification; the cast fails
            // otherwise.
            ProblemNotification problemNotification =
                (ProblemNotification) ((ProblemNbNotification)notification).getNotificationMgrNotification();
            // Clears the new notification's problem types from the dismissed mask. For example,
            // mask 0b0110 with types 0b0010 becomes 0b0100.
            mDismissedProblemTypes = mDismissedProblemTypes & ~problemNotification.getProblemTypes();
        }
        // This bar is registered as the listener before show() is called, so any event raised
        // during show reaches this bar.
        notification.setOnNotificationEventListener(this);
        notification.show();

    }

    public void updatePagingNotification(UspPaging paging, boolean cancelTimer)
    {
        NbNotification nbNotification = getNotification();
        // Applies only when the current notification is a paging whose unique id equals the
        // argument's; all other calls are ignored.
        if (!(nbNotification instanceof PagingNbNotification))
        {
            return;
        }

        PagingNbNotification pagingNbNotification = (PagingNbNotification) nbNotification;
        if (pagingNbNotification.getUspPaging().getUniqueId() != paging.getUniqueId())
        {
            return;
        }

        pagingNbNotification.updateUspPaging(paging);
        if (cancelTimer)
        {
            cancelTimerForAlert(paging);
        }
        // Refreshes the list so the views pick up the replaced paging data, including the request
        // state set by the timer callbacks.
        mNotificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwipe()
    {
        NbNotification notification = getNotification();
        if (notification != null)
        {
            notification.dismiss();
        }
    }

    @Override
    public void onClick(OverlayItem item)
    {
        // The item handles the click with whatever notification is current, which may be null;
        // only problem view clicks refresh the list afterwards.
        item.onOverlayClick(getNotification());
        if (item instanceof OverlayProblemView)
        {
            mNotificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adjusts the window to the height specified.
     */
    @Override
    public void onViewHeightUpdate(int height)
    {
        // Dereferences mLayoutParams, so it needs updateWindow to have created them. A height of
        // zero or less also hides the view with GONE.
        mLayoutParams.height = height;
        mNotificationBarView.setVisibility(height <= 0 ? View.GONE : View.VISIBLE);
        refresh();
    }

    /**
     * Pushes the current params to the WindowManager. Any exception, such as updating a view that
     * is not attached, is logged and swallowed.
     */
    private void refresh()
    {
        Context context = mContext.get();
        if (context != null)
        {
            try
            {
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(mNotificationBarView, mLayoutParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Trace.warning("Exception: " + e.getMessage());
            }
        }
    }

    private void removeNotification(NbNotification notification)
    {
        if (mOverlayNotificationVisibilityListener != null)
        {
            mOverlayNotificationVisibilityListener.onNotificationDismissed();
        }

        // The adapter refresh, window update and onRemoved happen only if the notification was
        // actually in the list; the visibility listener above is told either way.
        if (mNotificationAdapterList.remove(notification))
        {
            mNotificationAdapter.notifyDataSetChanged();
            refresh();
            notification.onRemoved(this);
        }
    }

    @Override
    public void onDismissed(NbNotification notification)
    {
        if (notification == null)
        {
            return;
        }

        // The handler is told about the dismissal before the notification is taken out of the
        // list.
        notification.onDismiss(mNotificationHandler);
        removeNotification(notification);
    }

    /**
     * Shows notification bar.
     * @param notification Notification
     */
    @Override
    public void onShown(NbNotification notification)
    {
        if (notification == null)
        {
            return;
        }

        // The list is updated before updateWindow so that the pre-O window type sees the new first
        // notification. The visibility listener and the animation then run even if the adapter
        // rules left the notification out.
        updateAdapterWithNotification(notification);
        updateWindow();

        if (mOverlayNotificationVisibilityListener != null)
        {
            mOverlayNotificationVisibilityListener.onNotificationShown();
        }

        if (notification.shallAnimate())
        {
            mNotificationBarView.startAddAnimation();
        }
    }

    @Override
    public void dismissOverlay(NbNotification notification)
    {
        if (notification == null)
        {
            return;
        }
        // Removes the notification without calling onDismiss with the handler, unlike onDismissed.
        removeNotification(notification);
    }

    /**
     * Get the current notification being shown, if any.
     * @return  notification or null.
     */
    public NbNotification getNotification()
    {
        // An empty list means nothing is shown; otherwise the first entry is current.
        if (mNotificationAdapterList.isEmpty())
        {
            return null;
        }
        return mNotificationAdapterList.get(0);
    }

    public UspPaging getCurrentlyShownPaging()
    {
        NbNotification notification = getNotification();
        // Returns null unless the current notification is a paging.
        return notification instanceof PagingNbNotification ? ((PagingNbNotification) notification).getUspPaging() : null;
    }

    public int getCurrentlyShownProblemType()
    {
        NbNotification notification = getNotification();
        // Returns 0 unless the current notification is a problem notification, and uses the same
        // ProblemNotification cast as showNotification.
        return notification instanceof ProblemNbNotification
                ? ((ProblemNotification) ((ProblemNbNotification) notification).getNotificationMgrNotification()).getProblemTypes()
                : 0;
    }

    public void setDismissedProblems(int problemTypes)
    {
        this.mDismissedProblemTypes = problemTypes;
    }

    void addDismissedProblemTypes(int problemTypes)
    {
        // ORs bits into the mask. For example, 0b0001 with 0b0100 gives 0b0101.
        this.mDismissedProblemTypes = this.mDismissedProblemTypes | problemTypes;
    }

    public int getDismissedProblemTypes() {
        return this.mDismissedProblemTypes;
    }

    public void dismissNotification()
    {
        NbNotification notification = getNotification();
        if (notification != null)
        {
            notification.dismiss();
        }
    }

    public void dismissNotification(NotificationMgrNotification notification)
    {
        NbNotification currentNotification = getNotification();
        // Dismisses only if the current notification reports that it matches the given manager
        // notification.
        if (currentNotification != null && currentNotification.matchesNotification(notification))
        {
            currentNotification.dismiss();
        }
    }

    public void dismissPagingNotification()
    {
        NbNotification notification = getNotification();
        if (notification instanceof PagingNbNotification)
        {
            notification.dismiss();
        }
    }

    public void dumpViewHierarchy()
    {
        Trace.verbose("Attempt to dump view hierarchy of notification bar.");
        NbNotification notification = getNotification();

        // Skips the dump when the bar has no child views or no current notification.
        if (mNotificationBarView == null || mNotificationBarView.getChildCount() <= 0 || notification == null)
        {
            Trace.verbose("No notifications are shown. Will skip dump of view hierarchy.");
            return;
        }

        Trace.verbose("Will dump %d notifications.", mNotificationBarView.getChildCount());
        final StringBuilder viewHierarchyStringBuilder = new StringBuilder();

        // Each child view of the bar is walked, and every one is labelled with the class of the
        // first notification.
        for (int i = 0, nrOfNotifications = mNotificationBarView.getChildCount(); i < nrOfNotifications; i++)
        {
            viewHierarchyStringBuilder
                    .append("Notification: ")
                    .append(notification.getClass())
                    .append("\n");

            // The visitor indents each view by two spaces per depth level and records text for
            // TextViews, plus visibility, alpha and content description.
            ViewWalker.build((view, depth) -> {
                for (int j = 0; j < depth; j++)
                {
                    viewHierarchyStringBuilder.append("  ");
                }
                viewHierarchyStringBuilder.append(view.toString());
                if (view instanceof TextView)
                {
                    viewHierarchyStringBuilder.append(", text: ").append(((TextView) view).getText());
                }
                viewHierarchyStringBuilder.append(", visibility: ").append(view.getVisibility());
                viewHierarchyStringBuilder.append(", alpha: ").append(view.getAlpha());
                viewHierarchyStringBuilder.append(", desc: ").append(view.getContentDescription());
                viewHierarchyStringBuilder.append("\n");

            }).walk((ViewGroup) mNotificationBarView.getChildAt(i));
        }

        Context context = mContext.get();

        if (context != null)
        {
            // The file is written only while the context is still reachable.
            UiUtils.writeDumpOfViewHierarchyToDefaultFile(viewHierarchyStringBuilder.toString(), mContext.get());
        }
    }

    public boolean isOverLockScreen()
    {
        // Each query tests whether a State bit is non-zero in mState.
        return (mState & State.OVER_LOCK_SCREEN) != State.NOT_SET;
    }

    public boolean isKeyguardVisible()
    {
        // True when either the bouncer or the keyguard bit is set.
        return (mState & (State.BOUNCER_IS_VISIBLE | State.KEYGUARD_IS_VISIBLE)) != State.NOT_SET;
    }

    public boolean isAppOverLockScreen()
    {
        return (mState & State.IS_EMERGENCY_DIALER) != State.NOT_SET;
    }

    public boolean hasInitiatedCall()
    {
        return (mState & State.CALL_INITIATED) != State.NOT_SET;
    }

    // call ringing
    public boolean hasRingingCall()
    {
        // Ringing means CALL_INITIATED without CALL_ACTIVE. For example, state 2 counts as
        // ringing, 6 counts as active rather than ringing, and 4 alone is neither.
        return (mState & State.CALL_INITIATED) != State.NOT_SET
            && (mState & State.CALL_ACTIVE) == State.NOT_SET;
    }

    // call offhook
    public boolean hasActiveCall()
    {
        return (mState & State.CALL_INITIATED) != State.NOT_SET
            && (mState & State.CALL_ACTIVE) != State.NOT_SET;
    }

    public boolean isInteractionAllowed()
    {
        return (mState & State.INTERACTION_ALLOWED) != State.NOT_SET;
    }

    private boolean isActivityOverLockScreen()
    {
        return (mState & State.ACTIVITY_OVER_LOCK_SCREEN) != State.NOT_SET;
    }

    public void updateNbrUnreadAlerts(int nbrOfUnreadAlerts)
    {
        mNotificationAdapter.setUnreadAlertsToShow(nbrOfUnreadAlerts);
    }

    @Override
    public void onAlertViewClicked(UspPaging aUspPaging)
    {
        if (mAlertViewInteractionListener != null)
        {
            mAlertViewInteractionListener.onAlertViewClicked(aUspPaging);
        }
    }

    @Override
    public void onAccepted(final UspConfirmation aUspConfirmation)
    {
        if (mAlertViewInteractionListener != null)
        {
            // The user's answer is delayed behind a progress timer. When the timer reports its
            // start, the confirmation gets request state 1, the shown paging is refreshed and the
            // answer is forwarded. On expiry it gets request state 2 and is refreshed again.
            AlertViewShowProgress timer = new AlertViewShowProgress(null,
                    new AlertViewShowProgress.TimerStates()
                    {
                        @Override
                        public void timerStarted()
                        {
                            aUspConfirmation.setRequestState(1);
                            updatePagingNotification(aUspConfirmation, false);
                            mAlertViewInteractionListener.onAccepted(aUspConfirmation);
                        }

                        @Override
                        public void timerExpired()
                        {
                            aUspConfirmation.setRequestState(2);
                            updatePagingNotification(aUspConfirmation, false);
                        }
                    });

            // Stored so that a later update or refresh of a paging with the same axess id can
            // cancel this timer.
            mAlertTimer.put(aUspConfirmation, timer);
            Context context = mContext.get();
            if (context != null)
            {
                // The timer is told whether DECT is available, and false when the context is gone.
                timer.startTimer(MessagingManager.isDectAvailable(context));
            }
            else
            {
                timer.startTimer(false);
            }
        }
    }

    @Override
    public void onRejected(final UspConfirmation aUspConfirmation)
    {
        if (mAlertViewInteractionListener != null)
        {
            // Same timer flow as onAccepted, but the rejection is what gets forwarded once the
            // timer starts.
            AlertViewShowProgress timer = new AlertViewShowProgress(null,
                    new AlertViewShowProgress.TimerStates()
                    {
                        @Override
                        public void timerStarted()
                        {
                            aUspConfirmation.setRequestState(1);
                            updatePagingNotification(aUspConfirmation, false);
                            mAlertViewInteractionListener.onRejected(aUspConfirmation);
                        }

                        @Override
                        public void timerExpired()
                        {
                            aUspConfirmation.setRequestState(2);
                            updatePagingNotification(aUspConfirmation, false);
                        }
                    });

            mAlertTimer.put(aUspConfirmation, timer);
            Context context = mContext.get();
            if (context != null)
            {
                timer.startTimer(MessagingManager.isDectAvailable(context));
            }
            else
            {
                timer.startTimer(false);
            }
        }
    }

    @Override
    public void onRefresh(UspPaging aUspPaging, long aNetworkLoc)
    {
        if (mAlertViewInteractionListener != null)
        {
            // Any pending timer for the paging is cancelled before the refresh is forwarded, and
            // only while a listener exists.
            cancelTimerForAlert(aUspPaging);
            mAlertViewInteractionListener.onRefresh(aUspPaging, aNetworkLoc);
        }
    }

    @Override
    public void onMarkPagingsAsRead(List<UspPaging> aUspPagings)
    {
        if (mAlertViewInteractionListener != null)
        {
            mAlertViewInteractionListener.onMarkPagingsAsRead(aUspPagings);
        }
    }

    @Override
    public void onMarkPagingAsRead(UspPaging aUspPaging)
    {
        if (mAlertViewInteractionListener != null)
        {
            mAlertViewInteractionListener.onMarkPagingAsRead(aUspPaging);
        }
    }

    @Override
    public void onImOptionSelected(final UspIm aUspIm, final UspImOption aOption, boolean aSkipCallback, final boolean resetDnd)
    {
        if (mAlertViewInteractionListener != null)
        {
            // A timer is used only for an option with a data response when neither skipping nor a
            // DND reset is requested. The delayed call passes false for both flags, which matches
            // the values this branch requires.
            if (aOption != null && aOption.hasDataResponse() && !aSkipCallback && !resetDnd)
            {
                AlertViewShowProgress timer = new AlertViewShowProgress(null,
                        new AlertViewShowProgress.TimerStates()
                        {
                            @Override
                            public void timerStarted()
                            {
                                aUspIm.setRequestState(1);
                                updatePagingNotification(aUspIm, false);
                                mAlertViewInteractionListener.onImOptionSelected(aUspIm, aOption, false, false);
                            }

                            @Override
                            public void timerExpired()
                            {
                                aUspIm.setRequestState(2);
                                updatePagingNotification(aUspIm, false);
                            }
                        });

                mAlertTimer.put(aUspIm, timer);
                Context context = mContext.get();
                if (context != null)
                {
                    timer.startTimer(MessagingManager.isDectAvailable(context));
                }
                else
                {
                    timer.startTimer(false);
                }
            }
            else
            {
                // Every other case is forwarded at once with the original flags.
                mAlertViewInteractionListener.onImOptionSelected(aUspIm, aOption, aSkipCallback, resetDnd);
            }
        }
        else
        {
            Trace.error("%s: onImOptionSelected - alert handler is null.", LOG_TAG);
        }
    }

    @Override
    public void onPromptResponse(UspIm aUspIm, UspImOption aSelectedAnswer, String aPromptResponseMsg)
    {
        if (mAlertViewInteractionListener != null)
        {
            mAlertViewInteractionListener.onPromptResponse(aUspIm, aSelectedAnswer, aPromptResponseMsg);
        }
    }

    @Override
    public void onOverflow(UspIm aUspIm, UspImOption aOption)
    {
        if (mAlertViewInteractionListener != null)
        {
            mAlertViewInteractionListener.onOverflow(aUspIm, aOption);
        }
    }

    @Override
    public void onClick(final int aButtonId, final UspCallSetup aUspCallSetup)
    {
        if (mAlertViewInteractionListener != null)
        {
            // A timer is used only when a call response is requested. Otherwise the paging view is
            // refreshed and the click is forwarded immediately.
            if (aUspCallSetup.isCallResponseRequested())
            {
                AlertViewShowProgress timer = new AlertViewShowProgress(null,
                        new AlertViewShowProgress.TimerStates()
                        {
                            @Override
                            public void timerStarted()
                            {
                                aUspCallSetup.setRequestState(1);
                                updatePagingNotification(aUspCallSetup, false);
                                mAlertViewInteractionListener.onClick(aButtonId, aUspCallSetup);
                            }

                            @Override
                            public void timerExpired()
                            {
                                aUspCallSetup.setRequestState(2);
                                updatePagingNotification(aUspCallSetup, false);
                            }
                        });

                mAlertTimer.put(aUspCallSetup, timer);
                Context context = mContext.get();
                if (context != null)
                {
                    timer.startTimer(MessagingManager.isDectAvailable(context));
                }
                else
                {
                    timer.startTimer(false);
                }
            }
            else
            {
                updatePagingNotification(aUspCallSetup, false);
                mAlertViewInteractionListener.onClick(aButtonId, aUspCallSetup);
            }
        }
    }

    private void cancelTimerForAlert(UspPaging aUspPaging)
    {
        AlertViewShowProgress timer = null;

        // An explicit iterator lets matching entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UspPaging, AlertViewShowProgress>> iterator
                = mAlertTimer.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<UspPaging, AlertViewShowProgress> entry = iterator.next();

            // Entries match by axess id rather than by object, so every entry with that id is
            // cancelled and removed.
            if (entry.getKey().getAxessId() == aUspPaging.getAxessId())
            {
                timer = entry.getValue();
                timer.cancelTimer();
                iterator.remove();
            }
        }

        // The argument gets request state 3 only if at least one timer was cancelled.
        if (timer != null)
        {
            aUspPaging.setRequestState(3);
        }
    }

    /**
     * Takes effect the next time updateAdapterWithNotification runs; the current list is left
     * unchanged.
     */
    public void setDisplayOverlayBarSetting(boolean isEnable) {
        mDisplayOverlayBarSetting = isEnable;
    }

    /**
     * Bit flags for mState. Each value is a distinct power of two, so flags combine with OR and
     * are tested with AND.
     */
    public static final class State
    {
        public static final int NOT_SET = 0;
        public static final int OVER_LOCK_SCREEN = 1;
        public static final int CALL_INITIATED = 2;
        public static final int CALL_ACTIVE = 4;
        public static final int KEYGUARD_IS_VISIBLE = 16;
        public static final int BOUNCER_IS_VISIBLE = 32;
        public static final int IS_EMERGENCY_DIALER = 64;
        public static final int INTERACTION_ALLOWED = 8;
        public static final int ACTIVITY_OVER_LOCK_SCREEN = 128;

        private State() {}

        /**
         * ORs every extra flag into the state. For example, add(1, 16, 64) returns 81, and with no
         * extras the state comes back unchanged.
         */
        public static int add(int state, int... extraStates)
        {
            for (int extraState : extraStates)
            {
                state |= extraState;
            }
            return state;
        }

        /**
         * Lists the set flags in a fixed order that differs from their numeric order, and ignores
         * bits outside the flags. For example, 81 gives "[OVER_LOCK_SCREEN, KEYGUARD_IS_VISIBLE,
         * IS_EMERGENCY_DIALER]", and 0 or 256 gives "[NOT_SET]".
         */
        public static String toString(int state)
        {
            StringBuilder stringBuilder = new StringBuilder("[");

            boolean needsSeparator = false;
            if ((state & OVER_LOCK_SCREEN) != NOT_SET)
            {
                stringBuilder.append("OVER_LOCK_SCREEN");
                needsSeparator = true;
            }

            if ((state & CALL_INITIATED) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("CALL_INITIATED");
                needsSeparator = true;
            }

            if ((state & CALL_ACTIVE) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("CALL_ACTIVE");
                needsSeparator = true;
            }

            if ((state & BOUNCER_IS_VISIBLE) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("BOUNCER_IS_VISIBLE");
                needsSeparator = true;
            }

            if ((state & KEYGUARD_IS_VISIBLE) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("KEYGUARD_IS_VISIBLE");
                needsSeparator = true;
            }

            if ((state & IS_EMERGENCY_DIALER) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("IS_EMERGENCY_DIALER");
                needsSeparator = true;
            }

            if ((state & INTERACTION_ALLOWED) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("INTERACTION_ALLOWED");
                needsSeparator = true;
            }

            if ((state & ACTIVITY_OVER_LOCK_SCREEN) != NOT_SET)
            {
                if (needsSeparator)
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append("ACTIVITY_OVER_LOCK_SCREEN");
                needsSeparator = true;
            }

            // needsSeparator doubles as a record that any flag was printed, so it decides when
            // NOT_SET is written.
            if (!needsSeparator)
            {
                stringBuilder.append("NOT_SET");
            }

            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }
}
