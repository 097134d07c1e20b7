/*
 * Runs briefly per command: each start intent may change the saved "boost" preference, posts one
 * notification with a toggle button, and then stops itself. ACTION_START and ACTION_STOP come from
 * that button and set the boost to 100 or 0, while ACTION_INIT only rebuilds the notification from
 * the saved value. After a toggle the static notificationUpdate listener, when a resumed activity
 * has set it, is told to reload. Every non-null intent also starts VolumeBoosterService.
 */
package com.normedor.booster.free.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Service to send notification to the device
 */

public class NotificationService extends Service {
	private static String notifyText;
	/**
	 * Static so it carries over between the short-lived service instances; it decides which action
	 * the next button press sends.
	 */
	private static boolean boostOn = false;
	private SharedPreferences mySettings = null;
	public final static String ACTION_START = "action_start";
	public final static String ACTION_STOP = "action_stop";
	public final static String ACTION_INIT = "action_init";
	public static NotificationUpdate notificationUpdate = null;
	@Override
	public void onCreate() {
		// Same file as the activity, so the activity reads the boost written here.
		mySettings = getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
	}

	/**
	 * save indicated boost value to settings
	 */
	private void saveBoost(int boost){
		SharedPreferences.Editor edit = mySettings.edit();
		edit.putInt("boost", boost);
		// commit writes synchronously, so the listener notified right after this reads the new
		// value.
		edit.commit();
	}


	/**
	 * Create notification
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent){
			String action = intent.getAction();
			if(null !=action){
				// Read before the action is applied, so only the INIT branch uses it.
				int boost = mySettings.getInt("boost", 0);
				// Action names are compared ignoring case; an unrecognised action posts nothing
				// but still reaches the VolumeBoosterService start below.
				if (action.equalsIgnoreCase(ACTION_START)) {
					boostOn = true;
					saveBoost(100);
					notifyText = "Boost: 100%";
					sendNotification();
					if(null != notificationUpdate)notificationUpdate.onNotificationUpdate();
				} else if (action.equalsIgnoreCase(ACTION_STOP)) {
					boostOn = false;
					saveBoost(0);
					notifyText = "Boost: OFF";
					sendNotification();
					if(null != notificationUpdate)notificationUpdate.onNotificationUpdate();
				} else if (action.equalsIgnoreCase(ACTION_INIT)) {
					// With INIT the boost is on only when the saved boost is above zero.
					boostOn = boost > 0;
					notifyText = "Boost: " + (boost > 0 ? boost+"%" : "OFF");
					sendNotification();
				}
			}

			// Make sure the booster service is running
			startService(new Intent(NotificationService.this, VolumeBoosterService.class));
		}
		// Stops after every command, including a null intent; the posted notification stays after
		// the service ends.
		stopSelf();
		return START_STICKY;
	}

	private void sendNotification() {
		// Intent toggling the boost from the notification
		Intent toggleIntent = new Intent(this, NotificationService.class);
		// The button always sends the opposite action: with the boost on it stops it, with it off
		// it starts it.
		toggleIntent.setAction(boostOn ? ACTION_STOP : ACTION_START);
		PendingIntent pendingToggleIntent = PendingIntent.getService(this, 0, toggleIntent, 0);

		NotificationCompat.Action action;
		if(boostOn){
			action = new NotificationCompat.Action(
					R.drawable.watch_on, "ON", pendingToggleIntent);
		}else{
			action= new NotificationCompat.Action(
					R.drawable.watch_off, "OFF", pendingToggleIntent);
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.appicon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
				.setContentTitle("Speaker Booster Pro")
				.setContentText(notifyText)
				.extend(new NotificationCompat.WearableExtender().addAction(action)
						.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bgr)))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
				.setDefaults(Notification.DEFAULT_LIGHTS);

		// Add the action to the notification
		if (boostOn) {
			notificationBuilder.addAction(R.drawable.on, "", pendingToggleIntent);
		} else {
			notificationBuilder.addAction(R.drawable.off,"", pendingToggleIntent);
		}


		Intent activityIntent = new Intent(this, StartActivity.class);
		// Tapping the notification body clears the task and opens StartActivity fresh.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// A fixed id, so each call replaces the earlier notification instead of adding another.
		notificationManager.notify(710927, notificationBuilder.build());
	}


	/**
	 * Static method to start this service with the given action
	 */
	public static void start(Context context, String action){
		// The activity calls this with ACTION_INIT to refresh the notification after a volume
		// change.
		Intent serviceIntent = new Intent(context, NotificationService.class);
		serviceIntent.setAction(action);
		context.startService(serviceIntent);
	}
	public static interface NotificationUpdate{
		public void onNotificationUpdate();
	}

}
