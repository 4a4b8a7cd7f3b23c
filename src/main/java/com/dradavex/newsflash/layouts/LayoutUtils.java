/*
 * Shared helpers for layouts. They turn color strings into the "#..." form that Color.parseColor
 * reads, format millisecond durations, convert HTML to Spanned, and apply text with font, color,
 * line limit and stroke to TextViews. The static helpers work without the instance; the others are
 * reached through the lazily created singleton.
 */
package com.dradavex.newsflash.layouts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.layouts.layoutcomponents.AutoResizeTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for layouts. Ex: string manipulations etc.
 */

public class LayoutUtils {
    private static String LOG_TAG = "LayoutUtils";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LayoutUtils _instance;
    private Map<String, Typeface> loadedFonts = new HashMap<>();

    public static LayoutUtils getInstance() {
        if (_instance == null)
            _instance = new LayoutUtils();
        return _instance;
    }

    /**
     * Text starting with "#" is returned as is; anything else loses its first two characters, so
     * "0xFF336699" becomes "#FF336699". A null color throws NullPointerException, and input
     * shorter than two characters throws StringIndexOutOfBoundsException.
     */
    public static String getHexColorFromString(String color) {

        if (color.startsWith("#")) {
            return color;
        }

        return "#" + color.substring(2);
    }

    /**
     * Gives only the two largest units. For example, 90061000 ms is 90061 s, which is 1 day, 1
     * hour and 1 minute, so the result is "1D 1H", and 3720000 ms gives "1H 2m". Under one second
     * or negative gives "00m", but 59 s gives "0m".
     */
    public String formatGeneralTime(long millis) {

        long seconds = millis / 1000;

        String result = "";

        if (seconds > 0) {
            int day = (int) (seconds / (3600 * 24));
            seconds -= day * (3600 * 24);

            int hours = (int) (seconds / (3600));
            seconds -= hours * 3600;

            int minutes = (int) (seconds / 60);
            seconds -= minutes * 60;

            if (day > 0) {
                result += String.format("%dD %dH", day, hours);
            } else if (hours > 0) {
                result += String.format("%dH %dm", hours, minutes);
            } else {
                result += String.format("%dm", minutes);
            }

            return result;
        }

        return "00m";
    }

    /**
     * Clock style, with a day field only when there is at least one day: 3723000 ms gives
     * "01:02:03" and 90061000 ms gives "01:01:01:01". Hours stay below 24 because whole days are
     * taken off first.
     */
    public String formatTime(long millis) {

        long seconds = millis / 1000;

        String result = "";

        if (seconds > 0) {
            int day = (int) (seconds / (3600 * 24));
            seconds -= day * (3600 * 24);

            int hours = (int) (seconds / (3600));
            seconds -= hours * 3600;

            int minutes = (int) (seconds / 60);
            seconds -= minutes * 60;

            if (day > 0) {
                result += String.format("%02d:", day);
            }

            result += String.format("%02d:%02d:%02d", hours, minutes, seconds);
            return result;
        }

        return "00:00:00";
    }

    /**
     * Legacy mode on API 24 and up matches the single-argument call used on older versions.
     */
    public static Spanned getSpanFromHTML(String fromTxt) {

        // spanned
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(fromTxt, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(fromTxt);
        }

    }

    /**
     * Returns false without touching the view when the text is null or empty, or when its HTML
     * renders to no characters.
     */
    public boolean setFieldText(TextView txtField, String fromText) {

        // text field.
        if ((txtField == null) || fromText == null || fromText.isEmpty()) {
            return false;
        }

        Spanned fltText = getSpanFromHTML(fromText);

        // set the field text.
        if ((fltText == null) || fltText.toString().isEmpty()) {
            return false;
        }
        txtField.setText(fltText);

        return true;
    }


    /**
     * Used to set the text of a text view. It will NOT set the text if the text view is null or the text is empty.
     *
     * @param textView the view to fill
     * @param attributes text and its display attributes
     * @return whether the text was set
     */
    public boolean setFieldTextWithAttributes(AutoResizeTextView textView, JSONObject attributes) {
        if (textView == null || attributes == null) {
            return false;
        }
        try {
            // A missing "text" key throws JSONException, which is logged and gives false.
            String text = attributes.getString("text");

            if (text == null || text.isEmpty()) {
                return false;
            }

            Spanned htmlTxt = getSpanFromHTML(text);

            if (htmlTxt != null) {
                // The text is set before font, color and line limit, so a later JSON error leaves
                // the text shown yet returns false.
                textView.setText(htmlTxt);
                setTextFont(textView);
                if (attributes.has("text_color"))
                    setTextColor(textView, attributes.getString("text_color"));
                if (attributes.has("max_lines"))
                    setMaxTextLines(textView, attributes.getInt("max_lines"));

                // Always called, so a stroke from an earlier use of the view is cleared when
                // stroke_color is absent.
                setTextStroke(textView, attributes, "stroke_color", "stroke_width");
                return true;
            }

        } catch (JSONException e) {
            NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception: TextView Text Could not be set" + e.getMessage());
        }

        return false;
    }

    public void setMaxTextLines(TextView textView, int lines) {
        if (textView == null) return;
        textView.setMaxLines(lines);
    }

    public void setTextColor(TextView textView, String color) {

        if (textView == null) return;

        try {
            // Only IllegalArgumentException from parseColor is caught; a null or too-short color
            // string throws out of this method.
            textView.setTextColor(Color.parseColor(getHexColorFromString(color)));
        } catch (IllegalArgumentException e) {
            NewsFlash.log(2, LOG_TAG, "setTextColor Exception: " + e.getMessage());
        }

    }

    public void setTextFont(TextView textView) {

        if(textView != null) {

            try {
                // The font is loaded from the app assets on every call; if loading fails, the
                // default typeface is used.
                Typeface font = Typeface.createFromAsset(NewsFlash.getInstance().getActivity().getApplicationContext().getResources().getAssets(), "fonts/OpenDyslexic-Bold.otf");
                textView.setTypeface(font);

            } catch (Exception ex) {
                NewsFlash.log(1, LOG_TAG, "Default Asset font exception: " + ex.getMessage());
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
        else{
            NewsFlash.log(1, LOG_TAG, "Textview is null");
        }
    }

    /**
     * With a stroke color, the width is twice stroke_width (3 gives 6), or 10 when no width is
     * given. Without one, the stroke is reset to white with width 0. Any exception, including a
     * null textView, is logged.
     */
    public void setTextStroke(AutoResizeTextView textView, JSONObject attributes, String colorLookUp, String widthLookUp) {

        try {
            if (attributes != null && colorLookUp != null && !colorLookUp.isEmpty() && attributes.has(colorLookUp)) {
                int color = Color.parseColor(LayoutUtils.getHexColorFromString(attributes.getString(colorLookUp)));
                float width = 10.f;
                if (attributes.has(widthLookUp)) {
                    width = (float) attributes.getDouble(widthLookUp) * 2.f;
                }
                textView.setStrokeColor(color);
                textView.setStrokeWidth(width);
            } else {
                textView.setStrokeColor(Color.WHITE);
                textView.setStrokeWidth(0.f);
            }

        } catch (Exception e) {
            NewsFlash.log(2, LOG_TAG, "setTextColor Exception: " + e.getMessage());
        }

    }
}
