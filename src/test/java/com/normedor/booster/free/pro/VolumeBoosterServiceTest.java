package com.normedor.booster.free.pro;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterServiceTest {
    private final SharedPreferences settings = AppRunner.app().getSharedPreferences("VATSpkPro", 0);

    private void assertEnhancer(int gain, boolean enabled) {
        assertEquals(gain, VolumeBoosterService.enhancer.getTargetGain(), 0f);
        assertEquals(enabled, VolumeBoosterService.enhancer.getEnabled());
    }

    @Test
    public void sliderDragAppliesAndSavesBoostAndReleaseShowsIt() {
        MainActivity main = AppRunner.start().get();
        SeekBar slider = main.findViewById(R.id.boostSeekBar);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth(), 1, 0));
        assertEquals(100, slider.getProgress());
        assertEnhancer(2000, true);
        assertEquals(100, settings.getInt("boost", 0));
        AppRunner.runServices();
        assertEquals("Boost: OFF", AppRunner.notificationText());

        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth(), 1, 0));
        AppRunner.runServices();
        assertEquals("Boost: 100%", AppRunner.notificationText());
    }

    @Test
    public void serviceStartAppliesSavedBoost() {
        settings.edit().putInt("boost", 100).commit();
        Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1);
        assertEnhancer(2000, true);

        settings.edit().putInt("boost", 0).commit();
        Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1);
        assertEnhancer(0, false);
    }
}
