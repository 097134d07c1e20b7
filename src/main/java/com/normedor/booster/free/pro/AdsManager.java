/*
 * Holds one banner view and one preloaded full-screen interstitial in static fields shared by the
 * whole process, so any activity can check whether an interstitial is ready and clear it after
 * showing. A banner is built, attached to the activity's banner container and loaded in the
 * background. An interstitial load fills the shared field when it succeeds and clears it when it
 * fails.
 */
package com.normedor.booster.free.pro;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsManager {
    /**
     * Stays null until a load callback succeeds; callers test it before showing and set it back to
     * null once the ad is dismissed.
     */
    public static InterstitialAd mInterstitialAd = null;
    public static AdView mAdView = null;

    public static void showBannerAd(Activity parent) {
        mAdView = new AdView(parent);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(parent.getResources().getString(R.string.banner_id_admob));

        // The activity's layout must contain a RelativeLayout with this id, otherwise findViewById
        // returns null and addView throws.
        RelativeLayout layout = parent.findViewById(R.id.banner_container);
        layout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    public static void loadInterstitialAd(final Activity parent) {

        AdRequest adRequest = new AdRequest.Builder().build();

        String interstitialAdsId = parent.getResources().getString(R.string.normal_id_admob);

        // The result arrives later through the callback, so until then mInterstitialAd keeps
        // whatever value it had before.
        InterstitialAd.load(parent, interstitialAdsId, adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            mInterstitialAd = interstitialAd;
            Log.i("Mediation", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i("Mediation", loadAdError.getMessage());
            mInterstitialAd = null;
        }
    });

    }

    public static void dismissAds() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
