/*
 * Shows one native ad full screen: main image, title, description, up to three action buttons and
 * an optional countdown, plus an optional horizontal strip of thumbnails for later ads in the same
 * placement. show() must run first: on the UI thread it resolves every view id from resources
 * named after the layout name, sets up the close button and backdrop, works out the carousel
 * range, builds the thumbnail items and hands the base ad to populateView. Tapping a selectable
 * thumbnail calls populateView again with that ad, which rebuilds text, buttons and timer on the
 * same views. Every ad shown is recorded once in seenAdsIds, which drives both impression
 * reporting and the "ids" report parameter. The countdown and the button pulse repeat on Handler
 * callbacks that stop once another ad is showing or the view is gone.
 */
package com.dradavex.newsflash.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NativeAdPlacement;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.HorizontalListView;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewAdapter;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewCarouselThumbnail;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes view ids and state held by FullScreenLayout (currentAd, activity, delegate, the
 * actionBtn ids), so the ids are only valid after show() has resolved them.
 */
public class FullScreenSelectCarousel extends FullScreenLayout {

    // instance vars
    private List<NativeAd> ads;
    /**
     * Index into ads of the ad on screen. It stays -1 when the carousel is off, so no thumbnail is
     * then highlighted.
     */
    private int currentIndex = -1;
    /**
     * Inclusive start of the thumbnail range in ads. The thumbnail at list position p always
     * stands for ads index minIndex + p.
     */
    private int minIndex = -1;
    /**
     * Inclusive end of the thumbnail range, clamped in show() to the last index of ads.
     */
    private int maxIndex = -1;
    /**
     * Set only when the ad's "carousel.active" flag is true. Cleared again when fewer than two ads
     * are asked for or the base ad can't be found in its placement.
     */
    private boolean carousel = false;

    /**
     * Assigned in show() from the layout. populateView dereferences it without a check, so it
     * needs show() to have run.
     */
    private HorizontalListView listView = null;
    private ListViewAdapter listViewAdapter = null;
    /**
     * Thumbnail items in carousel order. show() replaces the list on every call, and it is empty
     * when the carousel is off.
     */
    private List<ListViewItem> listViewItems = new LinkedList<>();

    /**
     * Unique ids of the ads already shown, with no duplicates. populateView reports an impression
     * only for ids not yet in it, and getReportParams sends it as "ids".
     */
    private List<Integer> seenAdsIds = new LinkedList<>();
    /**
     * Lets the anonymous Runnables and listeners in show() reach this layout, where `this` would
     * mean the inner object.
     */
    private FullScreenSelectCarousel self = this;
    /**
     * Resource id of the description backdrop image. It is 0 until show() looks it up, and stays 0
     * if the layout has no such view.
     */
    private int descriptionBackgroundImg = 0;
    /**
     * Resource id of the HorizontalListView holding the thumbnails, resolved in show().
     */
    private int scrollableThumbList = 0;

    public FullScreenSelectCarousel(Activity activity, String placementName, NewsFlashDelegate delegate, boolean isBaseView) {
        super(activity, placementName, delegate, isBaseView);
        // The tag labels every log line written by this layout.
        setLogTag("FullScreenSelectCarousel");
    }

    // listener for carousel thumbnail cells. when a selectable one is clicked, populate the view with that ad
    private void onItemSelected(int position) {
        // The position comes from the list view and is mapped back into ads through minIndex. For
        // example, with minIndex 3 and position 2 the ad shown is ads.get(5).
        ListViewCarouselThumbnail item;
        item = (ListViewCarouselThumbnail) listViewItems.get(position);
        // Tapping an item that isn't selectable does nothing, so the current ad stays on screen.
        if (item.isSelectable() == true) {
            populateView(ads.get(minIndex + position), minIndex + position);
        }
    }

    @Override
    protected JSONObject getReportParams(NativeAd nativeAd, String eventName) {
        // Adds the seen ad ids as a JSON array under "ids" to the superclass parameters. With ads
        // 12 and 40 already shown this gives "ids":[12,40]. If a JSON error occurs it is logged
        // and the parameters go out without "ids".
        JSONObject reportParams = super.getReportParams(nativeAd, eventName);
        try {
            if (seenAdsIds != null)
            {
                JSONArray idArray = new JSONArray();
                for (Integer anId : seenAdsIds) {
                    idArray.put(anId.intValue());
                }
                reportParams.put("ids", idArray);
            }
        } catch (JSONException e) {
            NewsFlash.log(2, LOG_TAG, "getReportParams Error - " + e.toString());
        }
        return reportParams;
    }

