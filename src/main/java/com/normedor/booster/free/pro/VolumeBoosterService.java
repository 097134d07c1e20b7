package com.normedor.booster.free.pro;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;

/**
 * Sets the music volume and the loudness boost, and applies the saved boost when started
 */
public class VolumeBoosterService extends Service {
    private static AudioManager audio = null;
    private static SharedPreferences mySettings = null;
    static LoudnessEnhancer enhancer = null;   //one enhancer on the global output mix

    /**
     * Keeps the audio manager and settings; the enhancer is created the first time only
     */
    public static void init(Context context) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mySettings = context.getSharedPreferences("VATSpkPro", Activity.MODE_PRIVATE);
        // Session 0 is the global mix; repeated init calls keep the first enhancer.
        if (null == enhancer) enhancer = new LoudnessEnhancer(0);
    }

    /**
     * Sets the music stream to volume % of its maximum and applies and saves boost %
     */
    public static void setVolume(int volume, int boost) {
        // Multiplies before dividing so small percents survive: 50% of a max of 15 is 750 / 100 =
        // 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
        applyBoost(boost);
        SharedPreferences.Editor edit = mySettings.edit();
        edit.putInt("boost", boost);
        // commit writes before returning, so the saved boost can be read right after.
        edit.commit();
    }

    /**
     * 20 mB a percent, so 100% is +20 dB; the enhancer is on only above 0
     */
    private static void applyBoost(int boost) {
        // Target gain is in millibels: 50% gives 1000 mB, 10 dB.
        enhancer.setTargetGain(boost * 20);
        enhancer.setEnabled(boost > 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The statics may still be null when the system starts the service without the activity.
        init(this);
        applyBoost(mySettings.getInt("boost", 0));
        // A sticky service is restarted after being killed, and this reapplies the saved boost.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
