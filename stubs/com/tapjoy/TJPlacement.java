/* Stand-in for the Tapjoy ad SDK, which is not served: ad services are not rebuilt. Only the members the
 * project calls; a run sets how it answers. */
package com.tapjoy;

public class TJPlacement {
    /** The placement whose content is on screen, for a run to click or dismiss. */
    public static TJPlacement shown = null;

    private final String name;
    private final TJPlacementListener listener;
    private boolean available = false;
    private boolean ready = false;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches content over the network and calls back later, this stub
     * answers before returning, from Tapjoy.requestError and Tapjoy.contentAvailable.
     */
    public void requestContent() {
        if (Tapjoy.requestError != null) {
            listener.onRequestFailure(this, Tapjoy.requestError);
            return;
        }
        available = Tapjoy.contentAvailable;
        listener.onRequestSuccess(this);
        if (available) {
            ready = true;
            listener.onContentReady(this);
        }
    }

    public boolean isContentAvailable() { return available; }
    public boolean isContentReady() { return ready; }

    public void showContent() {
        ready = false;
        available = false;
        shown = this;
        listener.onContentShow(this);
    }

    /** The user taps the content. */
    public void click() { listener.onClick(this); }

    /** The user closes the content. */
    public void dismiss() {
        shown = null;
        listener.onContentDismiss(this);
    }
}
