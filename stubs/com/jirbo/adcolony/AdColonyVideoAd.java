/* Stand-in for the AdColony ad SDK, which is not served: ad services are not rebuilt. Only the members
 * the project calls; a run sets whether ads are available. */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    /** The ad on screen, for a run to finish. */
    public static AdColonyVideoAd playing = null;

    private AdColonyAdListener listener;

    /**
     * This stub ignores the zone id, whereas the SDK plays an ad from that zone.
     */
    public AdColonyVideoAd(String zoneId) {}

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /** Plays when an ad is available, else the attempt ends unshown. */
    public void show() {
        if (!AdColony.isAvailable()) {
            listener.onAdColonyAdAttemptFinished(this);
            return;
        }
        wasShown = true;
        playing = this;
        listener.onAdColonyAdStarted(this);
    }

    /** The video ends and the user closes it. */
    public void finish() {
        playing = null;
        listener.onAdColonyAdAttemptFinished(this);
    }
}
