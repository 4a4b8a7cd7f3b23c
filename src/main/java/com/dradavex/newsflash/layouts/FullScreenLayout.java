/*
 * Shows one native ad full screen. It finds the view resources by name from a layout prefix,
 * builds the view, then styles the close button, main image, backdrop and action button from the
 * ad's extra-data JSON. setLayoutName picks the prefix from the game name. show checks its inputs
 * on the caller's thread and reports a missing ad to the delegate, then does all view work in one
 * runnable on the UI thread. In that runnable the inherited id fields are filled before
 * prepareView runs, and the impression is reported only after the close button and main image are
 * set. An unexpected exception reports NETWORK_EXCEPTION and closes the view.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.view.View;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full Screen Layout
 */

public class FullScreenLayout extends NewsFlashLayout {

    /**
     * Resource id of the optional arrow next to the action button, filled in show; getIdentifier
     * gives 0 when the layout has no such view, which is why the arrow is only made visible when
     * this is non-zero.
     */
    private int actionArrow;

    @Override
    public void setLayoutName() {

        String gameName = NewsFlash.getInstance().getGameName();


        // Switching on a String throws NullPointerException when the game name is null.
        switch (gameName) {
            // For example, "concert_kings" gives prefix "concertkings", so show looks up
            // "concertkings_native"; any other game uses "fullscreenview_native".
            case "concert_kings":
                layoutName = "concertkings";
                break;

            default:
                layoutName = "fullscreenview";
                break;
        }
    }

    public FullScreenLayout(Activity activity, String placementName, NewsFlashDelegate delegate, boolean isBaseView) {
        super(activity, placementName, delegate, isBaseView);
        setLogTag("FullScreenLayout");
    }

    /**
     * Display the given native ad
     *
     * @param ad - The Native Ad to display
     * @param options - Map of additional information about the context of the show call
     */
    @Override
    public void show(final NativeAd ad, Map<String, String> options) {

        NewsFlash.log(3, LOG_TAG, "show");

        // When the shared base-class checks fail, show stops before any view work is posted.
        if (checkForDefaultShowErrors()) {
            return;
        }

        // A missing ad is reported at once as NETWORK_SHOW_FAILED, before anything is posted to
        // the UI thread.
        if (ad == null) {

            JSONObject data = new JSONObject();

            try {
                data.put("reason", "showNativeAd Call No Native Ads Found");

            } catch (JSONException e) {
                // If the reason cannot be added, the delegate still gets the data object, without
                // a reason.
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
            }

            delegate.onShowFailed("NETWORK_SHOW_FAILED", data);

            return;
        }

        // show returns before this runs, so failures inside reach the delegate later, on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                currentAd = ad;

                try {

                    // Each id is the prefix plus a fixed suffix, for example
                    // "fullscreenview_closeBtn", and is looked up in the app package. All of them
                    // are assigned before prepareView runs.
                    layout = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "layout", activity.getApplicationContext().getPackageName());
                    layoutID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "id", activity.getApplicationContext().getPackageName());
                    closeButton = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_closeBtn", "id", activity.getApplicationContext().getPackageName());
                    mainImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_mainImg", "id", activity.getApplicationContext().getPackageName());
                    actionBtn1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn", "id", activity.getApplicationContext().getPackageName());
                    background = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_backdrop", "id", activity.getApplicationContext().getPackageName());
                    actionArrow = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionArrow", "id", activity.getApplicationContext().getPackageName());

                    // build and set views
                    if (!prepareView()) {
                        return;
                    }

                    // generate json object for extra field
                    String c_img = null;
                    // Stays null when the extra data is not valid JSON; the backdrop and
                    // action-button steps below test for that.
                    JSONObject fields = null;

