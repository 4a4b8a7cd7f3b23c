/*
 * Forwards consent, user id and age events from the event broadcaster to Tapjoy's privacy policy
 * and user settings. Only setUserId waits for a connection; the privacy calls run whether or not
 * Tapjoy is connected.
 */
package com.dradavex.ads;

import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

public class BBBTapjoyEventListener extends BBBEventListener {
	private static final String LOG_TAG = "BBBTapjoyEventListener";
	
	public BBBTapjoyEventListener() {
		super();
		BBBLogger.log(4, LOG_TAG, "()");	
	}

	@Override
	public String getClassName() {
		return BBBTapjoyEventListener.class.getSimpleName();
	}

	@Override
	public void giveDataTrackingConsent(boolean status) {
		BBBLogger.log(4, LOG_TAG, "giveDataTrackingConsent: "+status);		
		TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
		if (status == true) {
			privacyPolicy.setUserConsent( TJStatus.TRUE );
		} else {
			privacyPolicy.setUserConsent( TJStatus.FALSE );
		}
		// The US privacy string is written only when consent is refused, so granting consent later
		// leaves the earlier string in place.
		if (status == false) {
			privacyPolicy.setUSPrivacy("1YYY");
		}
		
	}
	
	@Override
	public void setUserId(String userId) {
		BBBLogger.log(4, LOG_TAG, "setUserId: "+userId);
		// Before Tapjoy connects the id is dropped here; BBBTapjoy.onCreate passes the mediator's
		// user id at connect time instead.
		if (Tapjoy.isConnected()) {
			Tapjoy.setUserID(userId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                	BBBLogger.log(1, LOG_TAG, "onSetUserIDSuccess");
                }

                @Override
                public void onSetUserIDFailure( String error  ) {
                	BBBLogger.log(1, LOG_TAG, "onSetUserIDFailure");
                }
            });
		}		
	}

	@Override
	public void setUserAge(int age) {
		BBBLogger.log(4, LOG_TAG, "setUserAge: "+age);
		// The age value itself is not used; only the mediator's child-directed setting decides
		// what happens.
		if (BBBMediator.isChildDirected()) {
			// child-directed: mark the user as below consent age and opt out of the advertising id
			Tapjoy.getPrivacyPolicy().setBelowConsentAge( TJStatus.TRUE);
			Tapjoy.optOutAdvertisingID(BBBAds.getContext(), true);
		}
	}

}
