/* Stand-in for the Tapjoy ad SDK, which is not served: ad services are not rebuilt. Only the members the
 * project calls; a run sets how it answers. */
package com.tapjoy;

public class TJPrivacyPolicy {
    public TJStatus userConsent = TJStatus.UNKNOWN;
    public TJStatus belowConsentAge = TJStatus.UNKNOWN;
    public String usPrivacy = null;

    public void setUserConsent(TJStatus status) { userConsent = status; }
    public void setBelowConsentAge(TJStatus status) { belowConsentAge = status; }
    public void setUSPrivacy(String privacy) { usPrivacy = privacy; }
}
