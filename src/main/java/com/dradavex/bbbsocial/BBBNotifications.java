package com.dradavex.bbbsocial;

/**
 * Settings shared by the bbbsocial classes.
 */
public class BBBNotifications {
    /** Turns on the debug log of BBBNotificationHelper and BBBWebViewActivity. */
    public static boolean DEBUG = false;
}
