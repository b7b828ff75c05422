package com.solrafen.snappii.iap;

/**
 * When full-screen ads show ("interstitialAds"), read by Gson.
 */
public class InterstitialAdSettings {
    private boolean showAdsOnDetailViews;
    private int showEveryNthScreen;
    private boolean showAdsOnCustomButtonViews;

    public boolean isShowAdsOnCustomButtonViews() {
        return showAdsOnCustomButtonViews;
    }
}
