/* Stand-in for the AdColony ad SDK, which is not served: ad services are not rebuilt. Only the members
 * the project calls; a run sets whether ads are available. */
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean wasShown = false;

    public boolean shown() { return wasShown; }
}
