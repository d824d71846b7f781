package com.zalmevel.app.web.offlineApp;

/**
 * The base offline apps the client opens by role; the name is the app's key in the base package
 * data.
 */
public enum OfflineAppType {
    /** The H5 login page. */
    login,
    /** The H5 user picker. */
    select,
    /** The H5 person card, opened with the person's uid. */
    card
}
