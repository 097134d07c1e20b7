package com.normedor.booster.free.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the music players' track-changed broadcast and hands artist and track on
 */
public class SongInfoReceiver extends BroadcastReceiver {
    private final OnMetaChanged listener;

    private SongInfoReceiver(OnMetaChanged listener) {
        this.listener = listener;
    }

    /**
     * Registers a receiver on the context for the players' metachanged broadcast
     */
    public static void init(Context context, OnMetaChanged listener) {
        // Each call registers a new receiver, so calling init twice delivers every broadcast
        // twice.
        context.registerReceiver(new SongInfoReceiver(listener), new IntentFilter("com.android.music.metachanged"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra arrives as null, as when a player sends only the track.
        listener.onMetaChanged(intent.getStringExtra("artist"), intent.getStringExtra("track"));
    }

    public interface OnMetaChanged {
        void onMetaChanged(String artist, String track);
    }
}
