/* Stand-in for the Tapjoy ad SDK, which is not served: ad services are not rebuilt. Only the members the
 * project calls; a run sets how it answers. */
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();
    void onSetUserIDFailure(String error);
}
