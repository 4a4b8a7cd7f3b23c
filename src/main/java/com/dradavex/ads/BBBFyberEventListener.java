/*
 * Fyber listener that passes the app's data-tracking consent and user id on to Fyber's UserInfo
 * and OfferWall, so both parts of that SDK get the same values.
 */
package com.dradavex.ads;

import android.util.Log;

import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent;
import com.fyber.fairbid.user.UserInfo;

/**
 * Event listener for Fyber Connection
 *
 */
public class BBBFyberEventListener extends BBBEventListener
{
    private final static String LOG_TAG = BBBFyberEventListener.class.getSimpleName();
    
    public BBBFyberEventListener() {
        BBBLogger.log(Log.INFO, LOG_TAG, "()");        
    }

    @Override
    public String getClassName() {return BBBFyberEventListener.class.getSimpleName();}
    
    /**
     * Applies one consent choice to GDPR, the US privacy string and LGPD in turn, each taken from
     * the same boolean.
     */
    @Override
    public void giveDataTrackingConsent(boolean givenConsent)
    {
        BBBLogger.log(Log.INFO, LOG_TAG, "giveDataTrackingConsent: "+givenConsent);

        UserInfo.setGdprConsent(givenConsent, BBBAds.getContext());
        OfferWall.setConsent(new OfferWallPrivacyConsent.GDPR(givenConsent));

        // The consent choice picks between two fixed US privacy strings, and each is sent to both
        // UserInfo and OfferWall.
        if (givenConsent) {
            UserInfo.setIabUsPrivacyString("1YNN", BBBAds.getContext());
            OfferWall.setConsent(new OfferWallPrivacyConsent.CCPA("1YNN"));
        }
        else {
            UserInfo.setIabUsPrivacyString("1YYN", BBBAds.getContext());
            OfferWall.setConsent(new OfferWallPrivacyConsent.CCPA("1YYN"));
        }

        // LGPD consent goes to UserInfo only; OfferWall gets no call for it here.
        UserInfo.setLgpdConsent(givenConsent, BBBAds.getContext());
    }
    
    @Override
    public void setUserId(String userId) {
        BBBLogger.log(Log.INFO, LOG_TAG, "setUserId: "+userId);
        // A null id is logged but passed to neither UserInfo nor OfferWall.
        if (userId != null) {
            UserInfo.setUserId(userId);
            OfferWall.setUserId(userId);
        }
    }
}
