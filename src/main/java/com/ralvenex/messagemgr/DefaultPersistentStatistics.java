package com.ralvenex.messagemgr;

import com.ralvenex.application.Stat;

/**
 * Used when no PersistentStatistics is configured: hands each counter to the application's
 * counter statistics.
 */
public final class DefaultPersistentStatistics implements PersistentStatistics {

    private static DefaultPersistentStatistics sSingleton;

    private DefaultPersistentStatistics() {}

    public static synchronized DefaultPersistentStatistics getInstance() {
        if (sSingleton == null) {
            sSingleton = new DefaultPersistentStatistics();
        }
        return sSingleton;
    }

    @Override
    public void incrementCounter(String counterName) {
        Stat.incrementCounter(counterName);
    }
}
