/*
 * A named, append-only list that NativeAdManager fills with finished ads; getNativeAds returns the
 * live list, which NewsFlash reads and searches directly.
 */
package com.dradavex.newsflash;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one placement whose images are on disk, in the order they finished loading.
 */
public class NativeAdPlacement {
    private final String name;
    private final List<NativeAd> nativeAds = new ArrayList<>();

    public NativeAdPlacement(String name) {
        this.name = name;
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
    }

    public List<NativeAd> getNativeAds() {
        return nativeAds;
    }
}
