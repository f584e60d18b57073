package lib3c.ui.settings;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.prefs.AppPrefs;
import app.prefs.PrefKeys;
import app.model.DrawableRes;
import app.model.ResourceIds;
import ccc71.prefs.PrefsStore;
import app.task.WorkerThread2;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;
import app.report.CommonUtils;

import lib3c.lib3c_context;

/**
 * Foreground service that owns the single ongoing notification for the selected shortcut.
 */
public class lib3c_shortcut_service extends Service {
	/**
	 * -1 while nothing is posted, otherwise the id last passed to startForeground. It is static,
	 * so it outlives any single service instance within the process.
	 */
	public static int notificationId = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lib3c_context.appContext == null)
        	lib3c_context.setAppContext(this); 

        Log.w("3c.ui.settings", "lib3c_shortcut_service - service starting now!");

		// The service can start before anything else has loaded the preferences, for example after
		// a boot broadcast, so the store is built here from the application context.
		if (AppPrefs.prefs == null) {
			AppPrefs.prefs = new PrefsStore(getApplicationContext());
		} 
		
		new WorkerThread2() {
			@Override
			public void work() {
				refreshNotification(lib3c_shortcut_service.this);
			}
		};
        
        Log.w("3c.ui.settings", "lib3c_shortcut_service - service completed!");
		// START_STICKY asks the system to recreate the service after it is killed. A recreated
		// service can get a null intent, which this method never reads.
		return Service.START_STICKY;
	}

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	/**
	 * Shows the notification of the selected shortcut,
	 * or removes it and stops the service when no shortcut is set
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public final void updateNotification() {
		// -1 means no shortcut is selected. The notification is removed and the service stops
		// itself.
		int id = AppPrefs.getNotificationShortcut(this);
		if (id == -1)
		{
			if (notificationId != -1) {
				// Disable foreground service start mode
				this.stopForeground(true);
				// Cancel the notification
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.cancel(notificationId);
				}
			}

			// Runs even when nothing was posted, so a start with no shortcut just ends the
			// service.
			this.stopSelf();				
			return;
		} 
		
		// Load shortcuts
        UiUtils.loadShortcuts(this);
		
		// Get the new shortcut
		ShortcutInfo2 shortcut = UiUtils.getShortcut(id);
        
 		Context context = this;
		// Hidden notification preference
		boolean hidden = AppPrefs.getPrefs().getBoolean(context.getString(PrefKeys.PREFSKEY_NOTIF_HIDDEN), false);
		
		// Remove any previous notification
		if (notificationId != -1) {
			Log.d("3c.ui.settings", "Removing old shortcut notification");
            // Disable foreground service start mode
            this.stopForeground(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(notificationId);
			}
		}
        
        // Use the notification icon, else the shortcut icon
		int icn_id = shortcut.notificationIcon;
		// 0 means the shortcut has no dedicated notification icon.
		if (icn_id == 0) 
			icn_id = shortcut.icon;

		// The application name is only set below Nougat
		String appName = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? context.getString(ResourceIds.app_name) : null;
		String label = shortcut.label;
		int shortcutAct = shortcut.actionId;
		// The sign of the icon id carries the hidden state until it is read into useDefIcon below.
		// Example: id 0x7f020010 with hidden becomes negative, useDefIcon is true, and the sign is
		// removed again before the icon is used.
		if (hidden)
			icn_id = -icn_id;
		int priority = hidden ? NotificationCompat.PRIORITY_MIN : NotificationCompat.PRIORITY_DEFAULT;
		
		boolean useDefIcon = icn_id < 0;
		
		// A negative icon means a hidden notification
		if (useDefIcon) {
			icn_id = -icn_id;
		}
		// Use proper icon also if icon is 0
		if (icn_id == 0) {
			// A zero icon id is never passed to setSmallIcon; this fallback replaces it.
			icn_id = DrawableRes.widget_label_clear;
		}
		
    	int color = AppPrefs.getUsageColor();
		if (!AppPrefs.isLightTheme()) {
    		// keep only the high bit of each color channel
    		int mask = 0x7F7F7F;
    		// Clears the low 7 bits of each RGB channel and leaves the alpha byte untouched.
    		// Example: 0xFF33CC99 becomes 0xFF008080.
    		color = color & ~mask;
		} 
    
   		// Ongoing and not auto-cancelled, so the user cannot dismiss it while the service runs.
   		// Hidden notifications always get minimum priority.
   		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
		setAutoCancel(false).
		setOngoing(true).
		setOnlyAlertOnce(true).
		setPriority(useDefIcon ? NotificationCompat.PRIORITY_MIN : priority).
		setSmallIcon(icn_id).
		setColor(color).
		setContentIntent(PendingIntent.getActivity(
						context,
						1,
						UiUtils.getShortcutIntent(context, UiUtils.getShortcut(shortcutAct)),
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		// add big text style for notification that show notification on two lines
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
			.bigText(appName);
		builder.setStyle(bigTextStyle);
        
 		// Only set the texts that are available
        if (label != null)
    		builder.setContentTitle(label);
        // appName is null from Nougat on, so there the notification has a title only.
        if (appName != null)
    		builder.setContentText(appName);
		if (!useDefIcon) {
    		builder.setWhen(System.currentTimeMillis());
    		builder.setLargeIcon(null);
		}
		builder.setWhen(0);
		builder.setShowWhen(false);

        // Hidden notifications use the hidden channel
    	String channelId = (priority == NotificationCompat.PRIORITY_MIN || useDefIcon) ? "hidden" : "general";

		// Oreo Notification Channel Support
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Both channels are created or updated on every refresh, so names and descriptions
			// follow the current resources.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				// Create common channel
				NotificationChannel mChannel = notificationManager.getNotificationChannel("general");

				// Create or update.
				if (mChannel == null) {
					mChannel = new NotificationChannel("general", context.getString(ResourceIds.notification_channel_general_title), NotificationManager.IMPORTANCE_DEFAULT);
					mChannel.setDescription(context.getString(ResourceIds.notification_channel_general));
				} else {
					mChannel.setName(context.getString(ResourceIds.notification_channel_general_title));
					mChannel.setDescription(context.getString(ResourceIds.notification_channel_general));
				}
				mChannel.enableVibration(false);
				mChannel.setVibrationPattern(null);
				mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(mChannel);

				// Create hidden channel
				mChannel = notificationManager.getNotificationChannel("hidden");

				// Create or update.
				if (mChannel == null) {
					mChannel = new NotificationChannel("hidden", context.getString(ResourceIds.notification_channel_hidden_title), NotificationManager.IMPORTANCE_MIN);
					mChannel.setDescription(context.getString(ResourceIds.notification_channel_general));
				} else {
					mChannel.setName(context.getString(ResourceIds.notification_channel_hidden_title));
					mChannel.setDescription(context.getString(ResourceIds.notification_channel_general));
				}
				mChannel.enableVibration(false);
				mChannel.setVibrationPattern(null);
				mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
				notificationManager.createNotificationChannel(mChannel);

				// Create or update the installation channel when it is used
				if (channelId.equals("installation")) {
					mChannel = notificationManager.getNotificationChannel("installation");
					if (mChannel == null) {
						mChannel = new NotificationChannel("installation", context.getString(ResourceIds.notification_channel_installation_title),
								NotificationManager.IMPORTANCE_HIGH);
						mChannel.setDescription(context.getString(ResourceIds.notification_channel_installation));
					} else {
						mChannel.setName(context.getString(ResourceIds.notification_channel_installation_title));
						mChannel.setDescription(context.getString(ResourceIds.notification_channel_installation));
					}
					mChannel.enableVibration(false);
					mChannel.setVibrationPattern(null);
					notificationManager.createNotificationChannel(mChannel);
				}
			}
			// Channels exist only on Oreo and later. Older versions use the priority set above
			// instead.
			builder.setChannelId(channelId);
		}

		// create the notification
		Notification notification = builder.build();
		// mark the notification as group summary
		notification.flags |= Notification.FLAG_GROUP_SUMMARY;
		// Remember new notification 
		notificationId = 10101;
		// Run in the foreground with this notification
		startForeground(10101, notification);
	}

	/**
	 * Updates the notification of the given service
	 */
	public static void refreshNotification(lib3c_shortcut_service service) {
		// Runs on the caller's thread.
		service.updateNotification();
	}

	/**
	 * Updates the notification from a screen, by starting the service again
	 */
	public static void refreshNotification(Context context) {
		startShortcutService(context);
	}

	/**
	 * Enables or disables the boot receiver depending on the selected shortcut and starts the service
	 * @param context - The context used to start the service
	 * @return {@code true} if a shortcut is set, else {@code false}
	 */
	public static boolean startShortcutService(Context context){
        // The service is started in both branches. With no shortcut it removes its notification
        // and stops itself in updateNotification.
        if (AppPrefs.getNotificationShortcut(context) != -1) {
            lib3c_shortcut_receiver rx = new lib3c_shortcut_receiver();
            rx.enable(context);

			CommonUtils.startServiceSafely(context, new Intent(context, lib3c_shortcut_service.class));
            return true;
        }
        lib3c_shortcut_receiver rx = new lib3c_shortcut_receiver();
        rx.disable(context);

        CommonUtils.startServiceSafely(context, new Intent(context, lib3c_shortcut_service.class));
        return false;
    }
}
