/* Stand-in for the Tapjoy ad SDK, which is not served: ad services are not rebuilt. Only the members the
 * project calls; a run sets how it answers. */
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);
    void onRequestFailure(TJPlacement placement, TJError error);
    void onContentReady(TJPlacement placement);
    void onContentShow(TJPlacement placement);
    void onContentDismiss(TJPlacement placement);
    void onClick(TJPlacement placement);
    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);
    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
}
