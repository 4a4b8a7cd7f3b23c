/*
 * Facebook listener that overrides only getClassName, leaving every other event to
 * BBBEventListener's handling.
 */
package com.dradavex.ads;

/**
 * Event listener for Facebook Connection
 *
 */
public class BBBFacebookEventListener extends BBBEventListener
{
    private final static String LOG_TAG = BBBFacebookEventListener.class.getSimpleName();

    @Override
    public String getClassName() {return BBBFacebookEventListener.class.getSimpleName();}
}
