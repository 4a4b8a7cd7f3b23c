/*
 * Holds one placement request: its name, its delegate and a query string. The constructor
 * completes that query with device and app fields the caller left out and reads a load_images flag
 * from it once. Instances order by placement name.
 */
package com.dradavex.newsflash;

import com.dradavex.ads.BBBDeviceDataGrabber;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NewsFlashRequestObject implements Comparable{
    private NewsFlashDelegate delegate = null;
    private String placement = null;
    private String params = null;
    private boolean loadImages = false;
    public NewsFlashRequestObject(String placement, String params, NewsFlashDelegate delegate) {
        this.delegate = delegate;
        this.placement = placement;
        // Each check is a plain substring test, so any occurrence of the key anywhere in the
        // string, for example "device" inside another value, suppresses that default. Values are
        // appended as returned, each prefixed with &.
        if(!params.contains("androidID")){
            params = params.concat("&androidID=" + BBBDeviceDataGrabber.getAndroidID());
        }
        if(!params.contains("gameVersion")){
            params = params.concat("&gameVersion=" + BBBDeviceDataGrabber.getGameVersionName());
        }
        if(!params.contains("versionCode")){
            params = params.concat("&versionCode=" + BBBDeviceDataGrabber.getGameVersionCode());
        }
        if(!params.contains("osVersion")){
            params = params.concat("&osVersion=" + BBBDeviceDataGrabber.getOSVersion());
        }
        if(!params.contains("device")){
            params = params.concat("&device=" + BBBDeviceDataGrabber.getDevice());
        }
        if(!params.contains("model")){
            params = params.concat("&model=" + BBBDeviceDataGrabber.getModel());
        }
        if(!params.contains("lang")){
            params = params.concat("&lang=" + BBBDeviceDataGrabber.getLanguage());
        }
        if(!params.contains("platform")){
            params = params.concat("&platform=android");
        }
        this.params = params;
        try {
            // Images are turned on only when the parsed load_images value is exactly "true"; any
            // other value or a missing key keeps them off.
            Map<String, String> query = NewsFlashUtils.splitQuery(this.params);
            if (query != null && query.containsKey("load_images")) {
                if (query.get("load_images").contentEquals("true")) {
                    loadImages = true;
                }
            }
        }
        catch (UnsupportedEncodingException e){
            //intentionally ignored; loadImages keeps its default of false.
        }
    }

    // Compares placements by name
    public int compareTo(Object other) {
        // Casts without checking, so comparing against any other type throws ClassCastException.
        NewsFlashRequestObject o = (NewsFlashRequestObject) other;
        return getPlacement().compareTo(o.getPlacement());
    }

    public NewsFlashDelegate getDelegate() {
        return delegate;
    }

    public String getParams() {
        return this.params;
    }

    public String getPlacement() {
        return this.placement;
    }

    public boolean loadImages() {
        return loadImages;
    }
}
