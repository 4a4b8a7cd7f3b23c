/*
 * Shared machinery for the full-screen NewsFlash ad layouts. A subclass names itself through
 * setLayoutName, fills the resource-id fields and implements show(ad, options); show(ad) only
 * supplies the default name and empty options. prepareView adds the inflated layout over the
 * activity's content. After that, every helper finds its view through activity.findViewById, so
 * helpers act only on views that are already attached. closeView undoes a show: it cancels the
 * handlers recorded with addAnimation, detaches the view, restores a base view's orientation and
 * tells DisplayManager.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.AutoResizeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the NewsFlash layouts. A layout inflates "layoutName_native" over the activity, finds its
 * views by id names that start with layoutName, fills them from one ad and tells the placement's
 * delegate what happens. The view fields hold resource ids (0 when the layout lacks the view), and
 * every helper below takes such an id and does nothing for a view it cannot find.
 */
public abstract class NewsFlashLayout {
    /**
     * Changed through setLogTag; every log line of this class uses the current value.
     */
    protected String LOG_TAG = "NewsFlashLayout";
    protected String layoutName = null;

    /**
     * prepareView inflates layout and fails while it is 0.
     */
    protected int layout = 0, layoutID = 0, closeButton = 0, mainImg = 0, background = 0;
    protected int actionBtn1 = 0, actionBtnText1 = 0, actionBtnIcon1 = 0, actionBtnImg1 = 0;
    protected int actionBtn2 = 0, actionBtnText2 = 0, actionBtnIcon2 = 0, actionBtnImg2 = 0;
    protected int actionBtn3 = 0, actionBtnText3 = 0, actionBtnIcon3 = 0, actionBtnImg3 = 0;
    protected int textPanel = 0, descriptionText = 0, timerText = 0;
    protected int titleBar = 0, titleImg = 0, titleText = 0;
    protected int pageCounter = 0, pageCounterBg = 0, pageCounterText = 0, nextBtn = 0, prevBtn = 0;
    protected int saleSticker = 0, saleStickerImg = 0, saleStickerText = 0;

    /**
     * Click listeners set up here read this field when the click happens, so they act on whichever
     * ad is current at that moment.
     */
    protected NativeAd currentAd = null;
    protected Activity activity;
    protected NewsFlashDelegate delegate;
    /**
     * A base view locks the orientation while it shows, and closing it shows the next queued ad.
     */
    protected boolean isBaseView;

    private View view = null;
    /**
     * Maps a view id to every handler posted for that view; closeView cancels them all.
     */
    private HashMap<Integer, List<Handler>> animations = new HashMap<>();

    public NewsFlashLayout(Activity activity, String placementName, NewsFlashDelegate delegate, boolean isBaseView) {
        this.activity = activity;
        this.delegate = delegate;
        this.isBaseView = isBaseView;
    }

    protected void setLogTag(String tag) {
        LOG_TAG = tag;
    }

    /**
     * Sets the layout's default name; show() calls it unless a name was set before.
     */
    public abstract void setLayoutName();

    public void setLayoutName(String name) {
        layoutName = name;
    }

    /**
     * The default name is used only when none was set, so a setLayoutName(String) call before show
     * takes precedence.
     */
    public void show(NativeAd ad) {
        if (layoutName == null) {
            setLayoutName();
        }
        show(ad, new HashMap<String, String>());
    }

    public abstract void show(NativeAd ad, Map<String, String> options);

    public NativeAd getCurrentAd() {
        return currentAd;
    }

    /**
     * The inflated layout, null before prepareView and after closing.
     */
    public View getView() {
        return view;
    }

    /**
     * True when the layout cannot show at all; the delegate, when there is one, is told.
     */
    protected boolean checkForDefaultShowErrors() {
        // When the delegate exists, the activity must be the missing piece, so the "no activity"
        // reason always matches.
        if (activity != null && delegate != null) {
            return false;
        }
        NewsFlash.log(1, LOG_TAG, "show: " + (activity == null ? "no activity" : "no delegate"));
        if (delegate != null) {
            delegate.onShowFailed("NETWORK_NOT_READY", reason("no activity"));
        }
        return true;
    }

