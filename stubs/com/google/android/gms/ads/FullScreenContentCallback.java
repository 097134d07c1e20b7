// Stand-in for the ad SDK, which no registry serves here: told when a full-screen ad closes.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
