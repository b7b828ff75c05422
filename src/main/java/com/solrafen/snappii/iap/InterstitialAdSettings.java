/*
 * Gson fills these fields from JSON by field name, so renaming a field changes which key it reads;
 * a missing key leaves false or 0.
 */
package com.solrafen.snappii.iap;

/**
 * When full-screen ads show ("interstitialAds"), read by Gson.
 */
public class InterstitialAdSettings {
    private boolean showAdsOnDetailViews;
    private int showEveryNthScreen;
    private boolean showAdsOnCustomButtonViews;
    private boolean showAdsOnTabs;

    public boolean isShowAdsOnDetailViews() {
        return showAdsOnDetailViews;
    }

    public boolean isShowAdsOnCustomButtonViews() {
        return showAdsOnCustomButtonViews;
    }

    public boolean isShowAdsOnTabs() {
        return showAdsOnTabs;
    }
}
