package com.ralvenex.unite.axess.activities.base;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnMedicViewDialogFragmentListener;
import com.ralvenex.messagingview.services.MedicOverlayServiceBase;
import com.ralvenex.messagingview.services.MedicOverlayServiceState;
import com.ralvenex.application.util.PlatformUtilities;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract activity, that contains a basic implementation for <i>AXESS myco</i> state handling.
 *
 *<p>
 * Activities that extend this class can override {@link MedicViewActivity#getOwnedStates()}
 * and return the set of <i>AXESS myco</i> states that this activity can change.
 *<p>
 * A state change is only passed to the service if both the current service state and
 * the new state belong to the owned states of this activity.
 * </p>
 * Note:<br>
 * <i>Use {@link MedicViewActivity#applyTransitionAnimAndStart} method when
 * starting a new Activity.
 *</i>
 */
public abstract class MedicViewActivity extends PermissionCheckActivity implements OnMedicViewDialogFragmentListener {
    private static final String LOG_TAG = "MedicViewActivity";

    private MedicOverlayService mMedicOverlayService;
    private MedicOverlayServiceStateHandler mMedicOverlayServiceStateHandler;

    private final ServiceConnection mMedicOverlayServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Trace.verbose("mMedicOverlayServiceConnection:onServiceConnected");
            MedicOverlayServiceBase.LocalBinder binder = (MedicOverlayServiceBase.LocalBinder) service;
            MedicOverlayService medicOverlayService = (MedicOverlayService) binder.getService();
            handleMedicOverlayServiceConnected(medicOverlayService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Trace.verbose("mMedicOverlayServiceConnection:onServiceDisconnected");
            handleMedicOverlayServiceDisConnected();
        }
    };

    private final Set<Integer> mOwnedStates = new HashSet<>();

    /**
     * Calls {@link Context#startActivity(Intent)} with a transition animation.
     * It is recommended to use this method when starting a new activity (instead of just
     * starting it without a transition animation).
     *
     * @param c A context that has been used to start the activity.
     * @param i An intent that contains activity class to start.
     */
    public static void applyTransitionAnimAndStart(Context c, Intent i) {
        // Both animation resources are packed into the options bundle, so the transition plays
        // only when the activity is started through this method.
        Bundle bundle = ActivityOptions.makeCustomAnimation(c, R.anim.task_open_enter, R.anim.task_open_exit).toBundle();
        c.startActivity(i, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar takes the toolbar colour for every subclass.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.toolbarColor));
        // Runs in onCreate, so getOwnedStates() is read once per activity instance and later
        // changes to its result are ignored.
        initializeOwnedStates();
        mMedicOverlayServiceStateHandler = new MedicOverlayServiceStateHandler();
    }

    @Override protected void onStart() {
        super.onStart();
        // Bound in onStart and released in onStop, so the service is held only while the activity
        // is visible.
        bindMedicOverlayService();
    }

    @Override
    protected void onPause() {
        // State 6 is always owned, so it is sent whenever the service's current state is owned as
        // well. It is set before super.onPause().
        setMedicOverlayServiceState(6);
        super.onPause();
    }

    @Override protected void onStop() {
        // Sent before unbinding, while the service is still bound.
        setMedicOverlayServiceState(7);
        if (mMedicOverlayService != null) {
            unbindMedicOverlayService();
        } else {
            PlatformUtilities.safelyUnbindService(this, mMedicOverlayServiceConnection);
        }
        super.onStop();
    }

    @Override
    public void onDialogShown() {
        mMedicOverlayServiceStateHandler.notifyMedicViewDialogShown();
    }

    @Override
    public void onDialogDismissed() {
        mMedicOverlayServiceStateHandler.notifyMedicViewDialogDismissed();
    }

    /**
     * Accesses to MedicOverlayService instance inside a class, that extends MedicViewActivity class.
     *
     * @return Current {@link MedicOverlayService} instance.
     */
    public MedicOverlayService getMedicOverlayService() {
        return mMedicOverlayService;
    }

    protected final void bindMedicOverlayService() {
        Trace.verbose("bindToMedicOverlayService");
        Intent bindIntent = new Intent(this, MedicOverlayService.class);
        bindService(bindIntent, mMedicOverlayServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected final void unbindMedicOverlayService() {
        // Order matters: the disconnecting hook still receives the bound service,
        // getMedicOverlayService() returns null from the next line on, and the disconnected hook
        // runs only after the unbind.
        onMedicOverlayServiceDisconnecting(mMedicOverlayService);
        mMedicOverlayService = null;
        mMedicOverlayServiceStateHandler.setMedicOverlayService(null);
        PlatformUtilities.safelyUnbindService(this, mMedicOverlayServiceConnection);
        onMedicOverlayServiceDisconnected();
    }

    /**
     * Is called by {@link #mMedicOverlayServiceConnection}
     * to handle service binding.
     * @param service MedicOverlayService instance.
     */
    final void handleMedicOverlayServiceConnected(MedicOverlayService service) {
        // A finishing activity never stores the service, so subclasses get no
        // onMedicOverlayServiceConnected() call.
        if (isFinishing()) {
            return;
        }

        mMedicOverlayService = service;
        // The handler gets the service first, which pushes any stored state and dialog flag at
        // once. Only then does the subclass hook run.
        mMedicOverlayServiceStateHandler.setMedicOverlayService(mMedicOverlayService);
        onMedicOverlayServiceConnected(mMedicOverlayService);
    }

    /**
     * Is called by {@link #mMedicOverlayServiceConnection} to handle service disconnection.
     */
    final void handleMedicOverlayServiceDisConnected() {
        // Clearing the handler's reference keeps later state changes stored locally instead of
        // pushed. They are sent when the service connects again.
        mMedicOverlayService = null;
        mMedicOverlayServiceStateHandler.setMedicOverlayService(null);
        onMedicOverlayServiceDisconnected();
    }

    /**
     * Changes the <i>AXESS myco</i> state.
     *
     *<p>
     *<i>AXESS Messaging</i> sends changed state to <i>AXESS myco</i> only if state is on owned states list
     *and current state of <i>AXESS myco</i> is on owned states list.
     *<p/>
     * @param newState - a new state of <i>myco</i> that will be set for application.
     */
    public void setMedicOverlayServiceState(int newState) {
        setMedicOverlayServiceState(newState, null, null);
    }

    /**
     * Changes the <i>AXESS myco</i> state and counterpart with associated paging
     * that are appropriate to the state.
     *
     * <p>
     * <i>AXESS Messaging</i> sends changed state to <i>AXESS myco</i> only if state is on owned states list
     *and current state of <i>AXESS myco</i> is on owned states list.
     *<p/>
     * @param newState                  New state of <i>myco</i> that will be set for application.
     * @param uspPaging                    Associated paging.
     * @param counterpart               Associated counterpart.
     */
    protected void setMedicOverlayServiceState(int newState, UspPaging uspPaging, String counterpart) {
        mMedicOverlayServiceStateHandler.setState(newState, uspPaging, counterpart, mOwnedStates);
    }

    /**
     * Gets list of <i>AXESS myco</i> states that this activity can change.
     * By default, returns an empty set.
     *
     * @return Set of owned states.
     */
    protected Set<Integer> getOwnedStates() {
        return Collections.emptySet();
    }

    /**
     * States 0, 7 and 6 are owned by every activity. A subclass can only add to them, and
     * duplicates from getOwnedStates() collapse in the set.
     */
    private void initializeOwnedStates() {
        mOwnedStates.clear();

        mOwnedStates.add(0);
        mOwnedStates.add(7);
        mOwnedStates.add(6);
        mOwnedStates.addAll(getOwnedStates());
    }

    /**
     * Is called when service binding is finished.
     * @param service Bound MedicOverlayService instance.
     */
    protected void onMedicOverlayServiceConnected(MedicOverlayService service) {
    }

    /**
     * Is called after interface client is unbound.
     */
    protected void onMedicOverlayServiceDisconnected() {
    }

    /**
     * Is called before service is disconnected. <i>Disconnecting</i>
     * does not mean actual disconnection, just start of the disconnection process.
     * @param service Bound MedicOverlayService instance.
     */
    protected void onMedicOverlayServiceDisconnecting(MedicOverlayService service) {
    }


    /**
     * Holds the last requested state and the dialog count even while no service is bound, and
     * pushes them whenever the service, state or dialog visibility changes.
     */
    private static class MedicOverlayServiceStateHandler {
        private final MedicOverlayServiceState mState = new MedicOverlayServiceState();
        private MedicOverlayService mMedicOverlayService;
        private int mVisibleDialogsCount;

        // Don't change state if it's owned by another activity
        // 'Undefined', 'pausing' and 'stopping' states are always owned
        // Set is initialized by #setState()
        private Set<Integer> mOwnedStates = Collections.emptySet();

        void setState(int newState, UspPaging newUspPaging, String newCounterpart, Set<Integer> ownedStates) {
            // The new state is stored whether or not it is owned; ownership only decides if it is
            // pushed. A refused state stays stored and is pushed again by later dialog or binding
            // updates.
            mState.setMedicViewState(newState);
            mState.setUspPaging(newUspPaging);
            mState.setCounterpart(newCounterpart);

            // make sure that a state which is not owned by this activity is not overwritten
            mOwnedStates = ownedStates;

            updateServiceState();
        }

        void notifyMedicViewDialogShown() {
            // A counter rather than a flag, so nested dialogs work. With two dialogs shown and one
            // dismissed, the flag stays visible.
            mVisibleDialogsCount++;
            mState.setMedicViewDialogVisible(isMedicViewDialogVisible());
            updateServiceState();
        }

        void notifyMedicViewDialogDismissed() {
            // A dismiss without a matching show is ignored, so the count never goes negative.
            if (mVisibleDialogsCount > 0) {
                mVisibleDialogsCount--;
                mState.setMedicViewDialogVisible(isMedicViewDialogVisible());
                updateServiceState();
            }
        }

        void setMedicOverlayService(MedicOverlayService service) {
            mMedicOverlayService = service;
            updateServiceState();
        }

        private void updateServiceState() {
            if (mMedicOverlayService == null) {
                return;
            }

            // A stored state of 0 is never pushed. Dialog and binding updates are dropped with a
            // warning while it is 0.
            if (mState.getMedicViewState() == 0) {
                Trace.warning("%s: tried to set service state with undefined medic view state", LOG_TAG);
                return;
            }

            // Example: an activity owning {0, 6, 7, 5} with the service currently at 3 pushes
            // nothing, not even 6, because 3 belongs to another activity.
            if (canChangeState(mMedicOverlayService.getMedicViewState())) {
                mMedicOverlayService.setMedicOverlayServiceState(mState);
            }
        }

        private boolean canChangeState(int currentState) {
            return mOwnedStates.contains(currentState) && mOwnedStates.contains(mState.getMedicViewState());
        }

        private boolean isMedicViewDialogVisible() {
            return mVisibleDialogsCount > 0;
        }
    }
}