    /**
     * Inflates the layout over the activity, locking the orientation for a base view.
     */
    protected boolean prepareView() {
        if (layout == 0) {
            NewsFlash.log(1, LOG_TAG, "no layout " + layoutName + "_native");
            return false;
        }
        // Inflated without a parent and added on top of the current content, filling the window.
        view = activity.getLayoutInflater().inflate(layout, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isBaseView) {
            // SCREEN_ORIENTATION_LOCKED holds the current orientation; closeView later restores
            // DisplayManager's original one.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        return true;
    }

    /**
     * Ends a show whose required images could not be set: the delegate is told the show failed.
     */
    protected void destroyView() {
        NewsFlash.log(2, LOG_TAG, "destroyView: required image missing");
        // The delegate is called without a null check, so this must run after
        // checkForDefaultShowErrors has passed. closeView(true) then lets the next queued ad show.
        delegate.onShowFailed("NETWORK_SHOW_FAILED", reason("required image missing"));
        closeView(true);
    }

    /**
     * Removes the view, restores the orientation and tells DisplayManager, which shows the next
     * queued ad when showNext is set.
     */
    public void closeView(boolean showNext) {
        // The keys are copied because addAnimation with null removes entries from the map while
        // this loop runs.
        for (Integer viewId : new ArrayList<>(animations.keySet())) {
            addAnimation(viewId, null);
        }
        // A view that is already closed is null here, so a second close skips the removal but
        // still restores the orientation and notifies DisplayManager.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        if (isBaseView) {
            // The orientation to restore is read from DisplayManager at close time; this layout
            // does not save one itself.
            activity.setRequestedOrientation(DisplayManager.getOriginalOrientation());
        }
        DisplayManager.getInstance().onDismiss(showNext);
    }

    protected void reportImpression() {
        // The same params go both to the server and to onShowSucceeded.
        JSONObject params = getReportParams(currentAd, "impression");
        NewsFlash.getInstance().sendReport(params);
        delegate.onShowSucceeded(params);
    }

    protected JSONObject getReportParams(NativeAd ad, String event) {
        return NewsFlash.getInstance().getReportParams(event, ad);
    }

    private JSONObject reason(String reason) {
        JSONObject params = new JSONObject();
        try {
            params.put("reason", reason);
        } catch (JSONException e) {
            NewsFlash.log(1, LOG_TAG, "Error adding reason");
        }
        return params;
    }

