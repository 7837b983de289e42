package com.zenvovo.imda.sdk.utils;

import android.os.RemoteException;

import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.exceptions.MdaSdkInternalException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

/**
 * Runs calls to the MDA service so that a failed call, a dead or unbound service (null interface)
 * or bad data gives the caller's fallback instead of an exception.
 */
public final class AidlSafeRoutine {

    public interface IAidlNonNullRoutine<T> {
        T run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IAidlNullableRoutine<T> {
        T run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IAidlVoidRoutine {
        void run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IMdaSdkRoutine {
        void run() throws MdaSdkException;
    }

    private AidlSafeRoutine() {
    }

    /**
     * Runs onFailure, which is expected to throw, when the call fails or returns null.
     */
    public static <T> T run(final IAidlNonNullRoutine<T> routine, final IMdaSdkRoutine onFailure) throws MdaSdkException {
        final T result = run(routine, (T) null);
        if (result == null) {
            onFailure.run();
        }
        return result;
    }

    /**
     * @return the call's result, or defaultValue when it fails or returns null.
     */
    public static <T> T run(final IAidlNonNullRoutine<T> routine, final T defaultValue) {
        try {
            final T result = routine.run();
            return result != null ? result : defaultValue;
        } catch (RemoteException | MdaSdkInternalException | RuntimeException e) {
            MdaSdkLogger.x("MDA service call failed", e);
            return defaultValue;
        }
    }

    /**
     * @return the call's result, or null when it fails.
     */
    public static <T> T run(final IAidlNullableRoutine<T> routine) {
        try {
            return routine.run();
        } catch (RemoteException | MdaSdkInternalException | RuntimeException e) {
            MdaSdkLogger.x("MDA service call failed", e);
            return null;
        }
    }

    /**
     * @return false when the call failed.
     */
    private static boolean tryRun(final IAidlVoidRoutine routine) {
        try {
            routine.run();
            return true;
        } catch (RemoteException | MdaSdkInternalException | RuntimeException e) {
            MdaSdkLogger.x("MDA service call failed", e);
            return false;
        }
    }

    public static void run(final IAidlVoidRoutine routine) {
        tryRun(routine);
    }

    public static void run(final IAidlVoidRoutine routine, final IMdaSdkRoutine onFailure) throws MdaSdkException {
        if (!tryRun(routine)) {
            onFailure.run();
        }
    }
}
