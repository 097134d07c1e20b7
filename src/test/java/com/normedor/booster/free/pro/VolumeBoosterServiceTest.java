/*
 * Checks the boost reaching VolumeBoosterService, from the slider and from a bare service start,
 * and reads the saved and applied boost through AppRunner.assertBoost.
 */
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
    @Test
    public void sliderDragAppliesAndSavesBoostAndReleaseShowsIt() {
        MainActivity main = AppRunner.start().get();
        SeekBar slider = main.findViewById(R.id.boostSeekBar);
        long now = SystemClock.uptimeMillis();
        // A press at the slider's right end sets progress 100 and applies and saves the boost at
        // once, but the notification stays OFF until the touch is released.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth(), 1, 0));
        assertEquals(100, slider.getProgress());
        AppRunner.assertBoost(100);
        AppRunner.runServices();
        assertEquals("Boost: OFF", AppRunner.notificationText());

        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth(), 1, 0));
        AppRunner.runServices();
        assertEquals("Boost: 100%", AppRunner.notificationText());
    }

    @Test
    public void serviceStartAppliesSavedBoost() {
        SharedPreferences settings = AppRunner.app().getSharedPreferences("VATSpkPro", 0);
        // Both values are run, so after each fresh service start the enhancer is checked as
        // enabled at 100 and disabled at 0.
        for (int boost : new int[] {100, 0}) {
            settings.edit().putInt("boost", boost).commit();
            Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1);
            AppRunner.assertBoost(boost);
        }
    }
}
