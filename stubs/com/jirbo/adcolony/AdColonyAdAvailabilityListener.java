/* Stand-in for the AdColony ad SDK, which is not served: ad services are not rebuilt. Only the members
 * the project calls; a run sets whether ads are available. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
