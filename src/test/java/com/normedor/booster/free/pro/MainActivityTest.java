/*
 * Drives the main screen end to end under Robolectric. Each test launches the app through
 * AppRunner.start and acts on the views, the notification, broadcasts or the lifecycle. It then
 * checks the music stream, the info text, which preset image is lit, the saved boost, the
 * notification and any dialogs. Work the screen posts to the main looper or records as service
 * starts shows only after AppRunner.idle or runServices, so several tests check the state both
 * before and after those calls. setUp fills audio and max; start replaces controller and main each
 * time it is called within a test.
 */
package com.normedor.booster.free.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every levels line of the info text begins with this, followed by the volume percent and the
     * boost, as in PREFIX + "50%   Boost: 0%".
     */
    private static final String PREFIX = "Speaker Booster Pro \nVolume: ";

    private AudioManager audio;
    private int max;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        audio = AppRunner.app().getSystemService(AudioManager.class);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void start() {
        controller = AppRunner.start();
        main = controller.get();
    }

    private String info() {
        return ((TextView) main.findViewById(R.id.infoTextView)).getText().toString();
    }

    private int stream() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** Touches the knob at the given degrees clockwise from its top, on its rim. */
    private void turnKnob(double degrees) {
        View knob = main.findViewById(R.id.potentiometerView);
        // Half the width serves for both axes, so the touch lands on the rim only while the knob
        // is square, because PotentiometerView measures its angle from the centre of its own width
        // and height.
        float radius = knob.getWidth() / 2f;
        knob.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                radius + (float) (radius * Math.sin(Math.toRadians(degrees))),
                radius - (float) (radius * Math.cos(Math.toRadians(degrees))), 0));
    }

    private int image(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each image is compared by the drawable resource it was created from; exactly the flags
     * passed as true must show their on drawable.
     */
    private void assertLit(boolean mute, boolean normal, boolean boost) {
        assertEquals(mute ? R.drawable.mute_button_on : R.drawable.mute_button_off, image(R.id.muteImageView));
        assertEquals(normal ? R.drawable.normal_button_on : R.drawable.normal_button_off, image(R.id.normalImageView));
        assertEquals(boost ? R.drawable.boost_button_on : R.drawable.boost_button_off, image(R.id.boostImageView));
    }

    private Intent nextActivity() {
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    @Test
    public void launchShowsLevelsNotificationAndAds() {
        // With a maximum of 15 this is 3, and 3 * 100 / 15 gives the 20% the info line must show.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
        start();
        assertNotNull(NotificationService.notificationUpdate);
        assertEquals(PREFIX + (max / 5 * 100 / max) + "%   Boost: 0%", info());
        assertEquals("Boost: OFF", AppRunner.notificationText());
        assertEquals(NotificationService.ACTION_START,
                shadowOf(AppRunner.notification().actions[0].actionIntent).getSavedIntent().getAction());
        // The banner must be the first child of its container and the same object AdsManager
        // keeps.
        assertEquals(AdsManager.mAdView, ((ViewGroup) main.findViewById(R.id.banner_container)).getChildAt(0));
        assertNotNull(AdsManager.mInterstitialAd);
        // Only a log line under this tag shows that the push init ran.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").size() > 0);
    }

    @Test
    public void knobSetsVolumeAndClearsPresets() {
        start();
        // Mute first, so the knob has a lit preset to clear.
        click(R.id.muteImageView);
        // Zero degrees is the top of the sweep: (0 + 135) * 1000 / 270 gives progress 500, half
        // volume.
        turnKnob(0);
        assertEquals(max * 50 / 100, stream());
        assertEquals(PREFIX + "50%   Boost: 0%", info());
        assertLit(false, false, false);
        // 134 degrees lies inside the 135 degree half sweep, so it is not clamped; it gives
        // progress (134 + 135) * 1000 / 270 = 996, and the stream must still reach its maximum.
        turnKnob(134);
        assertEquals(max, stream());
        assertTrue(info().startsWith(PREFIX + "100%"));
    }

    @Test
    public void muteSilencesAndLightsMute() {
        // The boost is saved before launch, so the launch applies 100 and the notification shows
        // it.
        AppRunner.app().getSharedPreferences("VATSpkPro", 0).edit().putInt("boost", 100).commit();
        start();
        assertEquals("Boost: 100%", AppRunner.notificationText());
        click(R.id.muteImageView);
        // The stream, boost and notification are checked only after runServices has run whatever
        // the click posted or recorded.
        AppRunner.runServices();
        assertEquals(0, stream());
        AppRunner.assertBoost(0);
        assertLit(true, false, false);
        assertEquals("Boost: OFF", AppRunner.notificationText());
        assertEquals(10, shadowOf(AppRunner.app().getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void normalAndBoostRunAfterTheInterstitial() {
        start();
        InterstitialAd shown = AdsManager.mInterstitialAd;
        assertNotNull(shown);
        // Normal waits for the interstitial, so until the looper runs the dismissal that show
        // posts, the stream is unchanged.
        click(R.id.normalImageView);
        assertEquals(0, stream());
        // runServices idles first, which dismisses the ad and applies the preset, and then runs
        // the recorded service intents.
        AppRunner.runServices();
        assertEquals(max * 80 / 100, stream());
        AppRunner.assertBoost(0);
        assertLit(false, true, false);
        assertEquals("Boost: OFF", AppRunner.notificationText());
        assertNotNull(AdsManager.mInterstitialAd);
        // A fresh interstitial is loaded after each dismissal, so the next preset gets its own ad.
        assertNotSame(shown, AdsManager.mInterstitialAd);

        shown = AdsManager.mInterstitialAd;
        click(R.id.boostImageView);
        assertEquals(max * 80 / 100, stream());
        AppRunner.runServices();
        assertEquals(max, stream());
        AppRunner.assertBoost(100);
        assertLit(false, false, true);
        assertEquals("Boost: 100%", AppRunner.notificationText());
        assertNotSame(shown, AdsManager.mInterstitialAd);
    }

    @Test
    public void playOpensMusicPlayerOrToasts() {
        start();
        click(R.id.playButton);
        // The player is started from a posted task, so nothing is recorded before the looper
        // idles.
        assertNull(nextActivity());
        AppRunner.idle();
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, nextActivity().getAction());
        // From here Robolectric refuses any activity no package resolves, so the same click must
        // fall back to a toast.
        shadowOf(AppRunner.app()).checkActivities(true);
        click(R.id.playButton);
        AppRunner.idle();
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAdsButtonOpensItsStorePage() {
        start();
        click(R.id.noAdsButton);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.normedor.booster.free.pro.noads"),
                nextActivity().getData());
    }

    @Test
    public void songInfoShowsTrackThenArtistAndReturnsAfterLevels() {
        start();
        AppRunner.app().sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "Some Artist").putExtra("track", "Some Track"));
        AppRunner.idle();
        assertEquals("Some Track\nSome Artist", info());
        // Without an artist, only the track shows, with no second line.
        AppRunner.app().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Lone Track"));
        AppRunner.idle();
        assertEquals("Lone Track", info());
        // Turning the knob shows the levels in place of the song.
        turnKnob(0);
        assertTrue(info().startsWith(PREFIX));
        // The song returns exactly 2000 ms after the knob turn: the levels still show at 1999 and
        // the track at 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(info().startsWith(PREFIX));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("Lone Track", info());
    }

    @Test
    public void notificationActionTogglesBoostAndBodyReopensApp() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        start();
        SeekBar slider = main.findViewById(R.id.boostSeekBar);
        // Each send of the action toggles the boost, first to 100 and then back to 0, and the
        // slider and the boost image must follow.
        for (int boost : new int[] {100, 0}) {
            AppRunner.notification().actions[0].actionIntent.send();
            AppRunner.runServices();
            AppRunner.assertBoost(boost);
            assertEquals(boost > 0 ? "Boost: 100%" : "Boost: OFF", AppRunner.notificationText());
            assertEquals(boost, slider.getProgress());
            assertLit(false, false, boost > 0);
        }

        // The notification body reopens the app through StartActivity in a new, cleared task.
        Intent body = shadowOf(AppRunner.notification().contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), body.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, body.getFlags());
    }

    @Test
    public void speakerHintShowsWithoutHeadsetUntilStopped() {
        // With a wired headset on, no speaker hint appears.
        audio.setWiredHeadsetOn(true);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        audio.setWiredHeadsetOn(false);
        start();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(((TextView) hint.findViewById(R.id.textView1)).getText().toString().startsWith("For maximum results"));
        hint.findViewById(R.id.gotItButton).performClick();
        assertFalse(hint.isShowing());

        // Got it only closes this hint, so the next launch shows it again.
        start();
        hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.stopItButton).performClick();
        assertFalse(hint.isShowing());
        // After Stop it, a later launch opens no new dialog, so the latest dialog is still the one
        // closed above.
        start();
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsRatingThatRoutesByStars() {
        start();
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(shadowOf(rating).isCancelable());
        RatingBar stars = rating.findViewById(R.id.ratingBar);
        // By default Robolectric records any started intent, so five stars go to the market URI.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        assertEquals("market://details?id=com.normedor.booster.free.pro", nextActivity().getDataString());

        String page = "https://play.google.com/store/apps/details?id=com.normedor.booster.free.pro";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checking on and only the web page resolvable, the market link has no handler and
        // five stars must fall back to the store page.
        shadowOf(AppRunner.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(AppRunner.app()).checkActivities(true);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        assertEquals(page, nextActivity().getDataString());
        assertFalse(main.isFinishing());
        // Two stars finish the screen.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2, true);
        assertTrue(main.isFinishing());

        start();
        main.onBackPressed();
        rating = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and finishes the screen too.
        rating.findViewById(R.id.rating_cancel).performClick();
        assertFalse(rating.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeShowsSystemVolumeAndMatchingPreset() throws Exception {
        start();
        // The volume changes while the screen is paused, so only the resume can bring 80% and the
        // lit normal preset into view.
        controller.pause();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max * 4 / 5, 0);
        controller.resume();
        assertEquals(PREFIX + "80%   Boost: 0%", info());
        assertLit(false, true, false);

        controller.pause();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // The boost is turned on through the notification while paused; the resume must read it
        // back onto the slider and light the boost image.
        AppRunner.notification().actions[0].actionIntent.send();
        AppRunner.runServices();
        controller.resume();
        assertEquals(PREFIX + "100%   Boost: 100%", info());
        assertEquals(100, ((SeekBar) main.findViewById(R.id.boostSeekBar)).getProgress());
        assertLit(false, false, true);
    }

    @Test
    public void closeDestroysBannerAndDropsInterstitial() {
        start();
        // Destroying the screen must remove the banner from its container and clear the shared
        // interstitial.
        controller.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_container)).getChildCount());
        assertNull(AdsManager.mInterstitialAd);
    }
}
