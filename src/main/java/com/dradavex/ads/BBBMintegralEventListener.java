/*
 * Mintegral listener that overrides only getClassName and keeps all other behaviour from
 * BBBEventListener.
 */
package com.dradavex.ads;

public class BBBMintegralEventListener extends BBBEventListener {
    private final static String LOG_TAG = BBBMintegralEventListener.class.getSimpleName();
    @Override
    public String getClassName() {return BBBMintegralEventListener.class.getSimpleName();}
}
