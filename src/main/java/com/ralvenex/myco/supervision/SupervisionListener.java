package com.ralvenex.myco.supervision;

/**
 * Answers the supervisor's checks of the application. The inheriting class is named in the
 * application's meta-data and needs a public no-argument constructor.
 */
public abstract class SupervisionListener {

    /**
     * Called each time the supervisor checks the application.
     *
     * @return false to report the application as not working.
     */
    public abstract boolean onSupervise();
}
