// Stand-in for the ad SDK, which no registry serves here: an offline banner, a plain grey strip of
// its ad size once loaded, that leaves its container when destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored here, whereas the real AdView requires an ad unit before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFBDBDBD);
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }
}
