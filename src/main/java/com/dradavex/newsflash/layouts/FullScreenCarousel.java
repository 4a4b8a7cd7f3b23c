/*
 * Shows native ads full screen and, when the ad's extra data turns on a carousel, lets the user
 * page through later ads of the same placement. show runs its view work on the UI thread: it
 * resolves every view id from a name built from layoutName, sets up the close button, main image,
 * backdrop and the index window [minIndex, maxIndex] over the placement's ad list, then hands the
 * first ad to populateView. populateView fills one ad's sticker, title, description, up to three
 * action buttons and countdown timer, or a single legacy button. Its prev/next clicks call it
 * again with a neighbouring index. currentAd, currentIndex, the carousel flags and seenAdsIds are
 * shared by both methods, and seenAdsIds also feeds the "ids" field of getReportParams.
 */
package com.dradavex.newsflash.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NativeAdPlacement;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View id fields such as mainImg, actionBtn1 or pageCounter, and helpers such as setViewVisibility
 * and setFieldTextWithAttributes, come from NewsFlashLayout; this class assigns those ids in show
 * before any of them is used.
 */
public class FullScreenCarousel extends NewsFlashLayout {
    /**
     * The placement's ad list, assigned in show only when the carousel is active with more than
     * one ad or with -1; the prev/next handlers index into it, so it must be set whenever
     * navigation is visible.
     */
    private List<NativeAd> ads;
    /**
     * All three stay -1 until show finds the ad in the placement list. minIndex is the index of
     * the ad passed to show, so navigation only reaches that ad and the ones after it; maxIndex is
     * inclusive. Example: 5 ads, start at index 1, max_num_ads 3 gives minIndex 1 and maxIndex 3.
     */
    private int currentIndex = -1,
            minIndex = -1,
            maxIndex = -1;
    /**
     * showNavigationDisplay starts from carousel.show_counter and is cleared whenever the counter
     * cannot be drawn or the carousel turns off; carousel tells populateView whether to wire the
     * prev/next buttons and the counter.
     */
    private boolean showNavigationDisplay = false,
            carousel = false;
    /**
     * Unique ids of the ads shown by this layout, in the order first shown; the contains check
     * before each add keeps duplicates out, and the same check in populateView decides whether an
     * impression is reported.
     */
    private List<Integer> seenAdsIds = new LinkedList<>();

    // FullScreenCarousel Specific views
    private int textPanelBackdrop = 0,
            legacyActionBtn = 0,
            legacyActionArrow = 0;


    /**
     * Passes everything to NewsFlashLayout and only adds a log tag; no view ids are resolved until
     * show runs.
     */
    public FullScreenCarousel(Activity activity, String placementName, NewsFlashDelegate delegate, boolean isBaseView){
        super(activity, placementName, delegate, isBaseView);
        setLogTag("FullScreenCarousel");
    }

    /**
     * Adds an "ids" array to the base report parameters, listing every seen ad id in first-shown
     * order. Example: after showing ads 12 and then 7, ids is [12, 7]. A JSON error is logged and
     * the base parameters come back without "ids".
     */
    @Override
    protected JSONObject getReportParams(NativeAd ad, String event){
        JSONObject params = super.getReportParams(ad, event);
        try {
            if (seenAdsIds != null) {
                JSONArray seenIds = new JSONArray();
                for (int id : seenAdsIds) {
                    seenIds.put(id);
                }
                params.put("ids", seenIds);
            }
        } catch (JSONException e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "getReportParams Error - "+e.toString());
        }

