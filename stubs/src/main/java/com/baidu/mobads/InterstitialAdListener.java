// Stand-in for the ad SDK's listener: the ad service is not rebuilt here. Only the callbacks that
// CleanFragment overrides.
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
