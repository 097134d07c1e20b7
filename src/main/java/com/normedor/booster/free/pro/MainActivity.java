/*
 * Drives a volume booster screen: a knob sets the media volume percentage and a slider sets the
 * boost percentage, and every change hands both values to VolumeBoosterService together. Preset
 * buttons jump to mute (0/0), normal (80/0) or full boost (100/100), and the normal, boost and
 * play buttons first show an interstitial ad when one is loaded, acting only after it is
 * dismissed. The boost is read from the "VATSpkPro" preferences that NotificationService writes,
 * and while the activity is resumed that service calls back through a static listener so the
 * slider follows toggles made from the notification. Song metadata from SongInfoReceiver replaces
 * the volume text two seconds after the last change, and back press opens a rating dialog.
 */
package com.normedor.booster.free.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.onesignal.OneSignal;

/**
 * Main activity, called from desktop, launcher
 */
public class MainActivity extends Activity {

    private TextView rating_cancel_btn;

    /**
     * Marks which ad-gated button was pressed; set in onNormalClicked and OnPlayButtonClick and
     * compared in afterAd.
     */
    private final int EVENT_PLAY = 100;
    private final int EVENT_NORMAL = 200;
    private int eventType;

    //-------------------------------------------------------------------------- init variables

    private AudioManager audio;
    /**
     * Kept so updateSongInfo can rebuild the text after a volume change has replaced it.
     */
    private String artist = null;   //property of received broadcasted data
    /**
     * Range 0..100, matching the slider maximum set in onCreate; restored from the "boost"
     * preference on create and resume.
     */
    private int boost = 0;      //property for loudness slider position
    private SharedPreferences mySettings;   //property for someSettings keeping
    private ImageView boostButton = null;   //property for the image view bigboost
    private SeekBar boostSlider = null; //property for the seek bar to control loudness
    private Handler handler = null; //property for the handler posting delayed updates
    private TextView infoTextView = null;   //property for the text view above seekbar
    private Dialog popupDialog;
    private ImageView muteButton = null;    //property for the image view to mute sound
    private ImageView normalButton = null;  //property for the image view to normalize sound
    private PotentiometerView potentiometer = null; //property for the potentiometer, set loudness roughly
    private Dialog ratingDialog;
    private RatingBar ratingBar;
    private Runnable songInfoUpdater = null;    //property for runnable to update song info after a delay
    private String track = null;    //property of received broadcasted data
    private Vibrator vib = null;    //property for the device vibrator

    /**
     * Range 0..100; the knob works in tenths (0..1000), so this is multiplied by 10 when pushed to
     * the knob and divided by 10 when read from it.
     */
    private int volume = 100;   //property of volume in %


    //-------------------------------------------------------------------------- activity events

    /**
     * Activity on creating do some initialization work
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push notification SDK is set up before the layout; in-app notifications are shown as
        // system notifications and the device is unsubscribed when notifications are disabled.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).init();

        // Window features must be requested before setContentView, otherwise the platform throws,
        // so these two lines cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // showBannerAd looks up banner_container, so both ad calls come after setContentView; the
        // interstitial starts loading now so a preset button may find it ready.
        AdsManager.loadInterstitialAd(this);
        AdsManager.showBannerAd(this);

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Same file name NotificationService opens, so both read and write the same "boost" key.
        mySettings = getSharedPreferences("VATSpkPro", Activity.MODE_PRIVATE);


        // Initialised before the slider and knob listeners are attached, since their callbacks
        // call VolumeBoosterService.setVolume.
        VolumeBoosterService.init(MainActivity.this);

        muteButton = findViewById(R.id.muteImageView);
        normalButton = findViewById(R.id.normalImageView);
        boostButton = findViewById(R.id.boostImageView);
        boost = mySettings.getInt("boost", 0);
        boostSlider = findViewById(R.id.boostSeekBar);
        // With a maximum of 100 the slider position equals the boost percentage directly.
        boostSlider.setMax(100);
        boostSlider.setProgress(boost);
        boostSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rebuilds the notification once the drag ends, not on every progress step.
                NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from presets, onResume and notification updates
                // arrive with fromUser false and are ignored, so they neither re-apply the volume
                // nor clear the preset highlight.
                if (fromUser) {
                    boost = progress;
                    // Any manual change clears all preset highlights, even when the new value
                    // happens to equal a preset.
                    setButtons(false, false, false);
                    setVolume();
                }
            }
        });

        potentiometer = findViewById(R.id.potentiometerView);
        potentiometer.setPotentiometerListener(new PotentiometerView.PotentiometerListener() {
            public void onPotentiometerChanged(int progress) {
                // Values above 990 snap to 1000 so the top of the knob reaches 100%: 995 would
                // otherwise give 99, while 995 -> 1000 -> 100.
                if (progress > 990) progress = 1000;

                // Integer division maps 0..1000 onto 0..100, e.g. 457 -> 45.
                volume = progress / 10;
                setButtons(false, false, false);
                setVolume();
            }
        });
        infoTextView = findViewById(R.id.infoTextView);
        // Created on the UI thread in onCreate, so the delayed song info update runs on that
        // thread and may touch infoTextView.
        handler = new Handler();
        songInfoUpdater = new Runnable() {
            @Override
            public void run() {
                updateSongInfo();
            }
        };

        // New artist and track are stored and shown at once, replacing any volume text on screen.
        SongInfoReceiver.init(this, new SongInfoReceiver.OnMetaChanged() {
            @Override
            public void onMetaChanged(String artist, String track) {
                MainActivity.this.artist = artist;
                MainActivity.this.track = track;
                updateSongInfo();
            }
        });

        // Posts the notification on start, built from the saved boost.
        NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
        // Uses the audio manager and preferences fetched above, so it must stay after them.
        checkExternalDevice();


        // Built once here so onBackPressed shows the same dialog each time.
        setUpRatingDialog();
    }

    /**
     * Update song information
     */
    private void updateSongInfo() {
        // Track goes on the first line and artist on the second; with track null and artist "X"
        // the text is a newline followed by X, and with both null it is empty.
        String songInfo = (null == track ? "" : track);
        if (null != artist) songInfo = songInfo + "\n" + artist;
        infoTextView.setText(songInfo);
    }