    /**
     * Fills every view from the ad's extra data and makes it the current ad. The title gates the
     * description, the description gates the timer and text panel, and each button slot is hidden
     * on its own when its setup fails. A failed main image calls destroyView and returns silently.
     * Any other exception reports NETWORK_EXCEPTION to the delegate and closes the view.
     */
    public void populateView(NativeAd nativeAd, int index) {
        NewsFlash.log(4, LOG_TAG, "populateView");
        try {
            // currentAd has to change first, because running timer and pulse callbacks compare
            // against it to stop themselves.
            currentAd = nativeAd;
            currentIndex = index;
            boolean success = true;

            // highlight the selected thumbnail and keep the current scroll position
            for (int i = 0; i < listViewItems.size(); i++) {
                // Thumbnail i stands for ads index minIndex + i. With minIndex 4 and currentIndex
                // 6, only item 2 is selected.
                if (minIndex + i == currentIndex)
                {
                    ((ListViewCarouselThumbnail) listViewItems.get(i)).setSelected(true);
                } else {
                    ((ListViewCarouselThumbnail) listViewItems.get(i)).setSelected(false);
                }
            }
            // Setting the adapter again redraws the changed selection but resets the scroll. The
            // position is saved and restored so the strip doesn't jump back to the start.
            int position = listView.getCurrentScrollPosition();
            listView.setAdapter(listViewAdapter);
            listView.scrollTo(position);
            listViewAdapter.notifyDataSetChanged();

            // show() already put the base ad's id into seenAdsIds and reports its impression
            // itself, so this call fires only for ads chosen from the carousel, once per ad.
            if (seenAdsIds.contains(nativeAd.getUniqueId()) == false) {
                seenAdsIds.add(nativeAd.getUniqueId());
                NewsFlash.getInstance().reportNativeAdImpression(currentAd.getUniqueId(), currentAd.getPlacementName());
            }
            // reset any pending button animations
            addAnimation(actionBtn1, null);
            addAnimation(actionBtn2, null);
            addAnimation(actionBtn3, null);

            // The main image is required. Without it the view is torn down and no failure is
            // passed to the delegate.
            success = setImageBackground(mainImg, nativeAd.getMainImgUri(), true);

            if (success == false) {
                destroyView();
                return;
            }
            // A fresh parse on every call, so changing it below (the timer placeholder text) never
            // alters the ad's stored extra data. Bad JSON here falls through to the outer catch.
            JSONObject extraData = new JSONObject(nativeAd.getExtraData());
            // success is reused as a running flag. The title shows only if "title" exists and both
            // its text and asset setup succeed.
            success = extraData.has("title");
            if (success) {
                setViewVisibility(titleBar, View.VISIBLE);

                try {
                    JSONObject titleData = extraData.getJSONObject("title");
                    if (titleData.has("text")) {
                        JSONObject titleTextData = titleData.getJSONObject("text");
                        // Titles are capped at two lines.
                        setMaxTextLines(titleText, 2);
                        success = setFieldTextWithAttributes(titleText, titleTextData);
                    }

                    if (titleData.has("asset")) {
                        JSONObject titleDataAsset = titleData.getJSONObject("asset");
                        String assetPath = DisplayManager.getInstance().retrieveAssetPath(titleDataAsset, "asset_checksum", "asset_url");
                        // A missing asset path or a failed image load hides the whole title bar
                        // below.
                        if (assetPath == null || setImageBackground(titleImg, assetPath, false) == false) {
                            success = false;
                        }
                        // The tint is applied whenever "asset_color" is present, even if loading
                        // the image failed.
                        if (titleDataAsset.has("asset_color")) {
                            setColorFilter(titleImg, titleDataAsset.getString("asset_color"));
                        }
                    }


                } catch (JSONException e) {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up title: " + e.getMessage());
                    success = false;
                }
            }

            // This flag later decides whether the description, the timer and the text panel are
            // shown at all.
            boolean titleIsVisible = true;
            if (success == false) {
                setViewVisibility(titleBar, View.GONE);
                titleIsVisible = false;
            }

            // The description is only set up while the title is visible. If "description" is
            // missing or its setup fails, titleIsVisible is cleared too, which skips the timer and
            // hides the whole text panel.
            success = extraData.has("description");

            if (success && titleIsVisible) {
                setViewVisibility(descriptionText, View.VISIBLE);

                try {
                   JSONObject descriptionData = extraData.getJSONObject("description");

                    if (descriptionData.has("text")) {
                        JSONObject descriptionTextData = descriptionData.getJSONObject("text");
                        // Descriptions may wrap to 20 lines, unlike the two-line title and
                        // buttons.
                        setMaxTextLines(descriptionText, 20);
                        success = setFieldTextWithAttributes(descriptionText, descriptionTextData);
                    }

                    if (descriptionData.has("asset")) {
                        JSONObject descriptionDataAsset = descriptionData.getJSONObject("asset");
                        String assetPath = DisplayManager.getInstance().retrieveAssetPath(descriptionDataAsset, "asset_checksum", "asset_url");
                        // The asset is drawn into the description backdrop view, not the text
                        // view. A failure hides the description text.
                        if (assetPath == null || setImageBackground(descriptionBackgroundImg, assetPath, false) == false) {
                            success = false;
                        }
                        if (descriptionDataAsset.has("asset_color")) {
                            setColorFilter(descriptionBackgroundImg, descriptionDataAsset.getString("asset_color"));
                        }
                    }


                } catch (JSONException e) {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up description: " + e.getMessage());
                    success = false;
                }
            }

            if (success == false) {
                setViewVisibility(descriptionText, View.GONE);
                titleIsVisible = false;
            }

            // set up the action buttons
            boolean buttonVisible = false;
            // The number of entries picks the slots: 1 uses slot 3, 2 uses slots 2 and 3, and 3 or
            // more uses slots 1 to 3 with only the first three entries. Any slot whose setupButton
            // returns false is hidden alone, and the others stay.
            JSONArray actionButtons = null;
            if (extraData.has("action_buttons")) {
                try {
                    actionButtons = extraData.getJSONArray("action_buttons");
                    NewsFlash.log(4, LOG_TAG, "Found " + actionButtons.length() + " action buttons");
                    // if no action buttons are specified, hide them all
                    if (actionButtons.length() == 0) {
                        // An empty array hides all three slots in the block after this one.
                        buttonVisible = false;
                    } else {
                        buttonVisible = true;
                        if (actionButtons.length() == 1) {
                            setViewVisibility(actionBtn1, View.GONE);
                            setViewVisibility(actionBtn2, View.GONE);
                            setViewVisibility(actionBtn3, View.VISIBLE);
                            // The index passed is the entry's position in the JSON array, not the
                            // slot number. Here entry 0 goes to slot 3.
                            if (setupButton(actionButtons.getJSONObject(0),
                                    0,
                                    actionBtn3,
                                    actionBtnText3,
                                    actionBtnIcon3,
                                    actionBtnImg3) == false) {
                                setViewVisibility(actionBtn3, View.GONE);
                            }
                        } else if (actionButtons.length() == 2) {
                            setViewVisibility(actionBtn1, View.GONE);
                            setViewVisibility(actionBtn2, View.VISIBLE);
                            setViewVisibility(actionBtn3, View.VISIBLE);
                            if (setupButton(actionButtons.getJSONObject(0),
                                    0,
                                    actionBtn2,
                                    actionBtnText2,
                                    actionBtnIcon2,
                                    actionBtnImg2) == false) {
                                setViewVisibility(actionBtn2, View.GONE);
                            }
                            if (setupButton(actionButtons.getJSONObject(1),
                                    1,
                                    actionBtn3,
                                    actionBtnText3,
                                    actionBtnIcon3,
                                    actionBtnImg3) == false) {
                                setViewVisibility(actionBtn3, View.GONE);
                            }
                        } else {
                            setViewVisibility(actionBtn1, View.VISIBLE);
                            setViewVisibility(actionBtn2, View.VISIBLE);
                            setViewVisibility(actionBtn3, View.VISIBLE);
                            if (setupButton(actionButtons.getJSONObject(0),
                                    0,
                                    actionBtn1,
                                    actionBtnText1,
                                    actionBtnIcon1,
                                    actionBtnImg1) == false) {
                                setViewVisibility(actionBtn1, View.GONE);
                            }
                            if (setupButton(actionButtons.getJSONObject(1),
                                    1,
                                    actionBtn2,
                                    actionBtnText2,
                                    actionBtnIcon2,
                                    actionBtnImg2) == false) {
                                setViewVisibility(actionBtn2, View.GONE);
                            }
                            if (setupButton(actionButtons.getJSONObject(2),
                                    2,
                                    actionBtn3,
                                    actionBtnText3,
                                    actionBtnIcon3,
                                    actionBtnImg3) == false) {
                                setViewVisibility(actionBtn3, View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up action buttons: " + e.getMessage());
                    // A malformed array hides every button, including slots already set up before
                    // the error.
                    buttonVisible = false;
                }
            }

            if (buttonVisible == false) {
                NewsFlash.log(4, LOG_TAG, "No action buttons");
                setViewVisibility(actionBtn1, View.GONE);
                setViewVisibility(actionBtn2, View.GONE);
                setViewVisibility(actionBtn3, View.GONE);
            }

            // A countdown needs both a "timer" object and a server time offset from NewsFlash.
            // Without the offset, end_time_ms can't be related to the device clock.
            boolean timerIsVisible = extraData.has("timer") && NewsFlash.getInstance().getOffsetTime() != null;
            // titleIsVisible is false here when the title or description failed, so no timer runs
            // in that case.
            if (timerIsVisible && titleIsVisible) {
                // Use a handler to update the text at a fixed interval
                setViewVisibility(timerText, View.VISIBLE);
                try {
                    JSONObject timerData = extraData.getJSONObject("timer");
                    if (timerData.has("end_time_ms")) {

                        // The time left is end_time_ms plus the offset minus the device time. For
                        // example, 100000 + 2000 - 95000 = 7000 ms left.
                        long timeleft = timerData.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();
                        // An ad that has already expired loses its buttons at once, before the
                        // first timer tick has run.
                        if (timeleft < 0)
                        {
                            setViewVisibility(actionBtn1, View.GONE);
                            setViewVisibility(actionBtn2, View.GONE);
                            setViewVisibility(actionBtn3, View.GONE);
                        }

                        setMaxTextLines(timerText, 2);
                        if (timerData.has("text")) {
                            JSONObject timerTextData = timerData.getJSONObject("text");
                            // Styles the timer view from the ad's text attributes while leaving it
                            // blank. The real countdown string is written by the first tick.
                            timerTextData.put("text", " ");
                            setFieldTextWithAttributes(timerText, timerTextData);
                        }

                        // The Handler is bound to the thread running populateView, which is the UI
                        // thread when it is called from show() or a thumbnail tap. The first tick
                        // is posted with no delay.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // The id of the ad this timer was started for, captured once. Each
                            // tick compares it with currentAd, so a timer left over from a
                            // previous ad stops without reposting.
                            int adId = currentAd.getUniqueId();

                            @Override
                            public void run() {
                                try {
                                    // only do the update if this is still the same ad
                                    if (currentAd.getUniqueId() == adId) {
                                        // check to make sure the view hasn't been dismissed
                                        if (activity.findViewById(timerText) != null) {
                                            // re-read the timer data
                                            JSONObject timerData = extraData.getJSONObject("timer");

                                            // calculate the time difference and continue setting up the string
                                            long timeleft = timerData.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();
                                            // Uses the same offset formula as the setup above,
                                            // recomputed on every tick so the text keeps counting
                                            // down.
                                            String timeString = LayoutUtils.getInstance().formatTime(timeleft);

                                            // check for prefix and add if necessary
                                            if (timerData.has("prefix")) {
                                                String prefix = timerData.getString("prefix");
                                                if (prefix != null && prefix.isEmpty() == false) {
                                                    // A non-empty prefix is joined with one space. For
                                                    // example, "Ends in" gives "Ends in <time>", and a
                                                    // suffix is added the same way after the time.
                                                    timeString = prefix + " " + timeString;
                                                }
                                            }

                                            // check for suffix and add if necessary
                                            if (timerData.has("suffix")) {
                                                String suffix = timerData.getString("suffix");
                                                if (suffix != null && suffix.isEmpty() == false) {
                                                    timeString = timeString + " " + suffix;
                                                }
                                            }

                                            // The text is written before the expiry check, so the
                                            // last tick still shows the formatted time unless
                                            // "end_text" replaces it.
                                            setFieldText(timerText, timeString);

                                            // if there is time left, set another handler
                                            if (timeleft > 0) {
                                                // While time remains, the same Runnable is reposted
                                                // every 500 ms. The loop ends when the time runs
                                                // out, the ad changes or the timer view is gone.
                                                handler.postDelayed(this, 500);
                                            } else {
                                                NewsFlash.log(4, LOG_TAG, "Ad Expired");
                                                // hide all the buttons regardless of what was specified in the original settings
                                                setViewVisibility(actionBtn1, View.GONE);
                                                setViewVisibility(actionBtn2, View.GONE);
                                                setViewVisibility(actionBtn3, View.GONE);

                                                // now check for the end text, and display that if necessary
                                                if (timerData.has("end_text")) {
                                                    // The end text replaces the countdown only after
                                                    // expiry. Without it, the last formatted time stays
                                                    // on screen.
                                                    setFieldText(timerText, timerData.getString("end_text"));
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A JSON error during a tick hides the timer and ends the
                                    // loop, because nothing is reposted.
                                    NewsFlash.log(2, LOG_TAG, "Exception caught in timer update: " + e.getMessage());
                                    setViewVisibility(timerText, View.GONE);
                                }
                            }
                        }, 0);

                    } else {
                        timerIsVisible = false;
                    }
                } catch (JSONException e) {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up timer: " + e.getMessage());
                    timerIsVisible = false;
                }
            }
            if (timerIsVisible == false) {
                setViewVisibility(timerText, View.GONE);
                // Only the missing offset is logged. A missing "end_time_ms" or a parse error just
                // hides the timer.
                if (extraData.has("timer") && NewsFlash.getInstance().getOffsetTime() == null) {
                    NewsFlash.log(2, LOG_TAG, "Timer defined, but Newsflash doesn't have an offset");
                }
            }

            // INVISIBLE hides the text panel but keeps its space in the layout, unlike the GONE
            // used for single fields.
            if (titleIsVisible == false) {
                // hide the text panel
                setViewVisibility(textPanel, View.INVISIBLE);
            } else {
                setViewVisibility(textPanel, View.VISIBLE);
            }
        } catch (Exception e) {
            NewsFlash.log(2, LOG_TAG, "Exception caught trying to update carousel: " + e.getMessage());
            JSONObject params = new JSONObject();
            try {
                params.put("reason", e.getMessage());
            } catch (JSONException e1) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
            }
            // Any error in populateView, whether from show() or a thumbnail tap, fails the whole
            // show and closes the view.
            delegate.onShowFailed("NETWORK_EXCEPTION", params);
            closeView(true);
            return;
        }
    }
    /**
     * Scales the view to 1.125 over 450 ms and reverses once, so one pulse lasts 900 ms. The first
     * pulse starts after 2000 ms, and each later one is posted 2500 - 900 = 1600 ms after the last
     * ends, so pulses start every 2.5 s. Each Handler is passed to addAnimation under the view id,
     * and populateView passes null there for every button before it sets up a new ad.
     */
    protected void pulseAnimation(final int viewID) {
        final View v = activity.findViewById(viewID);
        // Captures the ad shown when the pulse was set up, so the end listener can tell whether
        // another ad has replaced it.
        final NativeAd pulsedAd = currentAd;
        // A button id missing from the layout means no pulse is scheduled at all.
        if (v != null)
        {
            final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 1.125f), PropertyValuesHolder.ofFloat("scaleY", 1.125f));
            scaleDown.setDuration(450);
            // One repeat in REVERSE mode returns the view to its normal size at the end of each
            // pulse.
            scaleDown.setRepeatCount(1);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Showing another ad resets the buttons, but a pulse already running still
                    // ends here; its loop stops so it does not carry over to the new ad.
                    if (currentAd != pulsedAd) {
                        // Another ad is showing, so no further pulse is posted.
                        return;
                    }

                    Handler handler = new Handler();

                    // restart the pulse while the view is still shown
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            v.clearAnimation();
                            // Restarts only while the view is still attached and visible. A hidden
                            // or dismissed button ends the loop here.
                            if (activity.findViewById(viewID) != null && v.getVisibility() == View.VISIBLE) {
                                scaleDown.start();
                            }
                        }
                    }, 2500 - scaleDown.getDuration()*2);

                    // Replaces the Handler stored for this view with the one just posted, so the
                    // next button reset refers to the live loop.
                    addAnimation(viewID, handler);
                }
            });


            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.clearAnimation();
                    scaleDown.start();
                }
            }, 2000);

            // Stores the Handler for the first delayed start under the same view id.
            addAnimation(viewID, handler);
        }
    }

    @Override
    public void setLayoutName() {
        // The prefix of every resource name that show() looks up, such as
        // "fullscreenselectcarousel_native" and "fullscreenselectcarousel_actionBtn1".
        self.layoutName = "fullscreenselectcarousel";
    }

    /**
     * Sets up one button slot from a JSON entry and returns false whenever the slot should be
     * hidden. That happens when a background asset, the text or "click_url" is missing or fails,
     * or on a JSON error. Steps run in this order: background, text (a localized price for product
     * buttons), optional icon, click action, pulse, text colour and font.
     */
    protected boolean setupButton(JSONObject buttonData, int index, int button, int textViewID, int iconImgID, int backgroundImgID) {
        // A null entry can come only from a direct caller. JSONArray.getJSONObject throws instead
        // of returning null.
        if (buttonData == null) {
            return false;
        }

        try {

            // check to see if background is specified.
            if (backgroundImgID > 0) {
                // When the slot has a background view, "asset" is required. getJSONObject throws
                // if it is missing, and the catch below then returns false.
                NewsFlash.log(4, LOG_TAG, "setupButton: Setting up button background");



                    JSONObject buttonDataAsset = buttonData.getJSONObject("asset");
                    String assetPath = DisplayManager.getInstance().retrieveAssetPath(buttonDataAsset, "asset_checksum", "asset_url");
                    if (assetPath != null) {
                        if (setImageBackground(backgroundImgID, assetPath, true) == false) {
                            return false;
                        }

                        if (buttonDataAsset.has("asset_color")) {
                            setColorFilter(backgroundImgID, buttonDataAsset.getString("asset_color"));
                        }
                    } else{
                        return false;
                    }


            }

            // retrieve info about the title and set up max number of lines
            // we support up to 2 lines
            setMaxTextLines(textViewID, 2);

            // Stays false until some text has been applied to the button. A button without text is
            // rejected.
            boolean textIsOK = false;
            JSONObject buttonConfigText = null;

            // if this is a product button we need to retrieve the localized price
            if (buttonData.has("button_type") && buttonData.getString("button_type").equals("product")) {
                NewsFlash.log(4, LOG_TAG, "setupButton: Setting up product button");
                if (buttonData.has("product_info")) {
                    JSONObject productData = buttonData.getJSONObject("product_info");
                    if (productData.has("product_id")) {
                        // The delegate supplies the display price for the product id. A null price
                        // leaves the configured text from the copied attributes in place.
                        String localizedPrice = self.delegate.getLocalizedPrice(productData.getString("product_id"));

                        // copy the text attributes so the price can be set without touching the ad data
                        JSONObject priceText = new JSONObject();
                        if (buttonData.has("text")) {
                            // The copy is made through toString, so the price can be put into
                            // priceText while buttonData's own "text" object stays untouched.
                            priceText = new JSONObject(buttonData.getJSONObject("text").toString());
                        }
                        if (localizedPrice != null) {
                            priceText.put("text", localizedPrice);
                        }
                        // If this fails, textIsOK stays false and the plain configured text is
                        // tried next.
                        textIsOK = setFieldTextWithAttributes(textViewID, priceText);
                    }
                }
            }

            // Kept for the fallback text and for the "text_color" override at the end.
            if (buttonData.has("text")) {
                buttonConfigText = buttonData.getJSONObject("text");
            }

            // check if text was set. either it was not a product button or we failed to set
            // properly
            if (textIsOK == false && buttonConfigText != null && buttonConfigText.has("text")) {
                NewsFlash.log(4, LOG_TAG, "setupButton: Setting up regular button text: " + buttonData.getString("text"));
                // Reached for non-product buttons, or for product buttons with no product id or a
                // failed price text. It needs a "text" key inside the text object.
                textIsOK = setFieldTextWithAttributes(textViewID, buttonConfigText);
            }
            NewsFlash.log(4, LOG_TAG, "setupButton: Text was set? " + textIsOK);


            if (textIsOK == false) {
                return false;
            } else if (textIsOK) {
                // The icon is optional. Any failure hides just the icon and the button is still
                // kept.
                NewsFlash.log(4, LOG_TAG, "setupButton: Setting up button icon");
                setViewVisibility(iconImgID, View.VISIBLE);

                JSONObject iconData = null;
                if (buttonData.has("icon")) {
                    iconData = buttonData.getJSONObject("icon");
                }
                // iconData is null when the entry has no "icon". The result is still checked
                // against null below before anything is drawn.
                String assetPath = DisplayManager.getInstance().retrieveAssetPath(iconData, "icon_checksum", "icon_url");

                // The tint is applied only after the icon image has loaded.
                if (assetPath != null) {
                    if (setImageBackground(iconImgID, assetPath, false) == true) {
                        if (iconData != null && iconData.has("icon_color")) {
                            setColorFilter(iconImgID, iconData.getString("icon_color"));
                        }
                    } else {
                        setViewVisibility(iconImgID, View.GONE);
                    }
                } else {
                    setViewVisibility(iconImgID, View.GONE);
                }
            }

            // a click url is required
            if (buttonData.has("click_url") == false) {
                // A button without "click_url" is rejected even though its text and icon are
                // already set. The caller then hides the slot.
                NewsFlash.log(2, LOG_TAG, "setupButton: No Click URL defined for button index: " + index);
                return false;
            }
            // Clicks are bound to the background image view and carry the JSON entry index. For
            // example, the second of two entries sits in slot 3 but reports index 1.
            setActionNativeAdClick(backgroundImgID, layoutID, true, index);

            // Only "pulse" starts an animation. Other values, or an unreadable one, leave the
            // button still.
            if (buttonData.has("animate")) {
                try {
                    String animationType = buttonData.getString("animate");
                    if (animationType != null && animationType.equals("pulse")) {
                        pulseAnimation(button);
                    }
                } catch (JSONException e) {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up button animation: " + buttonData.toString() + " with error: " + e.getMessage());
                }
            }

            // check color data
            if (buttonConfigText != null && buttonConfigText.has("text_color")) {
                // The "text_color" override is applied after setFieldTextWithAttributes and wins
                // over any colour set there.
                setTextColor(textViewID, buttonConfigText.getString("text_color"));
            }
            setTextFont(textViewID);

        } catch (JSONException e) {
            // Any JSON error hides the slot, including errors raised after the click action was
            // already attached.
            NewsFlash.log(2, LOG_TAG, "Exception caught when setting up button: " + buttonData.toString() + " with error: " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void show(final NativeAd baseAd, Map<String, String> options) {
        NewsFlash.log(3, LOG_TAG, "show");

        // Base-class checks that end the show early. Their failures are reported there and not
        // here.
        if (checkForDefaultShowErrors())
            return;

        // A missing ad is reported as NETWORK_SHOW_FAILED, and nothing on the UI thread runs.
        if (baseAd == null)
        {
            JSONObject json = new JSONObject();
            try {
                json.put("reason", "showNativeAd Call No Native Ads Found");
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", json);
            return;
        }
        currentAd = baseAd;
        // The base ad is marked as seen before populateView runs, so populateView sends no
        // impression for it. show() reports one itself once the main image has loaded.
        if (seenAdsIds.contains(baseAd.getUniqueId()) == false) {
            seenAdsIds.add(baseAd.getUniqueId());
        }
        // All view lookups and changes happen inside this Runnable on the UI thread, and so does
        // the first populateView call.
        activity.runOnUiThread(new Runnable(){
            public void run() {
                try {
                    // acquire layout resources
                    layout         = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native" , "layout", activity.getApplicationContext().getPackageName());
                    // Every id is found by resource name "<layoutName>_<suffix>". getIdentifier
                    // returns 0 for a name that doesn't exist. These must be set before
                    // prepareView and populateView use them.
                    layoutID       = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native" , "id", activity.getApplicationContext().getPackageName());
                    background     = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_backdrop" , "id", activity.getApplicationContext().getPackageName());
                    closeButton    = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_closeBtn" , "id", activity.getApplicationContext().getPackageName());
                    mainImg        = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_mainImg" , "id", activity.getApplicationContext().getPackageName());
                    textPanel      = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_textPanel" , "id", activity.getApplicationContext().getPackageName());
                    descriptionText = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_description" , "id", activity.getApplicationContext().getPackageName());
                    timerText      = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_timer" , "id", activity.getApplicationContext().getPackageName());
                    titleBar       = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_titleBar", "id", activity.getApplicationContext().getPackageName());
                    titleImg       = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_titleImg" , "id", activity.getApplicationContext().getPackageName());
                    titleText      = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_title" , "id", activity.getApplicationContext().getPackageName());
                    actionBtn1     = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Icon" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg1  = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Img" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnText1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Text", "id", activity.getApplicationContext().getPackageName());
                    actionBtn2     = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Icon" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg2  = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Img" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnText2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Text", "id", activity.getApplicationContext().getPackageName());
                    actionBtn3     = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Icon" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg3  = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Img" , "id", activity.getApplicationContext().getPackageName());
                    actionBtnText3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Text", "id", activity.getApplicationContext().getPackageName());
                    scrollableThumbList = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_scrollList", "id", activity.getApplicationContext().getPackageName());
                    descriptionBackgroundImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_descriptionBackground" , "id", activity.getApplicationContext().getPackageName());
                    prepareView();

                    JSONObject extraData = new JSONObject(baseAd.getExtraData());
                    // get the data for the close button
                    String closeImagePath = null;
                    // Errors in the close button settings are only logged, so the close button
                    // then falls back to a null image path.
                    try {
                        extraData = new JSONObject(baseAd.getExtraData());
                        if (extraData.has("close_button")) {
                            JSONObject closeBtnData = extraData.getJSONObject("close_button");
                            if (closeBtnData != null) {
                                if (closeBtnData.has("asset")) {
                                    JSONObject closeBtnAsset = closeBtnData.getJSONObject("asset");
                                    closeImagePath = DisplayManager.getInstance().retrieveAssetPath(closeBtnAsset, "asset_checksum", "asset_url");
                                }
                                if (closeBtnData.has("close_delay")) {
                                    // The close button delay comes straight from "close_delay".
                                    delayCloseButtonActivation(closeButton, closeBtnData.getLong("close_delay"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        NewsFlash.log(2, LOG_TAG, "Exception caught when parsing extra data: " + e.getMessage());
                    }

                    // The close button is required. If setting its image fails, the view is torn
                    // down without reporting to the delegate.
                    if (setCloseButtonImg(closeButton, closeImagePath) == false) {
                        destroyView();
                        return;
                    }

                    setCloseButtonClick(closeButton, layoutID, isBaseView);

                    // The main image is loaded here before the impression is reported.
                    // populateView loads it again for whichever ad it shows.
                    if(setImageBackground(mainImg, baseAd.getMainImgUri(), true) == false) {
                        destroyView();
                        return;
                    }
                    reportImpression();

                    // Backdrop colour and alpha are optional, and their errors are only logged.
                    if (extraData.has("backdrop")) {
                        try {

                            JSONObject backdropData = extraData.getJSONObject("backdrop");
                            if (backdropData != null) {
                                if (backdropData.has("color")) {
                                    String colorStr = backdropData.getString("color");
                                    setBackgroundColor(background, colorStr);
                                }
                                if (backdropData.has("alpha")) {
                                    double alpha = backdropData.getDouble("alpha");
                                    setAlpha(background, (float)alpha);
                                }
                            }
                        } catch (JSONException e) {
                            NewsFlash.log(2, LOG_TAG, "Exception caught when customizing ad backdrop: " + e.getMessage());
                        }
                    }

                    // With the default of 1, the carousel is turned off below unless "max_num_ads"
                    // is above 1 or is -1, meaning all remaining ads.
                    int numAds = 1;
                    if (extraData.has("carousel"))
                    {
                        NewsFlash.log(4, LOG_TAG, "Ad defines carousel, parsing options");
                        try {
                            JSONObject carouselData = extraData.getJSONObject("carousel");
                            if (carouselData != null)
                            {
                                if (carouselData.has("active") && carouselData.getBoolean("active") == true)
                                {
                                    self.carousel = true;
                                    if (carouselData.has("max_num_ads"))
                                    {
                                        numAds = carouselData.getInt("max_num_ads");
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            NewsFlash.log(2, LOG_TAG, "Exception caught when parsing carousel options: " + e.getMessage());
                        }

                    }
                    if (self.carousel)
                    {
                        // Any count of 0, 1 or a negative number other than -1 turns the carousel
                        // off.
                        if (numAds > 1 || numAds == -1) {
                            NewsFlash.log(4, LOG_TAG, "Calculating Carousel indices");
                            NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(baseAd.getPlacementName());
                            if (placement != null && placement.getNativeAds() != null)
                            {
                                self.ads = placement.getNativeAds();
                                // The range always starts at the base ad, so earlier ads in the
                                // placement never appear. indexOf gives -1 when the base ad isn't
                                // in the list.
                                self.currentIndex = self.ads.indexOf(baseAd);

                                if (numAds == -1)
                                {
                                    numAds = self.ads.size();
                                }

                                self.minIndex = self.currentIndex;
                                NewsFlash.log(4, LOG_TAG, "test 1: " + (self.ads.size() - 1 - self.minIndex) + " num ads: " + numAds);
                                // Clamps the range to the end of the list. With 10 ads, the base
                                // at 6 and numAds 5, only 3 ads follow it, so maxIndex is 9 (4
                                // thumbnails). With numAds 3, maxIndex is 6 + 3 - 1 = 8.
                                if (numAds > self.ads.size() - 1 - self.minIndex)
                                {
                                    self.maxIndex = self.ads.size() - 1;
                                } else {
                                    self.maxIndex = self.minIndex + numAds - 1;
                                }
                            }

                            // currentIndex is also still -1 when the placement or its ads are
                            // missing, so the carousel is turned off in that case too.
                            if (self.currentIndex < 0)
                            {
                                self.carousel = false;
                            }
                        } else {
                            self.carousel = false;
                        }
                    }

                    // A new list on every show, so thumbnails from an earlier show on this
                    // instance are never reused.
                    listViewItems = new LinkedList<>();
                    if (self.carousel) {
                        for (int i = minIndex; i <= maxIndex; i++) {
                            NewsFlash.log(4, LOG_TAG, "adding item to list: " + (i - minIndex + 1));
                            // Each thumbnail gets this layout, its index in ads and the ad itself.
                            ListViewItem item = new ListViewCarouselThumbnail(self, i, ads.get(i));
                            listViewItems.add(item);
                        }
                    }
                    else
                    {
                        NewsFlash.log(3, LOG_TAG, "Carousel is off");
                    }

                    // The thumbnail list view is set up even when the carousel is off. It then
                    // gets an empty adapter.
                    listView = activity.findViewById(scrollableThumbList);
                    listViewAdapter = new ListViewAdapter(listViewItems);
                    listView.setAdapter(listViewAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            NewsFlash.log(1, LOG_TAG, "CLICK!!!");
                            // The click position is a list position, which onItemSelected maps
                            // back to an ads index.
                            onItemSelected(position);
                        }
                    });

                    // When the carousel is off, currentIndex is -1 and no thumbnail is selected.
                    populateView(baseAd, currentIndex);

                } catch (Exception e) {
                    NewsFlash.log(3, LOG_TAG,"Uncaught error: " +  e.getMessage());
                    JSONObject params = new JSONObject();
                    try {
                        params.put("reason", e.getMessage());
                    } catch (JSONException e1) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
                    }
                    // Any error during show is reported as NETWORK_EXCEPTION with the exception
                    // message as the reason, and the view is then closed.
                    delegate.onShowFailed("NETWORK_EXCEPTION", params);
                    closeView(true);
                }
            }
        });
    }
}
