package com.ralvenex.uniteidentityprovider.models;

/**
 * One row of the applications path, holding the "applications" column.
 */
public class Application {

    private String mApplications;

    public Application(String applications) {
        this.mApplications = applications;
    }
}