    /**
     * Update volume information, update song info after a while
     */
    private void updateVolumeInfo() {
        infoTextView.setText("Speaker Booster Pro \nVolume: " + volume + "%   Boost: " + boost + "%");
        // A delayed switch back is scheduled only when song info exists; removing the pending
        // runnable first restarts the 2 s delay, so during rapid changes the volume text stays
        // until 2 s after the last one.
        if (null != track || null != artist) {
            handler.removeCallbacks(songInfoUpdater);
            handler.postDelayed(songInfoUpdater, 2000);
        }
    }

    /**
     * Set the volume
     */
    private void setVolume() {
        // Volume and boost always go to the service together, so callers set both fields before
        // calling this.
        VolumeBoosterService.setVolume(volume, boost);
        updateVolumeInfo();
    }

    /**
     * Set selected button images
     */
    private void setButtons(boolean isMute, boolean isNormal, boolean isBoost) {
        // Each image shows the state of its own flag; every caller passes at most one true, so at
        // most one preset is lit.
        muteButton.setImageResource(isMute ? R.drawable.mute_button_on : R.drawable.mute_button_off);
        normalButton.setImageResource(isNormal ? R.drawable.normal_button_on : R.drawable.normal_button_off);
        boostButton.setImageResource(isBoost ? R.drawable.boost_button_on : R.drawable.boost_button_off);
    }


