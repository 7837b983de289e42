/*
 * Lights the front display for notifications with a full wake lock steered by the proximity
 * sensor, and reports display state. setOnWithProximity(true) registers for proximity events, and
 * each event acquires the lock when nothing is near and releases it when something is.
 * setOnWithProximity(false) or dispose unregisters and releases the lock. isDisplayOn reports a
 * screen lit only by this lock behind the keyguard as off. The synchronized methods share the
 * sensor and lock state.
 */
package com.ralvenex.notifications.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.ralvenex.application.Trace;

public class FrontDisplayHandler implements DisplayStatusReader, SensorEventListener {
	private static final int TURN_ON_SCREEN_WAKELOCK_FLAG = 0x0000000A;
	private static final String WAKELOCK_TAG = "NotificationAlert";
	
	private final PowerManager.WakeLock mTurnOnWakeLock;
	private final PowerManager mPowerManager;
	private final KeyguardManager mKeyguardManager;
	private Sensor mProximity;
	private SensorManager mSensorManager;
	private boolean mIsProximitySenseActive; 

	/**
	 * A reading above this distance counts as nothing near and turns the screen on.
	 */
	private static final float PROXIMITY_VALUE_TURN_ON_SCREEN_THRESHOLD = 5.0f;

	public FrontDisplayHandler(Context context) {
		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on; ON_AFTER_RELEASE keeps it on
		// briefly after release.
		mTurnOnWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKELOCK_TAG);
		// Without reference counting one release frees the lock however often it was acquired,
		// which lets onProximityScreenState use isHeld as the on/off state.
		mTurnOnWakeLock.setReferenceCounted(false);
	}
	
	public boolean isDisplayOn() {
		boolean screenIsOn = mPowerManager.isScreenOn();
		// A screen held on by this lock while the keyguard restricts input is reported as off.
		if( screenIsOn && mTurnOnWakeLock.isHeld() ) {
			if( isDisplayInputRestricted() ) {
				Trace.verbose("Front display is on to show notification, report that it is off");
				return false;
			}
		}
		return screenIsOn;
	}

	public boolean isDisplayInputRestricted() {
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}


	public void dispose() {
		deactivateProximitySensor();
	}
	
	/**
	 * Logs only on a change; activation and deactivation are both no-ops when already in the
	 * requested state.
	 */
	public void setOnWithProximity(boolean on) {
		if (on != mIsProximitySenseActive)
			Trace.verbose("setOnWithProximity: %b", on);
		if (on) {
			activateProximitySensor();
		} else {
			deactivateProximitySensor();
		}
	}
	
    private synchronized boolean activateProximitySensor() {
    	if (mIsProximitySenseActive) {
    		return true;
    	}
    	
		// With no sensor, or a failed registration, the active flag stays false, so events are
		// ignored and this class never lights the screen.
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (mProximity == null) {
			Trace.verbose("No default proximity sensor");
		} else {
			if (mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI) == false) {
				Trace.warning("Failed to register for proximity sensor events");
				mProximity = null;
			}
		}
		mIsProximitySenseActive = mProximity != null;
		return mProximity != null;  
	}

	private synchronized void deactivateProximitySensor() {
		// The lock is released first, so it is freed even when no sensor was ever registered.
		if( mTurnOnWakeLock.isHeld() ) {
			mTurnOnWakeLock.release();
		}
    	if(mProximity == null) {
			return; //In case proximity sensor is missing or could not be registered
		}   	
		if (mIsProximitySenseActive) {
    		mSensorManager.unregisterListener(this);
	    	mProximity = null;
	    	mIsProximitySenseActive = false;
    	}    	
    }


    public void onSensorChanged(SensorEvent event) {
		// Events from any other sensor are ignored, and after deactivation mProximity is null so
		// late events are dropped too.
		if (mProximity == event.sensor) { 
			float distance = event.values[0];
			// Example: a value of 8.0 exceeds 5.0 and turns the screen on; with a maximum range of
			// 5.0, a reading of 5.0 is not above the threshold but equals the range, so it also
			// turns the screen on.
			boolean objectOutOfFindingRange = distance > PROXIMITY_VALUE_TURN_ON_SCREEN_THRESHOLD
											|| distance == event.sensor.getMaximumRange(); //Might be not needed, but it does not hurt either.
			onProximityScreenState(objectOutOfFindingRange);
		}
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
	private synchronized void onProximityScreenState(boolean turnOnScreen) {
		if (!mIsProximitySenseActive) {
			return;
		}

		// Whether the lock is held stands for the screen state, so a repeat of the same reading
		// does nothing.
		boolean screenIsOn = mTurnOnWakeLock.isHeld();
		if (turnOnScreen == screenIsOn) {
			return;
		}

		if( turnOnScreen ) { 
			Trace.extreme("Turning on front display to show a notification");
			mTurnOnWakeLock.acquire();
		}
		else {
			mTurnOnWakeLock.release();
		}
	}
}
