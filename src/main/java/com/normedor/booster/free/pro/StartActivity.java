package com.normedor.booster.free.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity, also reopened by the notification: starts the main screen and finishes.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing at once keeps this activity off the back stack, so back from the main screen
        // does not land here.
        finish();
    }
}