    /**
     * There occurred a mute button click -> set volume to minimum 0
     */
    public void onMuteClicked(View button) {
        volume = 0;
        boost = 0;
        // The slider's listener ignores this non-user change, so the volume is applied once, by
        // setVolume below.
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(true, false, false);
        setVolume();

        // Asks NotificationService to rebuild its notification from the saved boost.
        NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    /**
     * There occurred a normal button click -> set volume to system maximum of all (80%)
     */
    public void onNormalClicked(View button) {
        eventType = EVENT_NORMAL;

        // When an interstitial is loaded it is shown first and the preset is applied only after
        // the user dismisses it; otherwise the preset applies at once.
        if (AdsManager.mInterstitialAd != null) {
            AdsManager.mInterstitialAd.show(this);
            // The dismiss callback clears the shared ad so it is not shown again, then applies the
            // preset, which also starts loading the next ad.
            AdsManager.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    AdsManager.mInterstitialAd = null;

                    doNormalization();
                }
            });
        } else {
            doNormalization();
        }


    }

    private void doNormalization() {
        // Starts loading the next interstitial on every normalization, so a later ad-gated button
        // may find one ready.
        AdsManager.loadInterstitialAd(this);
        // Normal preset: 80% volume with no boost, pushed to the knob as 800.
        volume = 80;
        boost = 0;
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(false, true, false);
        setVolume();

        NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    /**
     * Boost button clicked -> set volume to maximum 100%
     */
    public void onBoostClicked(View button) {

        // Same ad gate as onNormalClicked, but eventType is left unchanged and the next ad load is
        // started here rather than inside the preset method.
        if (AdsManager.mInterstitialAd != null) {
            AdsManager.mInterstitialAd.show(this);
            AdsManager.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    AdsManager.mInterstitialAd = null;

                    // The preset is applied before the next ad load begins.
                    boostVolume();
                    AdsManager.loadInterstitialAd(MainActivity.this);
                }
            });
        } else {
            AdsManager.loadInterstitialAd(this);
            boostVolume();
        }

    }

    private void boostVolume() {
        // Full preset: 100% volume and 100% boost, knob at 1000 and slider at 100.
        volume = 100;
        boost = 100;
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(false, false, true);
        setVolume();
        NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    /**
     * on activity resume, called first oncreate too, then get actual volume from system and saved boost
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the real media stream level so changes made with the hardware keys show up; the
        // float division comes before scaling, e.g. level 7 of 15 -> 0.4667 -> 46 after
        // truncation, where integer division would give 0 for any level below the maximum.
        volume = (int) (((float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);
        potentiometer.setProgress(volume * 10);
        // The boost may have been toggled from the notification while the activity was paused.
        boost = mySettings.getInt("boost", 0);
        boostSlider.setProgress(boost);
        // A preset is lit only when both values match it exactly, so a system level such as 46%
        // lights none.
        initButtons();
        updateVolumeInfo();

        // Called by NotificationService after a notification toggle has saved a new boost; it
        // reloads the value and redraws. It is set here and cleared in onPause, so only a resumed
        // activity receives it.
        NotificationService.notificationUpdate = new NotificationService.NotificationUpdate() {
            @Override
            public void onNotificationUpdate() {
                boost = mySettings.getInt("boost", 0);
                boostSlider.setProgress(boost);
                initButtons();
                updateVolumeInfo();
            }
        };
    }

    private void initButtons() {
        // Checks run in order: 100/100 boost, 80/0 normal, 0/0 mute, anything else clears all;
        // e.g. volume 80 with boost 20 lights none.
        if (100 == volume && 100 == boost)
            setButtons(false, false, true);
        else if (80 == volume && 0 == boost)
            setButtons(false, true, false);
        else if (0 == volume && 0 == boost)
            setButtons(true, false, false);
        else
            setButtons(false, false, false);
    }

    /**
     * Back press shows the rating dialog
     */
    @Override
    public void onBackPressed() {
        // Back does not close the activity itself; closing happens through the dialog's cancel
        // button or a low rating.
        ratingDialog.show();
    }

    @Override
    public void onPause() {

        // Cleared before pausing, so a toggle from the notification while paused only updates the
        // preferences, which onResume reads again.
        NotificationService.notificationUpdate = null;
        super.onPause();
    }
    //-------------------------------------------------------------------------- touch events

    /**
     * Popup dialog on audio out adapter is switched from device
     */
    private void initPopupDialog() {
        // A new dialog is built on each call; it is only called from checkExternalDevice.
        popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        ((TextView) popupDialog.findViewById(R.id.textView1)).setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
        // "Got it" closes the popup for this launch only.
        Button gotIt = popupDialog.findViewById(R.id.gotItButton);
        gotIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        // The variable is reused for the second button, which also stores the opt-out.
        gotIt = popupDialog.findViewById(R.id.stopItButton);
        gotIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the opt-out synchronously so that checkExternalDevice sees it on the
                // next launch.
                SharedPreferences.Editor edit = mySettings.edit();
                edit.putBoolean("showPopupDialog", false);
                edit.commit();
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Shows the popup dialog when no wired headset is plugged in, unless the user disabled it
     */
    protected void checkExternalDevice() {
        // No wired headset counts as speaker output; the popup then appears on each launch until
        // "showPopupDialog" is stored as false, the default being true.
        final boolean isExtSpeaker = !audio.isWiredHeadsetOn();
        if (isExtSpeaker && mySettings.getBoolean("showPopupDialog", true)) {
            initPopupDialog();
            popupDialog.show();
        }
    }

    public void OnPlayButtonClick(View v) {

        // Same ad gate as the other buttons; in both branches the player is opened first and the
        // next ad load starts after it.
        eventType = EVENT_PLAY;
        if (AdsManager.mInterstitialAd != null) {

            AdsManager.mInterstitialAd.show(this);
            AdsManager.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    AdsManager.mInterstitialAd = null;

                    startPlaying();
                    AdsManager.loadInterstitialAd(MainActivity.this);
                }
            });


        } else {

            startPlaying();
            AdsManager.loadInterstitialAd(this);
        }
    }

    public void startPlaying() {
        try {
            // Any failure to start a player, including no app handling this intent, is caught and
            // reported with a toast.
            Intent i = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
        }
    }

    private void afterAd() {

        if (eventType == EVENT_NORMAL) {
            doNormalization();
        } else if (eventType == EVENT_PLAY) {
            startPlaying();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner was created for this activity, so it is destroyed with it and the shared
        // interstitial reference is dropped.
        AdsManager.dismissAds();
    }

    /**
     * Opens the store listing of a separate package id through a generic view intent.
     */
    public void browser1(View view) {
        String playStoreUrl = "https://play.google.com/store/apps/details?id=com.normedor.booster.free.pro.noads";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
    }

    private void setUpRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        // Not cancelable, so back or touching outside does not close it; the user must rate or
        // press cancel.
        ratingDialog.setCancelable(false);
        rating_cancel_btn = ratingDialog.findViewById(R.id.rating_cancel);
        ratingBar = ratingDialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user taps act: a rating above 3.0 opens the store page, 3.0 or less
                // finishes the activity.
                if (fromUser) {

                    if (rating > 3) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app installed, open the store page in the browser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                    } else {
                        finish();
                    }
                }
            }
        });
        rating_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finish so the dialog window is not left attached to the
                // finishing activity.
                ratingDialog.dismiss();
                finish();
            }
        });

    }

}
