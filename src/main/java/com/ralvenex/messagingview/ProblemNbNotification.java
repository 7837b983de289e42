/*
 * Wraps a problem notification for the notification bar. Clicking only toggles the expanded state,
 * and the limited-access flag is copied from the configuration once, at construction. When the bar
 * removes this notification, its problem-type bits are reported back to the bar. On dismissal
 * those bits are turned into a warning type that the handler mutes.
 */
package com.ralvenex.messagingview;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.problem.ProblemNotification;

/**
 * Represents a problem notification in the notification bar.
 * Is created via its constructor taking a {@link ProblemNbNotificationConfiguration} object.
 */
public class ProblemNbNotification extends NbNotification
{
    private final ProblemNotification mProblemNotification;
    private final boolean mHasLimitedUniteAccess;

    public ProblemNbNotification(ProblemNotification problemNotification,
                                 ProblemNbNotificationConfiguration problemNbNotificationConfig)
    {
        super(problemNotification);
        mProblemNotification = problemNotification;
        // The configuration must be non-null, and later changes to it do not reach this instance.
        mHasLimitedUniteAccess = problemNbNotificationConfig.hasLimitedUniteAccess();
    }

    @Override
    public boolean shallAnimate()
    {
        return true;
    }

    @Override
    public void onClick(INotificationHandler handler)
    {
        // Toggles visibility of problem texts
        setExpanded(!isExpanded());
    }

    public ProblemNotification getProblemNotification()
    {
        return mProblemNotification;
    }

    public boolean hasLimitedUniteAccess()
    {
        return mHasLimitedUniteAccess;
    }

    @Override
    public boolean matchesNotification(NotificationMgrNotification candidateNotification)
    {
        if (candidateNotification instanceof ProblemNotification) {
            ProblemNotification problemNotification = (ProblemNotification) candidateNotification;
            // The whole bit sets must be equal: types 3 and 1 do not match even though they share
            // a bit.
            return (mProblemNotification.getProblemTypes() == problemNotification.getProblemTypes());
        }
        return false;
    }

    @Override
    public void onRemoved(NotificationBar notificationBar)
    {
        super.onRemoved(notificationBar);

        // If either is null, only a warning is logged and the dismissed types are not reported.
        if (notificationBar == null || mProblemNotification == null) {
            Trace.warning("Could not report removal of notification to Notification bar.");
        }
        else {
            notificationBar.addDismissedProblemTypes(mProblemNotification.getProblemTypes());
        }
    }

    @Override
    public void onDismiss(INotificationHandler handler)
    {
        super.onDismiss(handler);
        if (handler != null) {
            // With a null handler nothing is muted.
            handler.muteWarningNotification(getWarningTypeFromProblemType(mProblemNotification.getProblemTypes()));
        }
    }

    // Maps the problem type bits to warning type bits: bit 8 maps to 4, any other bit to 3.
    private int getWarningTypeFromProblemType(final int problemTypes)
    {
        if (problemTypes == 0) {
            return 0;
        }
        int notificationProperty = 0;
        int remainingProblemTypes = problemTypes;
        // For 9, bit 8 is cleared and 1 remains, so the result is 4 | 3 = 7; 8 alone gives 4, and
        // 2 gives 3.
        if ((remainingProblemTypes & 8) != 0) {
            remainingProblemTypes &= ~8;
            notificationProperty = 4;
        }
        if (remainingProblemTypes != 0) {
            notificationProperty |= 3;
        }
        return notificationProperty;
    }
}
