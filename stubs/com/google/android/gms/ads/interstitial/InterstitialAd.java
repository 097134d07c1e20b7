// Stand-in for the ad SDK, which no registry serves here: an offline ad network whose interstitial
// loads at once and, when shown, is closed straight away, both on the main looper as the SDK calls
// back.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds here; the real SDK can call onAdFailedToLoad instead.
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }
}
