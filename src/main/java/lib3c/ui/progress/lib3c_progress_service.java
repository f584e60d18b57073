/*
 * Keeps one shared list of running progress tasks and shows them either in a progress activity or
 * in a foreground notification. A caller opens a task with startProgress, which returns the
 * entry's identity hash code as its id, reports through updateProgress and closes it with
 * finishProgress; each of these holds the lock on the static entries list while it reads or
 * changes tasks. Start requests reach onStartCommand, which calls refreshForeground to put up a
 * notification for the newest task without a visible UI, or to leave foreground state when no task
 * qualifies. A bound activity talks to ClientHandler through a Messenger with commands 0
 * (register), 1 (cancel) and 2 (background), and gets code 3 updates and code 1 close messages
 * back.
 */
package lib3c.ui.progress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.report.CommonUtils;
import app.callback.FormatUtils;
import ccc71.progress.ProgressTask;
import app.model.ResourceIds;
import app.task.BackgroundTask;
import ccc71.ui.UiUtils;

import java.util.ArrayList;
import java.util.Date;

import lib3c.lib3c_app;

public class lib3c_progress_service extends Service {
    /**
     * State of one task, read and written by the task owner, by ClientHandler and by the
     * notification builder; the primary and secondary fields hold a raw progress, a max and a
     * display type that are forwarded to the activity as they are.
     */
    public static class ProgressEntry {
        public String title;
        public String message;
        public int icon;
        public int percent;
        public boolean indeterminate;
        public boolean cancellable;
        public boolean showUi;
        public Date startTime;
        public ProgressTask listener;
        public Messenger clientMessenger;
        public int primaryProgress, primaryMax, primaryType;
        public int secondaryProgress, secondaryMax, secondaryType;
    }

    /**
     * The newest task sits at index 0 because startProgress inserts at the front. Being static,
     * the list is shared by every service instance and caller, so each access goes through
     * synchronized (entries).
     */
    public static final ArrayList<ProgressEntry> entries = new ArrayList<>();

    /**
     * Message handler for the client messages
     */
    public static class ClientHandler extends Handler {
        public Context appContext;
        public Class<?> serviceClass;

        /**
         * Only the application context is kept, so the handler does not hold on to the service or
         * an activity.
         */
        public ClientHandler(Context context, Class<?> serviceClass) {
            this.appContext = context.getApplicationContext();
            this.serviceClass = serviceClass;
        }

        @Override
        public void handleMessage(Message msg) {
            // A client command applies to the task whose id the message carries in arg1, or to
            // the newest task (index 0) when no task has that id.
            ProgressEntry entry;
            synchronized (entries) {
                entry = entries.size() == 0 ? null : entries.get(0);
                for (ProgressEntry e : entries) {
                    if (e.hashCode() == msg.arg1) {
                        entry = e;
                        break;
                    }
                }
            }

            // This is null only when the list is empty, since the lookup falls back to index 0
            // whenever any task exists.
            if (entry == null) {
                // No task left, tell the client to close
                try {
                    // Code 1 is the same message that makes the activity's ProgressHandler finish.
                    msg.replyTo.send(Message.obtain(null, 1));
                } catch (RemoteException e) {
                    Log.w("3c.lib","lib3c_progress_service - failed to  send cancel message to unbound client", e);
                }

                // Stop service if nothing else registered
                if (entries.size() == 0) {
                    appContext.getApplicationContext().stopService(new Intent(appContext.getApplicationContext(), serviceClass));
                }
                return;
            }

            switch (msg.what) {
                case 0: // client registers for updates
                    // Keeping replyTo routes later code 3 updates and the final code 1 from
                    // finishProgress to this client.
                    entry.clientMessenger = msg.replyTo;
                    entry.showUi = true;

                    // Pushes the current state at once, so the dialog does not stay blank until
                    // the task reports again.
                    sendProgressUpdate(entry);

                    // The start request rebuilds the notification; with showUi now true this entry
                    // no longer qualifies for it.
                    CommonUtils.startServiceSafely(appContext, new Intent(appContext.getApplicationContext(), serviceClass));
                    break;

                case 2: // client moves the task to the background
                    // Clearing both showUi and the messenger makes the entry eligible in
                    // refreshForeground, so the task moves into the notification.
                    entry.showUi = false;
                    entry.clientMessenger = null;

                    CommonUtils.startServiceSafely(appContext, new Intent(appContext.getApplicationContext(), serviceClass));
                    break;

                case 1: // client cancels the task
                    entry.clientMessenger = null;
                    // Only cancels the task; the entry stays in the list until finishProgress
                    // removes it.
                    entry.listener.cancel(false);
                    break;

                default:
                    Log.e("3c.lib", "lib3c_progress_service - unknown message id " + entry.hashCode() + " " + entry.title);
                    break;
                }
        }
    }

