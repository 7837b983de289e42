package com.ralvenex.messagemgr;

/**
 * Names the package and class of a service component that intents are addressed to.
 */
public interface ComponentResolver {

    String getComponentPackage();

    String getComponentClassName();
}