                    try {
                        // Any JSONException in this block is ignored, so bad extra data only means
                        // c_img stays null and the close button has no delay; fields stays set if
                        // parsing succeeded before the error.
                        fields = new JSONObject(ad.getExtraData());

                        if (fields.has("close_button")){
                            JSONObject c_button = fields.getJSONObject("close_button");

                            c_img = DisplayManager.getInstance().retrieveAssetPath(c_button,"asset_checksum", "asset_url");

                            if(c_button != null && c_button.has("close_delay")){
                                delayCloseButtonActivation(closeButton, c_button.getLong("close_delay"));
                            }
                        }
                    } catch (JSONException ignored) {
                    }

                    // c_img may be null here; on failure the view is torn down, and this method
                    // does not call the delegate.
                    if (!setCloseButtonImg(closeButton, c_img)) {
                        destroyView();
                        return;
                    }

                    // set main image
                    if (!setImageBackground(mainImg, ad.getMainImgUri(), true)) {
                        destroyView();
                        return;
                    }

                    // report impressions.
                    reportImpression();

                    // Missing color or alpha keys leave the backdrop as it is; a value of the
                    // wrong type is logged at level 2 and the ad still shows.
                    if (((fields != null) && fields.has("backdrop"))) {

                        try {

                            JSONObject element = fields.getJSONObject("backdrop");

                            if (element != null) {
                                if (element.has("color")) {
                                    String color = element.getString("color");
                                    setBackgroundColor(background, color);
                                }
                                if (element.has("alpha")){
                                    double alpha = element.getDouble("alpha");
                                    setAlpha(background, (float) alpha);
                                }
                            }

                        } catch (JSONException e) {
                            NewsFlash.log(2, LOG_TAG, "Exception caught when customizing ad backdrop: " + e.getMessage());
                        }
                    }

                    setCloseButtonClick(closeButton, layoutID, isBaseView);
                    // The arrow starts hidden and is shown below only when the first
                    // action_buttons entry has action_arrow.
                    setViewVisibility(actionArrow, View.INVISIBLE);

                    // action button.
                    if (!ad.getAdvertiserData().containsKey("click_url") && (fields == null || !fields.has("action_buttons"))) { // button is not enabled/configured currently
                        activity.findViewById(actionBtn1).setClickable(false);
                    } else {
                        setViewVisibility(actionBtn1, View.VISIBLE);

                        if(ad.getAdvertiserData().containsKey("click_url")) {
                            setActionNativeAdClick(actionBtn1, layoutID, true, 0);
                        }

                        if ((fields != null) && fields.has("action_buttons")) {
                            try {
                                JSONArray actions = fields.getJSONArray("action_buttons");

                                if (actions != null && actions.length() > 0 && actions.get(0) != null) {
                                    JSONObject element = actions.getJSONObject(0);

                                    // The advertiser's click_url wins; the entry's click_url wires
                                    // the click only when the advertiser data lacks one, so the
                                    // handler is set at most once.
                                    if (element != null && !ad.getAdvertiserData().containsKey("click_url") && element.has("click_url")) {
                                        setActionNativeAdClick(actionBtn1, layoutID, true, 0);
                                    }
                                    if(element != null && element.has("action_arrow")) {
                                        if(actionArrow != 0) {
                                            setViewVisibility(actionArrow, View.VISIBLE);
                                        }
                                    }
                                    // When the entry has no action_arrow, getJSONObject throws and
                                    // the catch below logs it at level 2.
                                    setUpActionArrow(actionArrow, element.getJSONObject("action_arrow"), "asset_url", "asset_checksum");
                                }
                            } catch (JSONException e) {
                                NewsFlash.log(2, LOG_TAG, "Exception caught when setting up action arrow: " + e.getMessage());
                            }
                        }
                    }

                } catch (Exception ex) {

                    // Any other runtime failure during setup is logged, reported as
                    // NETWORK_EXCEPTION with the message as reason, and the view is closed.
                    NewsFlash.log(3, LOG_TAG, "Uncaught error: " + ex.getMessage());

                    JSONObject data = new JSONObject();

                    try {
                        data.put("reason", ex.getMessage());

                    } catch (JSONException e) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
                    }

                    delegate.onShowFailed("NETWORK_EXCEPTION", data);

                    closeView(true);
                }
            }
        });
    }
}