        return params;
    }

    /**
     * Pulses the view viewId every 2.5 s while it stays attached and visible and its ad is shown.
     * Both delay handlers are registered with addAnimation under viewId. Nothing happens when the
     * view is not found.
     */
    protected void pulseAnimation(final int viewId){
        // The view is looked up in the activity as it is now, and the ad shown at this moment is
        // kept so the end listener can detect that another ad has replaced it.
        View v = activity.findViewById(viewId);
        final NativeAd pulsedAd = currentAd;
        if( v != null) {
            // Scales both axes to 1.125 times their size; with one repeat in REVERSE mode a single
            // start runs out and back, 450 ms each way, 900 ms in all.
            final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.125f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.125f));

            scaleDown.setDuration(450);

            scaleDown.setRepeatCount(1);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            // onAnimationEnd fires once per out-and-back cycle, so each cycle schedules the next
            // one.
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Showing another ad resets the buttons, but a pulse already running still
                    // ends here; its loop stops so it does not carry over to the new ad.
                    if (currentAd != pulsedAd) {
                        return;
                    }
                    // A Handler built without a Looper posts to the current thread's Looper. The
                    // delay is 2500 - 450 * 2 = 1600 ms, so with the 900 ms animation one pulse
                    // starts every 2500 ms.
                    Handler delay = new Handler();
                    delay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.clearAnimation();
                            // The loop ends quietly once the view is gone from the activity's
                            // hierarchy or is no longer VISIBLE; no further handler is registered
                            // after that.
                            if (activity.findViewById(viewId) != null && v.getVisibility() == View.VISIBLE) {
                                scaleDown.start();
                            }
                        }
                    }, 2500 - (scaleDown.getDuration() * 2));

                    addAnimation(viewId, delay);
                }
            });

            // The first pulse waits 2000 ms after setup; every later one follows the 2500 ms cycle
            // set in the end listener.
            Handler delay = new Handler();
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.clearAnimation();
                    scaleDown.start();

                }
            }, 2000);
            addAnimation(viewId, delay);
        }
    }

    /**
     * Builds one action button from its JSON and returns true only when text was set, a click_url
     * exists and no JSONException occurred; callers hide the button's slot on false. Steps run in
     * this order: background image, text, icon, click and animation, then text color and font. A
     * false result can come after the background or icon were already changed.
     */
    protected boolean setupButton(JSONObject buttonData, int buttonIndex, int actionBtn, int actionBtnText, int actionBtnIcon, int actionBtnImg){
        // A null button object is rejected before any view is touched.
        if( buttonData == null ) {
            return false;
        }
        try{
            // getIdentifier returns 0 for a name not found, so 0 means the layout has no
            // background view for this slot and the image step is skipped.
            if( actionBtnImg > 0 ) {
                NewsFlash.log(Log.INFO, LOG_TAG, "setupButton: Setting up button background");
                // getJSONObject throws when "asset" is missing, so when the image view exists a
                // button without "asset" ends in the catch below and returns false.
                JSONObject asset = buttonData.getJSONObject("asset");
                String assetPath = DisplayManager.getInstance().retrieveAssetPath(asset, "asset_checksum", "asset_url");
                // A custom background is tried first; when its path is not resolved or loading
                // fails, the default "action" image is used, and if that also fails the whole
                // button is dropped.
                if( assetPath != null && setImageBackground(actionBtnImg, assetPath, false)) {
                    // Successful actionButton asset background
                } else {
                    NewsFlash.log(1, LOG_TAG, "setup button default background img");
                    if(setDefaultImageBackground(actionBtnImg, "action", true)) {

                    } else {
                        NewsFlash.log(1, LOG_TAG, "setup default background img was FALSE");
                        return false;
                    }
                }

                // The tint is applied whichever background, custom or default, was loaded.
                if( asset.has("asset_color") ) {
                    setColorFilter(actionBtnImg, asset.getString("asset_color"));
                }
            }

            // Text
            boolean showButton = false;
            // Button text is limited to two lines for both the product and the regular path.
            setMaxTextLines(actionBtnText, 2);
            // Product buttons show the delegate's localized price for product_id in place of the
            // configured text. The "text" object is copied by reparsing its string form, so the
            // put below changes only the copy and buttonData keeps its own value.
            if (buttonData.has("button_type") && buttonData.getString("button_type").equals("product")) {
                NewsFlash.log(Log.INFO, LOG_TAG, "setupButton: Setting up product button");
                // Product button support
                if (buttonData.has("product_info")) {
                    JSONObject productInfo = buttonData.getJSONObject("product_info");
                    if (productInfo.has("product_id")) {
                        final String productId = productInfo.getString("product_id");

                        // Get the information from the delegate
                        final String localizedPrice = delegate.getLocalizedPrice(productId);
                        JSONObject fields = new JSONObject();
                        if (buttonData.has("text")) {
                            fields = new JSONObject(buttonData.getJSONObject("text").toString());
                        }
                        // With no localized price the copy keeps whatever "text" it had; if it had
                        // none, setFieldTextWithAttributes decides whether anything is shown.
                        if(localizedPrice != null) {
                            fields.put("text", localizedPrice);
                        }

                        showButton = setFieldTextWithAttributes(actionBtnText, fields);
                    }
                }
            }

            // textObj is kept for the color and font steps at the end, which run for product and
            // regular buttons alike.
            JSONObject textObj;
            if(buttonData.has("text")) {
                textObj = buttonData.getJSONObject("text");
            } else {
                textObj = null;
            }
            // The regular text path also serves as the fallback for a product button that lacks
            // product_info or product_id, or whose price text could not be set.
            if (!showButton && textObj != null && textObj.has("text")) {
                NewsFlash.log(Log.INFO, LOG_TAG, "setupButton: Setting up regular button text: "+buttonData.getString("text"));
                showButton = setFieldTextWithAttributes(actionBtnText, textObj);
            }

            NewsFlash.log(Log.INFO, LOG_TAG, "setupButton: Text was set? "+showButton);

            // Without text the method returns before the icon and click steps, so a button with no
            // text never gets a click handler.
            if (!showButton) {
                return false;
            }

            if( showButton ){
                NewsFlash.log(Log.INFO, LOG_TAG, "setupButton: Setting up button icon");
                // Icon
                setViewVisibility(actionBtnIcon, View.VISIBLE);

                // icon stays null when the button has no "icon"; its tint is applied only when the
                // custom icon actually loaded.
                JSONObject icon = null;
                if( buttonData.has("icon") ) {
                    icon = buttonData.getJSONObject("icon");
                }

                String iconPath = DisplayManager.getInstance().retrieveAssetPath(icon, "icon_checksum", "icon_url");
                if( iconPath != null && setImageBackground(actionBtnIcon, iconPath, false) ) {
                    if (icon != null && icon.has("icon_color")) {
                        setColorFilter(actionBtnIcon, icon.getString("icon_color"));
                    }
                } else {
                    // Having an "icon" entry whose asset cannot be used gives the default
                    // "diamond" icon; having no "icon" entry at all hides the icon view.
                    if( buttonData.has("icon") ) {
                        setDefaultIcon(actionBtnIcon, "diamond", true);
                    } else {
                        setViewVisibility(actionBtnIcon, View.GONE);
                    }
                }
            }

            // A button without click_url returns false and is hidden by the caller, even though
            // its text and icon were already set.
            if( !buttonData.has("click_url") ){
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "setupButton: No Click URL defined for button index: "+buttonIndex);
                return false;
            }else{
                // Set up button click
                setActionNativeAdClick(actionBtnImg, layoutID, true, buttonIndex);

                // Only the value "pulse" starts an animation, and it runs on the container view
                // actionBtn; an error here is logged but does not fail the button.
                if( buttonData.has("animate") ){
                    try {
                        String animationType = buttonData.getString("animate");
                        if (animationType != null) {
                            if (animationType.equals("pulse")) {
                                pulseAnimation(actionBtn);
                            }
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up button animation: "+buttonData.toString()+" with error: "+e.getMessage());
                    }
                }

            }

            // Color and font come last, after click setup, and only when the button has a "text"
            // object.
            if (textObj != null && textObj.has("text_color")) {
                setTextColor(actionBtnText, textObj.getString("text_color"));
            }
            if (textObj != null) {
                setTextFont(actionBtnText);
            }
        }catch (JSONException e){
            // Any JSONException in the main body makes the button count as failed.
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up button: "+buttonData.toString()+" with error: "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Shows the ad at index; show calls it once and the prev/next handlers call it again with a
     * neighbouring index. currentAd and currentIndex are updated first, so a timer runnable or
     * pulse started for the previous ad sees the change and stops rescheduling itself.
     */
    private void populateView(final NativeAd ad, final int index){
        try {
            currentAd = ad;
            currentIndex = index;

            // An impression is reported only the first time an id is seen. show already adds its
            // own ad's id and reports that impression itself, so this call reports only ads
            // reached through navigation.
            if (!seenAdsIds.contains(ad.getUniqueId())) {
                seenAdsIds.add(ad.getUniqueId());
                NewsFlash.getInstance().reportNativeAdImpression(currentAd.getUniqueId(), currentAd.getPlacementName());
            }

            // Each button id and the arrow id are passed to addAnimation with null before new
            // content is set up, and setupButton later registers pulse handlers under these same
            // ids.
            addAnimation(actionBtn1, null);
            addAnimation( actionBtn2, null );
            addAnimation( actionBtn3, null );
            addAnimation(legacyActionArrow, null);

            // Image asset
            if (!setImageBackground(mainImg, ad.getMainImgUri(), true)) {
                destroyView();
                return;
            }

            boolean showSticker, showTitle, showDescription, showButtons, hasTimer;

            // The ad's extra data is parsed again on every call; a parse error falls through to
            // the outer catch, which reports a failed show and closes the view.
            final JSONObject additionalTargetingData = new JSONObject(ad.getExtraData());
            // Check for layout - For now to exclude legacy campaigns
            if(additionalTargetingData.has("layout") && !additionalTargetingData.getString("layout").equals("fullscreenview")) {
                NewsFlash.log(Log.DEBUG, LOG_TAG, "Populating fullscreencarousel");
                setViewVisibility(legacyActionBtn, View.GONE);
                setViewVisibility(legacyActionArrow, View.GONE);

                //Sale Sticker
                showSticker = additionalTargetingData.has("sale_sticker");
                // The sticker is made visible first and hidden at the end if any step clears
                // showSticker: failed text, an asset that cannot be loaded, or a JSON error. A
                // sticker with neither "text" nor "asset" stays visible as it is.
                if (showSticker) {
                    setViewVisibility(saleSticker, View.VISIBLE);
                    try {
                        JSONObject sticker = additionalTargetingData.getJSONObject("sale_sticker");
                        if( sticker.has("text") ) {
                            JSONObject saleStickerText = sticker.getJSONObject("text");
                            setMaxTextLines(this.saleStickerText, 2);
                            showSticker = setFieldTextWithAttributes( this.saleStickerText, saleStickerText );
                        }

                        if( sticker.has("asset") ) {
                            JSONObject asset = sticker.getJSONObject("asset");
                            String assetPath = DisplayManager.getInstance().retrieveAssetPath(asset, "asset_checksum", "asset_url");
                            // An asset path not resolved or an image that fails to load hides the
                            // sticker, yet the tint below is still applied to its image view.
                            if( assetPath != null && setImageBackground(saleStickerImg, assetPath, false)) {
                            }else{
                                showSticker = false;
                            }

                            if( asset.has("asset_color") ) {
                                setColorFilter(saleStickerImg, asset.getString("asset_color"));
                            }
                        }

                        if (sticker.has("rotation")) {
                            float rotation = (float) sticker.getDouble("rotation");
                            rotateView(saleSticker, rotation);
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up sale sticker: "+e.getMessage());
                        showSticker = false;
                    }
                }
                if (!showSticker) {
                    setViewVisibility(saleSticker, View.GONE);
                }

                // Title
                showTitle = additionalTargetingData.has("title");
                // Same pattern as the sticker, except that a title asset that cannot be loaded
                // first falls back to the default "title_bar" image, and only when that also fails
                // is the title bar hidden.
                if (showTitle) {
                    setViewVisibility(titleBar, View.VISIBLE);

                    try {
                        JSONObject title = additionalTargetingData.getJSONObject("title");

                        if( title.has("text") ) {
                            JSONObject titleText = title.getJSONObject("text");
                            setMaxTextLines(this.titleText, 2);
                            showTitle = setFieldTextWithAttributes(this.titleText, titleText);
                        }

                        if( title.has("asset") ) {
                            JSONObject asset = title.getJSONObject("asset");
                            String assetPath = DisplayManager.getInstance().retrieveAssetPath(asset, "asset_checksum", "asset_url");
                            if( assetPath != null && setImageBackground(titleImg, assetPath, false)) {
                            }else if(setDefaultImageBackground(titleImg, "title_bar", false)) {
                            }else{
                                showTitle = false;
                            }

                            if (asset.has("asset_color")) {
                                setColorFilter(titleImg, asset.getString("asset_color"));
                            }
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up title: "+e.getMessage());
                        showTitle = false;
                    }
                }
                if (!showTitle) {
                    setViewVisibility(titleBar, View.GONE);
                }

                // Description
                showDescription = additionalTargetingData.has("description");
                // The description may use up to 20 lines. Without a "backdrop" object the panel
                // gets black at 0.75 alpha; with one, each missing key falls back on its own.
                // Example: backdrop {"alpha":0.5} gives black at 0.5.
                if (showDescription) {
                    setViewVisibility(textPanel, View.VISIBLE);
                    try{
                        JSONObject description = additionalTargetingData.getJSONObject("description");
                        if( description.has("text") ){
                            JSONObject descriptionText = description.getJSONObject("text");
                            setMaxTextLines(this.descriptionText, 20);
                            showDescription = setFieldTextWithAttributes(this.descriptionText, descriptionText);
                        }

                        if( description.has("backdrop") ) {
                            JSONObject backdrop = description.getJSONObject("backdrop");
                            if( backdrop != null ){
                                if( backdrop.has("color") ) {
                                    String backdropColor = backdrop.getString("color");
                                    setBackgroundColor( textPanelBackdrop, backdropColor );
                                }else{
                                    setBackgroundColor( textPanelBackdrop, "#000000" );
                                }

                                if( backdrop.has("alpha") ){
                                    double alpha = backdrop.getDouble("alpha");
                                    setAlpha(textPanelBackdrop, (float)alpha);
                                }else{
                                    setAlpha(textPanelBackdrop, 0.75f);
                                }
                            }
                        }else{
                            setBackgroundColor( textPanelBackdrop, "#000000" );
                            setAlpha( textPanelBackdrop, 0.75f );
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up description: "+e.getMessage());
                        showDescription = false;
                    }
                }
                if (!showDescription) {
                    setViewVisibility(textPanel, View.GONE);
                }

                // Buttons
                showButtons = additionalTargetingData.has("action_buttons");
                // The slots used depend on how many buttons there are: one button goes in the
                // middle slot, two go in the outer slots 1 and 3, three or more fill all three
                // slots and entries past the third are ignored. An empty array hides all three. A
                // failed setupButton hides only its own slot.
                if (showButtons) {
                    try {
                        JSONArray buttons = additionalTargetingData.getJSONArray("action_buttons");
                        NewsFlash.log(Log.INFO, LOG_TAG, "Found "+buttons.length()+" action buttons");
                        if( buttons.length() != 0 ){
                            if( buttons.length() == 1 ){
                                setViewVisibility(actionBtn1, View.GONE);
                                setViewVisibility(actionBtn2, View.VISIBLE);
                                setViewVisibility(actionBtn3, View.GONE);

                                if(!setupButton( buttons.getJSONObject(0), 0, actionBtn2, actionBtnText2, actionBtnIcon2, actionBtnImg2 )){
                                    setViewVisibility(actionBtn2, View.GONE);
                                }
                            }else if( buttons.length() == 2 ){
                                setViewVisibility( actionBtn1, View.VISIBLE );
                                setViewVisibility( actionBtn2, View.GONE );
                                setViewVisibility( actionBtn3, View.VISIBLE );

                                if(!setupButton( buttons.getJSONObject(0), 0, actionBtn1, actionBtnText1, actionBtnIcon1, actionBtnImg1 )){
                                    setViewVisibility(actionBtn1, View.GONE);
                                }

                                if(!setupButton( buttons.getJSONObject(1), 1, actionBtn3, actionBtnText3, actionBtnIcon3, actionBtnImg3 )){
                                    setViewVisibility(actionBtn3, View.GONE);
                                }
                            }else{
                                setViewVisibility( actionBtn1, View.VISIBLE );
                                setViewVisibility( actionBtn2, View.VISIBLE );
                                setViewVisibility( actionBtn3, View.VISIBLE );

                                if(!setupButton( buttons.getJSONObject(0), 0, actionBtn1, actionBtnText1, actionBtnIcon1, actionBtnImg1 )){
                                    setViewVisibility(actionBtn1, View.GONE);
                                }

                                if(!setupButton( buttons.getJSONObject(1), 1, actionBtn2, actionBtnText2, actionBtnIcon2, actionBtnImg2 )){
                                    setViewVisibility(actionBtn2, View.GONE);
                                }

                                if(!setupButton( buttons.getJSONObject(2), 2, actionBtn3, actionBtnText3, actionBtnIcon3, actionBtnImg3 )){
                                    setViewVisibility(actionBtn3, View.GONE);
                                }
                            }
                        }else{
                            showButtons = false;
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up action buttons: "+e.getMessage());
                        showButtons = false;
                    }
                }
                if( !showButtons ){
                    NewsFlash.log(Log.INFO, LOG_TAG, "No action buttons");

                    setViewVisibility(actionBtn1, View.GONE);
                    setViewVisibility(actionBtn2, View.GONE);
                    setViewVisibility(actionBtn3, View.GONE);
                }

                // Timer Box
                if (additionalTargetingData.has("timer") && NewsFlash.getInstance().getOffsetTime() != null) {
                    hasTimer = true;
                } else {
                    hasTimer = false;
                }

                if (hasTimer) {
                    setViewVisibility(timerText, View.VISIBLE);
                    try {
                        final JSONObject timer = additionalTargetingData.getJSONObject("timer");
                        if (timer.has("end_time_ms")) {

                            // if we have a end time that's before now, hide the buttons
                            long endTime = timer.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();
                            if (endTime < 0) {
                                setViewVisibility(actionBtn1, View.GONE);
                                setViewVisibility(actionBtn2, View.GONE);
                                setViewVisibility(actionBtn3, View.GONE);
                            }

                            setMaxTextLines(timerText, 2);

                            // The text's "text" is set to a single space so its attributes can be
                            // applied now; the runnable fills in the real countdown. The put
                            // writes into the "timer" object held by additionalTargetingData,
                            // which the runnable reads again.
                            if (timer.has("text")) {
                                JSONObject timerText = timer.getJSONObject("text");
                                timerText.put("text", " "); // set some empty text for now and we'll update it below
                                setFieldTextWithAttributes(this.timerText, timerText);
                            }

                            // The Handler posts to the Looper of the thread running populateView;
                            // the first tick runs with no delay and each later tick is posted 500
                            // ms after the previous one.
                            final Handler delay = new Handler();

                            delay.postDelayed(new Runnable() {
                                // The ad id is taken when the runnable is created, so once another
                                // ad is current the tick does nothing and is not posted again.
                                final int adId = currentAd.getUniqueId();

                                @Override
                                public void run() {
                                    try {
                                        if (currentAd.getUniqueId() == adId) {
                                            // Ticks stop once the timer view is no longer found in
                                            // the activity.
                                            if (activity.findViewById(timerText) != null) {
                                                JSONObject timer = additionalTargetingData.getJSONObject("timer");
                                                long theTime = timer.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();

                                                String time_text = LayoutUtils.getInstance().formatTime(theTime);

                                                // prefix and suffix are joined with single spaces
                                                // and skipped when empty. Example: prefix "Ends in"
                                                // and suffix "left" give "Ends in " + time + "
                                                // left".
                                                if (timer.has("prefix")) {
                                                    String prefix = timer.getString("prefix");
                                                    if (prefix != null && !prefix.isEmpty()) {
                                                        time_text = prefix + " " + time_text;
                                                    }
                                                }

                                                if (timer.has("suffix")) {
                                                    String suffix = timer.getString("suffix");
                                                    if (suffix != null && !suffix.isEmpty()) {
                                                        time_text = time_text + " " + suffix;
                                                    }
                                                }

                                                setFieldText(timerText, time_text);

                                                // While time remains the runnable reposts itself; at
                                                // zero or below it hides the three action buttons,
                                                // shows end_text if present, and the loop ends.
                                                if (theTime > 0) {
                                                    delay.postDelayed(this, 500);
                                                } else {
                                                    NewsFlash.log(Log.INFO, LOG_TAG, "Ad Expired");
                                                    setViewVisibility(actionBtn1, View.GONE);
                                                    setViewVisibility(actionBtn2, View.GONE);
                                                    setViewVisibility(actionBtn3, View.GONE);

                                                    if (timer.has("end_text")) {
                                                        setFieldText(timerText, timer.getString("end_text"));
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A JSON error during a tick hides the timer and ends the
                                        // loop, since nothing is posted again.
                                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught in timer update: " + e.getMessage());
                                        setViewVisibility(timerText, View.GONE);
                                    }
                                }

                            }, 0);
                        } else {
                            // A "timer" object without end_time_ms counts as no timer and is
                            // hidden below.
                            hasTimer = false;
                        }
                    } catch (JSONException e) {
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up timer: " + e.getMessage());
                        hasTimer = false;
                    }
                }
                if (!hasTimer) {
                    setViewVisibility(timerText, View.GONE);
                    if (additionalTargetingData.has("timer") && NewsFlash.getInstance().getOffsetTime() == null) {
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Timer defined, but Newsflash doesn't have an offset");
                    }
                }
            }else{
                // The legacy branch hides every rich view and shows at most one button,
                // legacyActionBtn, plus an optional arrow.
                NewsFlash.log(Log.DEBUG, LOG_TAG, "Populating fullscreenview");
                // Hide instead of removing them
                setViewVisibility(actionBtn1, View.GONE);
                setViewVisibility(actionBtn2, View.GONE);
                setViewVisibility(actionBtn3, View.GONE);

                setViewVisibility(saleSticker, View.GONE);
                setViewVisibility(titleBar, View.GONE);
                setViewVisibility(timerText, View.GONE);
                setViewVisibility(textPanel, View.GONE);

                setViewVisibility(legacyActionArrow, View.GONE);

                View actionBtn = activity.findViewById(legacyActionBtn);
                // The legacy button is hidden and made unclickable only when neither the
                // advertiser data has click_url nor the extra data has action_buttons.
                if( !ad.getAdvertiserData().containsKey("click_url") && !additionalTargetingData.has("action_buttons") ){
                    setViewVisibility(legacyActionBtn, View.GONE);
                    setViewVisibility(legacyActionArrow, View.GONE);
                    actionBtn.setClickable(false);
                } else {
                    setViewVisibility(legacyActionBtn, View.VISIBLE);

                    // The advertiser's click_url takes precedence; the first action button's
                    // click_url is wired only when the advertiser has none. Both use button index
                    // 0.
                    if( ad.getAdvertiserData().containsKey("click_url") ) {
                        setActionNativeAdClick(legacyActionBtn, layoutID, true, 0);
                    }
                    if(additionalTargetingData.has("action_buttons")) {
                        try {
                            JSONArray actionButtons = additionalTargetingData.getJSONArray("action_buttons");
                            // Only the first entry of action_buttons is read in this branch.
                            if (actionButtons != null && actionButtons.length() > 0 && actionButtons.get(0) != null) {
                                JSONObject firstBtnData = actionButtons.getJSONObject(0);
                                if(firstBtnData != null && !ad.getAdvertiserData().containsKey("click_url") && firstBtnData.has("click_url")){
                                    setActionNativeAdClick(legacyActionBtn, layoutID, true, 0);
                                }
                                // Make the arrow visible
                                if (firstBtnData != null && firstBtnData.has("action_arrow") && legacyActionArrow != 0) {
                                    setViewVisibility(legacyActionArrow, View.VISIBLE);
                                }
                                // getJSONObject throws when "action_arrow" is absent, so for such
                                // a button this ends in the catch below, which only logs and
                                // leaves the arrow hidden.
                                setUpActionArrow(legacyActionArrow, firstBtnData.getJSONObject("action_arrow"), "asset_url", "asset_checksum");
                            }
                        } catch (JSONException e) {
                            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up action arrow: " + e.getMessage());
                        }
                    }
                }
            }

            // Navigation is rebuilt for every shown ad: old listeners are dropped, then prev is
            // hidden at minIndex and next at maxIndex. The handlers read currentIndex when
            // clicked, so each click moves exactly one step from the ad then shown.
            if(carousel) {
                //Previous button
                View prevBtnView = activity.findViewById(prevBtn);
                if( prevBtnView.hasOnClickListeners() ){
                    prevBtnView.setOnClickListener(null);
                }
                if( this.currentIndex == minIndex ){
                    setViewVisibility(prevBtn, View.GONE);
                } else {
                    setViewVisibility(prevBtn, View.VISIBLE);
                    prevBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            populateView(ads.get(currentIndex - 1),currentIndex - 1);
                        }
                    });
                }

                //Next button
                View nextBtnView = activity.findViewById(nextBtn);
                if( nextBtnView.hasOnClickListeners() ){
                    nextBtnView.setOnClickListener(null);
                }
                if( this.currentIndex == maxIndex ){
                    setViewVisibility(nextBtn, View.GONE);
                } else {
                    setViewVisibility(nextBtn, View.VISIBLE);
                    nextBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            populateView(ads.get(currentIndex + 1),currentIndex + 1);
                        }
                    });
                }

                // Page Counter
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "nav display?: "+showNavigationDisplay+" and new text: "+(currentIndex - minIndex + 1)+"/"+((maxIndex - minIndex)+1));
                if(showNavigationDisplay) {
                    setFieldText(pageCounterText, (currentIndex - minIndex + 1) + "/" + ((maxIndex - minIndex) + 1));
                }
            }

        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught trying to update carousel: " + e.getMessage());
            JSONObject params = new JSONObject();
            try {
                params.put("reason", e.getMessage());
            } catch (JSONException jsonException) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
            }
            delegate.onShowFailed("NETWORK_EXCEPTION", params );
            closeView(true);
        }
    }

    /**
     * NewsFlash Layout Function Implementation
     */

    @Override
    public void setLayoutName(){
        // layoutName is the prefix for every layout and id name that show looks up.
        layoutName = "fullscreencarousel";
    }

    /**
     * Rejects a null ad through onShowFailed with "NETWORK_SHOW_FAILED". Otherwise it marks the ad
     * as current and seen on the calling thread, and does all view work in a Runnable posted to
     * the UI thread. Failures inside that Runnable destroy or close the view instead of returning
     * an error to the caller.
     */
    @Override
    public void show( final NativeAd ad, Map<String, String> options ) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "show");
        // When checkForDefaultShowErrors returns true, show stops here, before the null check and
        // before any state changes.
        if (checkForDefaultShowErrors()) {
            return;
        }

        if(ad == null) {
            JSONObject params = new JSONObject();
            try {
                params.put("reason", "showNativeAd Call No Native Ads Found");
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", params);
            return;
        } else {
            currentAd = ad;

            // Adding the id here, before populateView runs, is what stops populateView from
            // reporting a second impression for this ad, since reportImpression below already
            // covers it.
            if (!seenAdsIds.contains(ad.getUniqueId())) {
                seenAdsIds.add(ad.getUniqueId());
            }
        }

        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it, so show may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every id is looked up by name in the app's own package. Example: layoutName
                    // "fullscreencarousel" gives "fullscreencarousel_mainImg". A missing name
                    // yields 0, which some later steps test for (actionBtnImg > 0,
                    // legacyActionArrow != 0).
                    layout = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "layout", activity.getApplicationContext().getPackageName());
                    layoutID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "id", activity.getApplicationContext().getPackageName());
                    background = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_backdrop", "id", activity.getApplicationContext().getPackageName());
                    closeButton = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_closeBtn", "id", activity.getApplicationContext().getPackageName());
                    mainImg = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_mainImg", "id", activity.getApplicationContext().getPackageName());
                    textPanel = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_textPanel", "id", activity.getApplicationContext().getPackageName());
                    descriptionText = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_description", "id", activity.getApplicationContext().getPackageName());
                    timerText = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_timer", "id", activity.getApplicationContext().getPackageName());
                    titleBar = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_titleBar", "id", activity.getApplicationContext().getPackageName());
                    titleImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_titleImg", "id", activity.getApplicationContext().getPackageName());
                    titleText = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_title", "id", activity.getApplicationContext().getPackageName());
                    actionBtn1 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn1", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Icon", "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Img", "id", activity.getApplicationContext().getPackageName());
                    actionBtnText1 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn1Text", "id", activity.getApplicationContext().getPackageName());
                    actionBtn2 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn2", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Icon", "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Img", "id", activity.getApplicationContext().getPackageName());
                    actionBtnText2 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn2Text", "id", activity.getApplicationContext().getPackageName());
                    actionBtn3 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn3", "id", activity.getApplicationContext().getPackageName());
                    actionBtnIcon3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Icon", "id", activity.getApplicationContext().getPackageName());
                    actionBtnImg3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Img", "id", activity.getApplicationContext().getPackageName());
                    actionBtnText3 = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_actionBtn3Text", "id", activity.getApplicationContext().getPackageName());
                    pageCounter = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_pageCounter", "id", activity.getApplicationContext().getPackageName());
                    pageCounterBg = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_pageCounterBackground", "id", activity.getApplicationContext().getPackageName());
                    pageCounterText = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_pageCounterText", "id", activity.getApplicationContext().getPackageName());
                    nextBtn = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_nextBtn", "id", activity.getApplicationContext().getPackageName());
                    prevBtn = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_prevBtn", "id", activity.getApplicationContext().getPackageName());
                    saleSticker = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_saleSticker", "id", activity.getApplicationContext().getPackageName());
                    saleStickerImg = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_saleStickerImg", "id", activity.getApplicationContext().getPackageName());
                    saleStickerText = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_saleStickerText", "id", activity.getApplicationContext().getPackageName());
                    textPanelBackdrop = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_textPanelBackdrop", "id", activity.getApplicationContext().getPackageName());
                    legacyActionArrow = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_legacyActionArrow", "id", activity.getApplicationContext().getPackageName());
                    legacyActionBtn = activity.getApplicationContext().getResources().getIdentifier(layoutName+"_legacyActionBtn", "id", activity.getApplicationContext().getPackageName());


                    // prepareView is called only once every id field has been assigned; all later
                    // steps look views up by these ids.
                    prepareView();

                    // A parse error in the extra data reaches the outer catch and fails the show.
                    JSONObject additionalTargetingData = new JSONObject(ad.getExtraData());
                    String closeButtonImgPath = null;
                    try {
                        // The close button may carry a custom asset and a close_delay. A JSON
                        // error here is only logged, leaving closeButtonImgPath null for
                        // setCloseButtonImg.
                        if( additionalTargetingData.has("close_button") ){
                            final JSONObject closeButtonData = additionalTargetingData.getJSONObject("close_button");
                            if( closeButtonData != null ){
                                if( closeButtonData.has("asset") ){
                                    closeButtonImgPath = DisplayManager.getInstance().retrieveAssetPath(closeButtonData.getJSONObject("asset"), "asset_checksum", "asset_url");
                                }
                                if( closeButtonData.has("close_delay") ){
                                    delayCloseButtonActivation(closeButton, closeButtonData.getLong("close_delay"));
                                }
                            }
                        }
                    }catch(JSONException e){
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when parsing extra data: "+e.getMessage());
                    }

                    // Close Button
                    if(!setCloseButtonImg( closeButton, closeButtonImgPath )) {
                        destroyView();
                        return;
                    }
                    setCloseButtonClick( closeButton, layoutID, isBaseView );

                    // Image asset
                    if (!setImageBackground(mainImg, ad.getMainImgUri(), true)) {
                        destroyView();
                        return;
                    }

                    // This is the only impression report for the first ad, because its id is
                    // already in seenAdsIds when populateView runs.
                    reportImpression();

                    // Backdrop Asset
                    if(additionalTargetingData.has("backdrop")){
                        try {
                            JSONObject backdrop = additionalTargetingData.getJSONObject("backdrop");
                            if( backdrop != null ) {
                                if( backdrop.has("color") ) {
                                    String color = backdrop.getString("color");
                                    setBackgroundColor(background, color);
                                }

                                if( backdrop.has("alpha") ){
                                    double alpha = backdrop.getDouble("alpha");
                                    setAlpha(background, (float)alpha);
                                }
                            }
                        }catch(JSONException e){
                            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when customizing ad backdrop: "+e.getMessage());
                        }
                    }

                    // 1 means a single ad; max_num_ads -1 means every ad from the start index to
                    // the end of the list.
                    int numAds = 1;

                    // Carousel stuffs
                    if( additionalTargetingData.has("carousel") ){
                        NewsFlash.log(Log.INFO, LOG_TAG, "Ad defines carousel, parsing options");
                        try {
                            JSONObject carouselData = additionalTargetingData.getJSONObject("carousel");
                            if( carouselData != null && carouselData.has("active") && carouselData.getBoolean("active") ){
                                carousel = true;
                                if( carouselData.has("max_num_ads") ){
                                    numAds = carouselData.getInt("max_num_ads");
                                }
                                if( carouselData.has("show_counter") ){
                                    showNavigationDisplay = carouselData.getBoolean("show_counter");
                                }
                            }
                        }catch (JSONException e) {
                            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when parsing carousel options: " + e.getMessage());
                        }

                        if(showNavigationDisplay && additionalTargetingData.has("navigation_display")) {
                            setViewVisibility(pageCounter, View.VISIBLE);
                        } else {
                            setViewVisibility(pageCounter,View.GONE);
                        }
                    }
                    // The window starts at the shown ad and spans numAds entries, clipped to the
                    // list end. Example with 6 ads and the start at index 2: numAds 3 gives
                    // maxIndex 4; numAds 10 gives 5; -1 becomes 6 and also gives 5.
                    if( carousel && ( numAds > 1 || numAds == -1 ) ){
                        NewsFlash.log(Log.INFO, LOG_TAG, "Calculating Carousel indices");
                        NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(ad.getPlacementName());
                        if(placement != null && placement.getNativeAds() != null) {
                            ads = placement.getNativeAds();
                            currentIndex = ads.indexOf(ad);

                            if( numAds == -1 ){
                                numAds = ads.size();
                            }

                            minIndex = currentIndex;

                            NewsFlash.log(Log.INFO, LOG_TAG,
                                    "test 1: "+(ads.size()-1-minIndex)+" num ads: "+numAds);
                            if(numAds > (ads.size()-1-minIndex)){
                                maxIndex = ads.size()-1;
                            }else{
                                maxIndex = minIndex + numAds - 1;
                            }
                        }

                        // An ad not found in the list, or a placement not found, leaves
                        // currentIndex at -1 and turns the carousel off.
                        if( currentIndex < 0 ){
                            carousel = false;
                        }
                    }

                    // Navigation buttons need an active carousel, a window holding more than one
                    // ad and a "navigation_button" entry; every other case turns the carousel off.
                    if( carousel && maxIndex != minIndex && numAds != -1 ){
                        if( additionalTargetingData.has("navigation_button") ){
                            NewsFlash.log(Log.INFO, LOG_TAG, "Putting on navigation buttons");

                            try {
                                JSONObject navigationArrow = additionalTargetingData.getJSONObject("navigation_button");

                                String navigationArrowAssetPath = null;
                                if (navigationArrow.has("asset")) {
                                    navigationArrowAssetPath = DisplayManager.getInstance().retrieveAssetPath(navigationArrow.getJSONObject("asset"), "asset_checksum", "asset_url");
                                }

                                // The same custom image is used for next and prev. If either
                                // fails, both switch to the default "next" image; if that also
                                // fails, the carousel is turned off. With no custom asset path,
                                // the defaults are used directly.
                                if (navigationArrowAssetPath != null) {
                                    if (!setButtonImg(nextBtn, navigationArrowAssetPath, false)
                                        || !setButtonImg(prevBtn, navigationArrowAssetPath, false)) {
                                        if (setDefaultButtonImg(nextBtn, "next", true)
                                                && setDefaultButtonImg(prevBtn, "next", true)) {
                                        } else {
                                            carousel = false;
                                        }
                                    }

                                    // This lookup cannot miss here, because a non-null asset path
                                    // is only set when "asset" exists.
                                    JSONObject navigationArrowAsset = navigationArrow.getJSONObject("asset");
                                    if (navigationArrowAsset.has("asset_color")) {
                                        setColorFilter(nextBtn, navigationArrowAsset.getString("asset_color"));
                                        setColorFilter(prevBtn, navigationArrowAsset.getString("asset_color"));
                                    }

                                    // The counter background tries the custom asset, then the
                                    // default "page_counter" image, and otherwise hides the
                                    // counter. Its text gets a placeholder space so attributes
                                    // apply; populateView writes the real "n/m".
                                    if(showNavigationDisplay){
                                        if (additionalTargetingData.has("navigation_display")) {
                                            JSONObject carouselDisplay = additionalTargetingData.getJSONObject("navigation_display");
                                            if (carouselDisplay.has("asset")) {
                                                JSONObject asset = carouselDisplay.getJSONObject("asset");
                                                JSONObject text = null;
                                                if( carouselDisplay.has("text") ){
                                                    text = carouselDisplay.getJSONObject("text");
                                                }
                                                String navigationBoxBgPath = DisplayManager.getInstance().retrieveAssetPath(asset, "asset_checksum", "asset_url");
                                                if (navigationBoxBgPath != null && setImageBackground(pageCounterBg, navigationBoxBgPath, false)) {
                                                    if( asset.has("asset_color") ) {
                                                        setColorFilter(pageCounterBg, asset.getString("asset_color"));
                                                    }
                                                    if( text != null ){
                                                        setMaxTextLines(pageCounterText, 1);
                                                        if(!text.has("text")){
                                                            text.put("text", " ");
                                                        }
                                                        setFieldTextWithAttributes(pageCounterText, text);
                                                    }
                                                }else if(setDefaultImageBackground(pageCounterBg, "page_counter", false)) {
                                                    if( asset.has("asset_color") ) {
                                                        setColorFilter(pageCounterBg, asset.getString("asset_color"));
                                                    }
                                                    if( text != null ){
                                                        setMaxTextLines(pageCounterText, 1);
                                                        if(!text.has("text")){
                                                            text.put("text", " ");
                                                        }
                                                        setFieldTextWithAttributes(pageCounterText, text);
                                                    }
                                                }else{
                                                    setViewVisibility(pageCounter, View.GONE);
                                                    showNavigationDisplay = false;
                                                }
                                            }else{
                                                setViewVisibility(pageCounter, View.GONE);
                                                showNavigationDisplay = false;
                                            }
                                        }else{
                                            showNavigationDisplay = false;
                                        }
                                    }
                                }else if(setDefaultButtonImg(nextBtn, "next", true)
                                        && setDefaultButtonImg(prevBtn, "next", true)){
                                }else {
                                    carousel = false;
                                }
                            }catch(JSONException e){
                                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when putting on navigation buttons: "+e.getMessage());
                                carousel = false;
                            }
                        }else{
                            carousel = false;
                        }
                    }else{
                        carousel = false;
                    }
                    // Final check: with the carousel off, or a window of a single ad, all
                    // navigation views and the counter are hidden and populateView skips the
                    // navigation block.
                    if( !carousel || maxIndex == minIndex ){
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "Carousel is off");
                        setViewVisibility(nextBtn, View.GONE);
                        setViewVisibility(prevBtn, View.GONE);
                        setViewVisibility(pageCounter, View.GONE);
                        showNavigationDisplay = false;
                    }else{
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "Carousel is on with pageCounter? "+showNavigationDisplay);
                    }

                    // With the carousel off, currentIndex may still be -1; populateView stores it
                    // and never uses it as a list index in that case.
                    populateView(ad,currentIndex);
                } catch (Exception e) {
                    NewsFlash.log(Log.DEBUG, LOG_TAG, "Uncaught error: " + e.getMessage());
                    JSONObject params = new JSONObject();
                    try {
                        params.put("reason", e.getMessage());
                    } catch (JSONException jsonException) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
                    }
                    // Any exception in the UI-thread work is reported as "NETWORK_EXCEPTION" with
                    // its message, and the view is closed.
                    delegate.onShowFailed("NETWORK_EXCEPTION", params );
                    closeView(true);
                }
            }
        });
    }
}