    /**
     * Hides the close button for delay milliseconds.
     */
    protected void delayCloseButtonActivation(int buttonId, long delay) {
        final View button = activity.findViewById(buttonId);
        if (button == null) {
            return;
        }
        // INVISIBLE keeps the button's space, so the layout does not shift when the button
        // appears.
        button.setVisibility(View.INVISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        // The reveal runs on the main thread after delay milliseconds; for example, 3000 shows the
        // button three seconds after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.VISIBLE);
            }
        }, delay);
        // Recording the handler lets closeView cancel a reveal that is still pending.
        addAnimation(buttonId, handler);
    }

    /**
     * The ad's close image, else the default "close" image; false when neither could be set.
     */
    protected boolean setCloseButtonImg(int buttonId, String path) {
        // The ad's image is stretched to fill the button, while the default one is kept in
        // proportion. A path whose file is missing or undecodable falls back to the default.
        if (path != null && setButtonImg(buttonId, path, false)) {
            return true;
        }
        return setDefaultButtonImg(buttonId, "close", true);
    }

    /**
     * A click on the button dismisses the ad. layoutId is the layout's root, the view that closing
     * removes.
     */
    protected void setCloseButtonClick(int buttonId, int layoutId, final boolean showNext) {
        View button = activity.findViewById(buttonId);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsFlash.log(3, LOG_TAG, "close clicked");
                // The dismiss params go to the delegate only; no server report is sent for a
                // close.
                delegate.onDismissed(getReportParams(currentAd, "dismiss"));
                closeView(showNext);
            }
        });
    }

    /**
     * Sets an image file on the view: the image of an ImageView (kept in proportion when
     * keepAspect is set, else stretched), the background of any other view.
     */
    protected boolean setImageBackground(int viewId, String path, boolean keepAspect) {
        Drawable image = null;
        // A path that is not a regular file gives no image, and createFromPath yields null for a
        // file it cannot decode; setImage returns false in both cases.
        if (path != null && new File(path).isFile()) {
            image = Drawable.createFromPath(path);
        }
        return setImage(viewId, image, keepAspect);
    }

    /**
     * Like setImageBackground, with the app's drawable of that name.
     */
    protected boolean setDefaultImageBackground(int viewId, String name, boolean keepAspect) {
        // getIdentifier returns 0 when the app has no drawable of that name, which becomes a null
        // image and a false result.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return setImage(viewId, id == 0 ? null : activity.getResources().getDrawable(id, activity.getTheme()), keepAspect);
    }

    /**
     * setDefaultIcon, setButtonImg and setDefaultButtonImg are plain aliases of the two image
     * setters above.
     */
    protected boolean setDefaultIcon(int viewId, String name, boolean keepAspect) {
        return setDefaultImageBackground(viewId, name, keepAspect);
    }

    protected boolean setButtonImg(int viewId, String path, boolean keepAspect) {
        return setImageBackground(viewId, path, keepAspect);
    }

    protected boolean setDefaultButtonImg(int viewId, String name, boolean keepAspect) {
        return setDefaultImageBackground(viewId, name, keepAspect);
    }

    private boolean setImage(int viewId, Drawable image, boolean keepAspect) {
        View v = activity.findViewById(viewId);
        if (v == null || image == null) {
            return false;
        }
        // FIT_CENTER scales the image to fit inside the view while keeping its proportions; FIT_XY
        // fills the width and height independently.
        if (v instanceof ImageView) {
            ((ImageView) v).setScaleType(keepAspect ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            ((ImageView) v).setImageDrawable(image);
        } else {
            v.setBackground(image);
        }
        return true;
    }

    protected void setBackgroundColor(int viewId, String color) {
        View v = activity.findViewById(viewId);
        if (v == null) {
            return;
        }
        try {
            // LayoutUtils turns the colour string into hex for Color.parseColor. A colour that
            // cannot be parsed throws IllegalArgumentException, which is logged and leaves the
            // view unchanged.
            v.setBackgroundColor(Color.parseColor(LayoutUtils.getHexColorFromString(color)));
        } catch (RuntimeException e) {
            NewsFlash.log(2, LOG_TAG, "setBackgroundColor: bad color " + color);
        }
    }

    protected void setAlpha(int viewId, float alpha) {
        View v = activity.findViewById(viewId);
        if (v != null) {
            v.setAlpha(alpha);
        }
    }

    /**
     * Tints the view's image, or its background when it is no ImageView.
     */
    protected void setColorFilter(int viewId, String color) {
        View v = activity.findViewById(viewId);
        if (v == null) {
            return;
        }
        try {
            // MULTIPLY multiplies each pixel by the tint; a non-ImageView without a background is
            // left untouched.
            int tint = Color.parseColor(LayoutUtils.getHexColorFromString(color));
            if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            } else if (v.getBackground() != null) {
                v.getBackground().setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            }
        } catch (RuntimeException e) {
            NewsFlash.log(2, LOG_TAG, "setColorFilter: bad color " + color);
        }
    }

    protected void setViewVisibility(int viewId, int visibility) {
        View v = activity.findViewById(viewId);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    protected void rotateView(int viewId, float degrees) {
        View v = activity.findViewById(viewId);
        if (v != null) {
            v.setRotation(degrees);
        }
    }

    /**
     * A click on the view reports the click of the ad shown and opens its URL: the advertiser's
     * click_url, else that of action button buttonIndex. With closeOnClick the ad is dismissed too.
     */
    protected void setActionNativeAdClick(int viewId, int layoutId, final boolean closeOnClick, final int buttonIndex) {
        View v = activity.findViewById(viewId);
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = null;
                // An advertiser click_url serves every button. Otherwise, the entry for
                // buttonIndex in extra data's action_buttons is used; for example, index 1 reads
                // the second entry. Missing JSON, a missing array or a missing entry leaves url
                // null.
                if (currentAd.getAdvertiserData().containsKey("click_url")) {
                    url = String.valueOf(currentAd.getAdvertiserData().get("click_url"));
                } else {
                    try {
                        url = new JSONObject(currentAd.getExtraData()).getJSONArray("action_buttons").getJSONObject(buttonIndex).getString("click_url");
                    } catch (JSONException e) {
                        NewsFlash.log(2, LOG_TAG, "no click_url for button " + buttonIndex);
                    }
                }
                // The click is reported even without a URL; putting a null url removes the key, so
                // such params carry no url.
                JSONObject params = getReportParams(currentAd, "click");
                try {
                    params.put("url", url);
                } catch (JSONException e) {
                    NewsFlash.log(1, LOG_TAG, "Error adding click url");
                }
                NewsFlash.getInstance().sendReport(params);
                // The delegate learns the URL before the browser opens.
                delegate.onAdClicked(url, params);
                if (url != null) {
                    try {
                        // When no app can handle the URL, the failure is only logged and the rest
                        // of the click still runs.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        NewsFlash.log(2, LOG_TAG, "nothing opens " + url);
                    }
                }
                if (closeOnClick) {
                    delegate.onDismissed(params);
                    // A base view that closes on click shows the next queued ad; other views do
                    // not.
                    closeView(isBaseView);
                }
            }
        });
    }

    /**
     * Sets the arrow's asset (stored, else requested for a later show) and its colour.
     */
    protected void setUpActionArrow(int arrowId, JSONObject arrow, String urlKey, String checksumKey) {
        // retrieveAssetPath takes the checksum key before the URL key, the reverse of this
        // method's parameter order.
        String path = DisplayManager.getInstance().retrieveAssetPath(arrow, checksumKey, urlKey);
        if (path != null) {
            setImageBackground(arrowId, path, true);
        }
        // The colour is applied even when no asset could be set, tinting whatever the view already
        // shows.
        if (arrow != null && arrow.has("asset_color")) {
            setColorFilter(arrowId, arrow.optString("asset_color"));
        }
    }

    /**
     * Keeps a handler that animates the view; a null handler cancels the view's handlers and
     * animation.
     */
    protected void addAnimation(int viewId, Handler handler) {
        if (handler != null) {
            if (!animations.containsKey(viewId)) {
                animations.put(viewId, new ArrayList<Handler>());
            }
            // Handlers accumulate per view until a null call cancels them.
            animations.get(viewId).add(handler);
            return;
        }
        List<Handler> handlers = animations.remove(viewId);
        if (handlers != null) {
            for (Handler h : handlers) {
                // Removes every callback and message still queued on that handler.
                h.removeCallbacksAndMessages(null);
            }
        }
        // The view is reset even when no handlers were recorded for it.
        View v = activity.findViewById(viewId);
        if (v != null) {
            v.clearAnimation();
            // Scale is reset to 1 as well, since clearAnimation does not undo a scale set directly
            // on the view.
            v.setScaleX(1.f);
            v.setScaleY(1.f);
        }
    }

    private TextView findTextView(int viewId) {
        View v = activity.findViewById(viewId);
        // A missing view, or one that is not a TextView, reaches LayoutUtils as null.
        return v instanceof TextView ? (TextView) v : null;
    }

    protected void setMaxTextLines(int viewId, int lines) {
        LayoutUtils.getInstance().setMaxTextLines(findTextView(viewId), lines);
    }

    protected boolean setFieldText(int viewId, String text) {
        return LayoutUtils.getInstance().setFieldText(findTextView(viewId), text);
    }

    protected boolean setFieldTextWithAttributes(int viewId, JSONObject attributes) {
        View v = activity.findViewById(viewId);
        // Only an AutoResizeTextView receives the attributes; any other view is passed as null.
        return LayoutUtils.getInstance().setFieldTextWithAttributes(v instanceof AutoResizeTextView ? (AutoResizeTextView) v : null, attributes);
    }

    protected void setTextColor(int viewId, String color) {
        LayoutUtils.getInstance().setTextColor(findTextView(viewId), color);
    }

    protected void setTextFont(int viewId) {
        LayoutUtils.getInstance().setTextFont(findTextView(viewId));
    }
}