    public Messenger serviceMessenger;

    @Override
    public IBinder onBind(Intent i) {
        // One Messenger per service instance; onUnbind clears it, so a later bind creates a new
        // one.
        if (serviceMessenger == null)
            serviceMessenger = new Messenger(new ClientHandler(this,getClass()));
        return serviceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceMessenger != null) {
            Log.w("3c.lib", "A client is still bound to the service!");
        }

        // Removes the notification that refreshForeground posted with startForeground.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lib3c_app.appContext == null) lib3c_app.setAppContext(this);

        refreshForeground();
        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // re-runs refreshForeground over the shared list.
        return START_STICKY;
    }

    /**
     * Sent to the activity as "ccc71.progress.ui", where it chooses which service class to bind;
     * here it returns false, so the activity binds lib3c_progress_service unless a subclass
     * overrides this.
     */
    public boolean isUiActivityEnabled() {
        return false;
    }

    @Override
    public boolean onUnbind(Intent i) {
        // Returning false means onRebind is not called, so the next bind goes through onBind and
        // gets a fresh messenger.
        serviceMessenger = null;
        synchronized (entries) {
            if (entries.size() == 0)
                stopSelf();
        }
        return false;
    }

    /**
     * Every start and stop intent in this class uses this class, so a subclass can point them at
     * itself by overriding it.
     */
    public Class<?> getServiceClass() {
        return lib3c_progress_service.class;
    }

    public int startProgress(final ProgressTask listener, final Context context, String title, String message, int icon, int percent,
                             boolean indeterminate, boolean cancellable, boolean show_progress) {
        synchronized (entries) {
            ProgressEntry entry = new ProgressEntry();
            // Inserting at index 0 makes this task the fallback target of ClientHandler and the
            // first candidate in refreshForeground.
            entries.add(0, entry);

            entry.listener = listener;
            entry.message = message;
            entry.title = title;
            entry.icon = icon;
            entry.cancellable = cancellable;
            entry.indeterminate = indeterminate;
            entry.percent = percent;
            entry.showUi = show_progress;
            // Used as the notification's timestamp.
            entry.startTime = new Date();

            // Starting the service leads to onStartCommand, which posts the notification when this
            // task has no UI.
            CommonUtils.startServiceSafely(context, new Intent(context.getApplicationContext(), getServiceClass()));

            // prepare the UI activity
            if (entry.showUi) {
                Intent intent = new Intent(context.getApplicationContext(), lib3c_ui_progress.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ccc71.progress.cancellable", cancellable);
                intent.putExtra("ccc71.progress.icon", icon);
                intent.putExtra("ccc71.progress.title", title);
                intent.putExtra("ccc71.progress.msg", message);
                intent.putExtra("ccc71.progress.ui", isUiActivityEnabled());
                intent.putExtra("ccc71.progress.indeterminate", indeterminate);
                // The entry id lets the activity address this task in the arg1 of its commands.
                intent.putExtra("ccc71.background.activity_id", entry.hashCode());
                context.startActivity(intent);
            }

            // Identity hash of the entry; callers must pass it unchanged to updateProgress and
            // finishProgress.
            return entry.hashCode();
        }
    }

    /**
     * An id that matches no entry leaves everything unchanged.
     */
    public void finishProgress(Context context, int progress_id) {
        synchronized (entries) {
            int nb = entries.size();
            if (nb == 0) return;
            for (int i = 0; i < nb; i++) {
                ProgressEntry entry = entries.get(i);
                if (entry.hashCode() != progress_id) continue;

                // clean up
                entries.remove(i);
                // Counted after the removal, so the service stops only when this was the last
                // task.
                int remaining = entries.size();

                // inform dedicated UI if we have one
                if (entry.showUi && entry.clientMessenger != null) {
                    if (entry.clientMessenger != null) {
                        // Code 1 closes the registered activity.
                        Message msg = Message.obtain(null, 1);
                        msg.arg1 = entry.hashCode();

                        try {
                            entry.clientMessenger.send(msg);
                        } catch (RemoteException e) {
                            Log.e("3c.lib","Failed to send update message", e);
                        }
                    }

                    // if we have no more entries and the client cleared us, time to clean up
                    if (remaining == 0) {
                        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), getServiceClass()));
                    }
                } else {
                    // no UI client: stop the service or refresh its notification
                    if (remaining == 0) {
                        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), getServiceClass()));
                    } else {
                        // Other tasks remain: the start request moves the notification to the next
                        // eligible task and updates the task count.
                        CommonUtils.startServiceSafely(context, new Intent(context.getApplicationContext(), getServiceClass()));
                    }
                }

                break;
            }
        }
    }

    public void updateProgress(Context context, int progress_id, String title, String message,
                               int icon, int progress1, int max1, int type1, int progress2, int max2, int type2) {
        synchronized (entries) {
            int nb = entries.size();
            if (nb == 0) return;
            for (int i = 0; i < nb; i++) {
                ProgressEntry entry = entries.get(i);
                if (entry.hashCode() != progress_id) continue;

                // Raw values are stored even without a UI, so an activity that registers later
                // with command 0 receives the current state.
                entry.primaryProgress = progress1;
                entry.primaryMax = max1;
                entry.primaryType = type1;
                entry.secondaryProgress = progress2;
                entry.secondaryMax = max2;
                entry.secondaryType = type2;

                // inform dedicated UI if we have one
                if (entry.showUi) {
                    entry.message = message;
                    entry.icon = icon;
                    if (title != null)
                        entry.title = title;

                    sendProgressUpdate(entry);
                }

                // overall percentage shown in the notification
                int percent = 100;
                // The second bar wins when its max is above 1: 1 of 4 gives 25. Otherwise 50 of
                // 200 on the first bar gives 25, and with both maxes at 0 the percent is 100. The
                // long cast stops progress times 100 from overflowing an int.
                if (max2 > 1)
                    percent = (int) (((long) progress2 * 100) / max2);
                else if (max1 != 0)
                    percent = (int) (((long) progress1 * 100) / max1);

                // For a UI task the message and icon were already copied above, so there mostly
                // the percent and a null title decide whether the notification is refreshed.
                if (entry.percent != percent ||
                        (entry.title != null && !entry.title.equals(title)) ||
                        (entry.message != null && !entry.message.equals(message)) ||
                        entry.icon != icon) {

                    // just refresh the notification with new percents
                    entry.message = message;
                    entry.icon = icon;
                    entry.percent = percent;
                    if (title != null)
                        entry.title = title;

                    // A start request is made only on a visible change, which limits notification
                    // rebuilds.
                    CommonUtils.startServiceSafely(context, new Intent(context.getApplicationContext(), getServiceClass()));
                }
                break;
            }
        }
    }

    /**
     * count is the total number of tasks, including those with a UI, and appears as the
     * notification number only when above 1.
     */
    public static Notification buildNotification(lib3c_progress_service service, ProgressEntry entry, int count) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service.getApplicationContext());

        // Set Icon
        mBuilder.setSmallIcon(UiUtils.getIconResourceForTheme(service.getApplicationContext(), entry.icon, false));
        mBuilder.setContentTitle(entry.title);
        mBuilder.setTicker(entry.title);
        mBuilder.setWhen(entry.startTime.getTime());
        mBuilder.setOngoing(true);
        if (count > 1)
            mBuilder.setNumber(count);
        mBuilder.setOnlyAlertOnce(true);

        // The bar always shows percent out of 100 as a determinate bar.
        mBuilder.setProgress(100, entry.percent, false);

        // prepare the UI activity
        Intent intent = new Intent(service.getApplicationContext(), lib3c_ui_progress.class);
        // Tapping the notification opens the activity with the same extras as startProgress, so it
        // can bind and register for this entry.
        intent.putExtra("ccc71.background.activity_id", entry.hashCode());
        intent.setAction("background");
        intent.putExtra("ccc71.progress.cancellable", entry.cancellable);
        intent.putExtra("ccc71.progress.icon", entry.icon);
        intent.putExtra("ccc71.progress.title", entry.title);
        intent.putExtra("ccc71.progress.msg", entry.message);
        intent.putExtra("ccc71.progress.ui", service.isUiActivityEnabled());
        intent.putExtra("ccc71.progress.indeterminate", entry.indeterminate);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a fixed request code and FLAG_UPDATE_CURRENT, every build reuses one PendingIntent
        // and replaces its extras with those of the latest entry.
        PendingIntent contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(contentIntent);

        mBuilder.setContentText(FormatUtils.formatPercentRaw(entry.percent));

        // The channel must be set before build so the notification posts on Android O and later.
        service.setupChannel(service.getApplicationContext(), mBuilder, "progress");

        return mBuilder.build();
    }

    /**
     * Always called from onStartCommand, so any start request re-evaluates the list.
     */
    public final void refreshForeground() {
        // show a notification for the first task that has no progress UI
        int nb;
        ProgressEntry entry = null;
        synchronized (entries) {
            nb = entries.size();
            // With no tasks left, foreground state ends and the service stops itself.
            if (nb == 0) {
                stopForeground(true);
                stopService(new Intent(getApplicationContext(), getServiceClass()));
                return;
            }
            for (int i = 0; i < nb; i++) {
                // The scan runs under the lock, but the notification is built outside it so the
                // lock is not held while the build runs.
                ProgressEntry candidate = entries.get(i);
                // if we're showing a UI for the task, don't do notification
                if (!candidate.showUi && candidate.clientMessenger == null) {
                    entry = candidate;
                    break;
                }
            }
        }

        // Every task has a UI, so no notification is needed.
        if (entry == null) {
            stopForeground(true);
        } else {
            // The notification is built in doInBackground; startForeground runs in onPostExecute
            // once the build is done.
            new BackgroundTask<Object, Void, Void>(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                private Notification notification;

                @Override
                public Void doInBackground(Object... params) {
                    ProgressEntry entry = (ProgressEntry) params[0];
                    int nb = (Integer) params[1];
                    notification = buildNotification(lib3c_progress_service.this, entry, nb);
                    return null;
                }

                @Override
                public void onPostExecute(Void results)	{
                    // The fixed id 4 means each refresh replaces the same notification.
                    startForeground(4, notification);
                }
            }.executeParallel(entry, nb);
        }
    }

    public void setupChannel(Context context, NotificationCompat.Builder mBuilder, String id) {
        // Since Android O a notification needs a channel

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // An existing channel is renamed and re-described so string changes reach installs
                // that already have it; createNotificationChannel on an existing id applies these
                // updates.
                NotificationChannel mChannel = notificationManager.getNotificationChannel(id);
                if (mChannel == null) {
                    mChannel = new NotificationChannel(id, context.getString(ResourceIds.notification_channel_progress_title), NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription(context.getString(ResourceIds.notification_channel_progress));
                } else {
                    // Updates previous channels
                    mChannel.setName(context.getString(ResourceIds.notification_channel_progress_title));
                    mChannel.setDescription(context.getString(ResourceIds.notification_channel_progress));
                }
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(null);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The channel id is set only on Android O and later, where channels exist.
            if (mBuilder != null)
                mBuilder.setChannelId(id);
        }
    }

    /**
     * Does nothing without a registered client; the bundle keys match those the activity's
     * ProgressHandler reads for code 3.
     */
    public static void sendProgressUpdate(ProgressEntry entry) {
        if (entry.clientMessenger != null) {
            Message msg = Message.obtain(null, 3);
            msg.arg1 = entry.hashCode();

            Bundle data = new Bundle();
            data.putString("ccc71.progress.title", entry.title);
            data.putString("ccc71.progress.msg", entry.message);
            data.putInt("ccc71.progress.icon", entry.icon);
            data.putInt("ccc71.progress.1.max", entry.primaryMax);
            data.putInt("ccc71.progress.1.progress", entry.primaryProgress);
            data.putInt("ccc71.progress.1.type", entry.primaryType);
            data.putInt("ccc71.progress.2.max", entry.secondaryMax);
            data.putInt("ccc71.progress.2.progress", entry.secondaryProgress);
            data.putInt("ccc71.progress.2.type", entry.secondaryType);
            msg.setData(data);

            try {
                entry.clientMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e("3c.lib","Failed to send update message", e);
            }
        }
    }
}
