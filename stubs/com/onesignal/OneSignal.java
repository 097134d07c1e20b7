// Stand-in for the push SDK, which no registry serves here: there is no push server, so init only
// logs that it ran and registers nothing.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            Log.i("OneSignal", "init");
        }
    }
}
