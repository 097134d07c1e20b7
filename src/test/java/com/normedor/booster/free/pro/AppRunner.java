package com.normedor.booster.free.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the phone for the start and the tests: Robolectric records startService but runs no
 * service, so each recorded service intent is run in turn as the system would.
 */
final class AppRunner {
    private AppRunner() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launcher intent to StartActivity, then the activity it starts up to resumed, then its services
     */
    static ActivityController<MainActivity> start() {
        // Resolved from the manifest's launcher entry, as a tap on the icon would be.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // StartActivity's startActivity is only recorded, so the main screen is built from that
        // recorded intent.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        runServices();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static void runServices() {
        // Runs posted work first, so services it starts are recorded before draining.
        idle();
        // Drains until none are left, including services started by services already run.
        for (Intent intent; null != (intent = shadowOf(app()).getNextStartedService()); ) {
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Lets callbacks posted by this service run before the next one starts.
            idle();
        }
    }

    /** The boost saved in the settings and applied to the enhancer: 20 mB a percent, on above 0. */
    static void assertBoost(int boost) {
        assertEquals(boost, app().getSharedPreferences("VATSpkPro", 0).getInt("boost", -1));
        // 100% must show as 2000 mB.
        assertEquals(boost * 20, VolumeBoosterService.enhancer.getTargetGain(), 0f);
        assertEquals(boost > 0, VolumeBoosterService.enhancer.getEnabled());
    }

    static Notification notification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(710927);
    }

    static String notificationText() {
        // String.valueOf turns missing text into "null", so a failed assertion shows a value
        // instead of throwing.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
