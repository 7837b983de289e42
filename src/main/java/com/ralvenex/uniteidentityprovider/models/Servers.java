/*
 * Holds the UniteAM and Axess server strings and a test-environment flag as a plain value object.
 * The no-argument constructor leaves both strings null and the flag false.
 */
package com.ralvenex.uniteidentityprovider.models;

public class Servers {

    private String mUniteAM;
    private String mAxess;
    private boolean mTestEnvironment;

    public Servers() {
    }

    /**
     * Stores the strings as given, unchecked; the environment argument sets mTestEnvironment.
     */
    public Servers(String uniteAM, String axess,  boolean environment) {
        this.mUniteAM = uniteAM;
        this.mAxess = axess;
        this.mTestEnvironment = environment;
    }

    public String getUniteAM() {
        return mUniteAM;
    }

    public void setUniteAM(String mUniteAM) {
        this.mUniteAM = mUniteAM;
    }

    public String getAxess() {
        return mAxess;
    }

    public void setAxess(String mAxess) {
        this.mAxess = mAxess;
    }
    public boolean ismTestEnvironment() {
        return mTestEnvironment;
    }

    public void setmTestEnvironment(boolean mTestEnvironment) {
        this.mTestEnvironment = mTestEnvironment;
    }
}
