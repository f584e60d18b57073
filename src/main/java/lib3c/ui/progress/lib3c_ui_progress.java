/*
 * Shows a progress dialog for one task held by lib3c_progress_service and keeps it in step over a
 * Messenger. onCreate reads the task's extras, builds the dialog, then binds the service through a
 * ServiceConnector that registers with command 0 and the task id. The service pushes code 3
 * messages, whose values ProgressHandler copies into the activity fields before updateDialog
 * redraws, and code 1, which finishes the activity. The buttons and onPause send command 2
 * (background) or 1 (cancel) as the activity finishes, and onDestroy unbinds.
 */
package lib3c.ui.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.report.CommonUtils;
import app.dialog.ThemedDialogBuilder;
import app.callback.FormatUtils;
import app.prefs.AppPrefs;
import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.ui.HueDrawables;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_progress_bar;

public class lib3c_ui_progress extends Activity {

    /**
     * Holds the activity weakly, so a messenger the service keeps does not keep a finished
     * activity alive.
     */
    public static class ProgressHandler extends Handler {
        public WeakReference<lib3c_ui_progress> activityRef;

        public ProgressHandler(lib3c_ui_progress progress){
            activityRef= new WeakReference<>(progress);
        }

        @Override
        public void handleMessage(Message msg) {
            lib3c_ui_progress activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing())
                return;

            switch (msg.what) {
                case 1: // task finished or cancelled
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    break;
                case 3: // progress update
                    Bundle data = msg.getData();

                    String str = data.getString("ccc71.progress.msg");
                    if (str != null) activity.message = str;
                    str = data.getString("ccc71.progress.title");
                    if (str != null) activity.title = str;

                    // A missing icon falls back to widget_label_clear, while missing progress
                    // fields keep their current values.
                    activity.icon = data.getInt("ccc71.progress.icon", DrawableRes.widget_label_clear);
                    activity.primaryProgress = data.getInt("ccc71.progress.1.progress", activity.primaryProgress);
                    activity.primaryMax = data.getInt("ccc71.progress.1.max", activity.primaryMax);
                    activity.primaryType = data.getInt("ccc71.progress.1.type", activity.primaryType);
                    activity.secondaryProgress = data.getInt("ccc71.progress.2.progress", activity.secondaryProgress);
                    activity.secondaryMax = data.getInt("ccc71.progress.2.max", activity.secondaryMax);
                    activity.secondaryType = data.getInt("ccc71.progress.2.type", activity.secondaryType);

                    activity.updateDialog();
                    break;
            }

        }
    }

    /**
     * Binds one activity to the service and sends it commands for the task id taken from the
     * launching intent.
     */
    public static class ServiceConnector implements ServiceConnection {
        public int entryId;
        public Messenger serviceMessenger = null;
        public Messenger replyMessenger = null;
        public WeakReference<lib3c_ui_progress> activityRef;

        public ServiceConnector(lib3c_ui_progress activity, int entryId) {
            this.activityRef = new WeakReference<>(activity);
            this.entryId = entryId;
        }

        /**
         * arg1 carries the entry id, so the service applies the command to that task, or to its
         * newest task when the id matches none.
         */
        public void sendCommand(int what) {
            Message msg = Message.obtain(null, what);
            msg.arg1 = this.entryId;

            // The reply messenger is created once and reused, so all replies from the service
            // reach the same ProgressHandler.
            if (msg.replyTo == null) {
                if (replyMessenger == null)
                    replyMessenger = new Messenger(new ProgressHandler(activityRef.get()));
                msg.replyTo = replyMessenger;
            }

            try {
                if (serviceMessenger != null) {
                    // When the service is not connected the command is dropped without notice.
                    serviceMessenger.send(msg);
                }
            } catch (RemoteException e) {
                Log.e("3c.ui.progress","Could not send message to progress service", e);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering is the first command; the service answers with the task's current state.
            serviceMessenger = new Messenger(service);
            // register with the service
            sendCommand(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("3c.ui.progress","Disconnected from progress service" + name);
            // Without the service the dialog cannot progress, so the activity closes.
            serviceMessenger = null;
            lib3c_ui_progress activity = activityRef.get();
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * Open progress activities, newest first; each removes itself in onDestroy.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();

    public String title;
    public String message;
    public int icon;
    public int shownIcon;
    public boolean cancellable;
    public boolean indeterminate;
    /**
     * Only the type fields start at 1, so counts show as "n / m" until the service sends another
     * type.
     */
    public int primaryProgress, primaryMax, primaryType = 1;
    public int secondaryProgress, secondaryMax, secondaryType = 1;
    public AlertDialog dialog;

    public ServiceConnector  serviceConnection;

    @SuppressLint("SetTextI18n")
    public final void updateDialog() {
        // dialog is null before it is shown and after a button has dismissed it.
        if (dialog == null)
            return;

        dialog.setTitle(title);
        // The message line is hidden when it is missing or repeats the title, except for
        // indeterminate tasks, where that line carries the title next to the spinner.
        if ((message == null || message.equals(title)) && !indeterminate) {
            View tv = dialog.findViewById(ViewIds.message);
            if (tv != null)
                tv.setVisibility(View.GONE);
        } else {
            TextView tv = dialog.findViewById(ViewIds.message);
            if (tv != null) {
                if (message == null)
                    tv.setText(title);
                else
                    tv.setText(message);
                tv.setVisibility(View.VISIBLE);
            }
        }

        ThemedDialogBuilder.applyTheme(getApplicationContext(), dialog);

        lib3c_progress_bar bar = dialog.findViewById(ViewIds.progress1);
        bar.setMax(primaryMax);
        bar.setProgress(primaryProgress);
        TextView percent = dialog.findViewById(ViewIds.percent1);
        if (primaryMax != 0) {
            // For 3 of 12 this gives 25%; the long cast stops progress times 100 from overflowing
            // an int.
            int per = (int) (((long) primaryProgress * 100) / primaryMax);
            percent.setText(per + "%");
        } else {
            percent.setText("0%");
        }
        TextView count = dialog.findViewById(ViewIds.count1);
        // Type 1 shows plain counts, 2 sizes and 3 memory amounts; any other value leaves the
        // previous text.
        switch (primaryType) {
            case 1:
                count.setText(primaryProgress + " / " + primaryMax);
                break;
            case 2:
                count.setText(FormatUtils.formatSize(primaryProgress) + " / " + FormatUtils.formatSize(primaryMax));
                break;
            case 3:
                count.setText(FormatUtils.formatMemory(primaryProgress) + " / " + FormatUtils.formatMemory(primaryMax));
                break;
        }

        // The second row shows only when its max is above 1, the same threshold the service uses
        // for its percent.
        if (secondaryMax > 1) {
            bar = dialog.findViewById(ViewIds.progress2);
            bar.setMax(secondaryMax);
            bar.setProgress(secondaryProgress);
            dialog.findViewById(ViewIds.ll_progress2).setVisibility(View.VISIBLE);
            int per = (int) (((long) secondaryProgress * 100) / secondaryMax);
            percent = dialog.findViewById(ViewIds.percent2);
            percent.setText(per + "%");
            count = dialog.findViewById(ViewIds.count2);
            switch (secondaryType) {
                case 1:
                    count.setText(secondaryProgress + " / " + secondaryMax);
                    break;
                case 2:
                    count.setText(FormatUtils.formatSize(secondaryProgress) + " / " + FormatUtils.formatSize(secondaryMax));
                    break;
                case 3:
                    count.setText(FormatUtils.formatMemory(secondaryProgress) + " / " + FormatUtils.formatMemory(secondaryMax));
                    break;
            }
        } else {
            dialog.findViewById(ViewIds.ll_progress2).setVisibility(View.GONE);
        }

        // shownIcon starts at 0, so the first call sets a nonzero icon; it is applied only if the
        // window holds an AppCompatImageView with the platform icon id, picked by the icon-theme
        // preferences.
        if (shownIcon != icon) {
            View icon_v = dialog.getWindow().getDecorView().findViewById(android.R.id.icon);
            if (icon_v instanceof AppCompatImageView) {
                if (AppPrefs.isIconTheme34()) {
                    if (AppPrefs.isIconTheme14()) {
                        IconDrawables.setTintedImage((AppCompatImageView) icon_v, UiUtils.getIconResource(getApplicationContext(), icon));
                    } else {
                        HueDrawables.setHueIcon(getApplicationContext(), (AppCompatImageView) icon_v, icon, 0);
                    }
                } else if (AppPrefs.isIconTheme14()) {
                    ((AppCompatImageView) icon_v).setImageResource(UiUtils.getIconResource(getApplicationContext(), icon));
                } else {
                    ((AppCompatImageView) icon_v).setImageResource(icon);
                }
                shownIcon = icon;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Newest activity goes to the front of the shared list.
        activities.add(0, this);

        overridePendingTransition(0, 0);
        setContentView(LayoutRes.lib3c_activity_empty);

        Intent intent = getIntent();
        message = intent.getStringExtra("ccc71.progress.msg");
        title = intent.getStringExtra("ccc71.progress.title");
        icon = intent.getIntExtra("ccc71.progress.icon", DrawableRes.widget_label_clear);
        // A missing cancellable extra counts as cancellable.
        cancellable = intent.getBooleanExtra("ccc71.progress.cancellable", true);
        indeterminate = intent.getBooleanExtra("ccc71.progress.indeterminate", false);
        // Chooses which service class is bound at the end of onCreate.
        boolean showUI = intent.getBooleanExtra("ccc71.progress.ui", false);

        if (isFinishing()) {
            Log.e("3c.ui.progress", "Activity already finishing!!!");
        } else {
            setTheme(UiUtils.getThemeId());

            View dialogView = getLayoutInflater().inflate(LayoutRes.lib3c_progress_dialog, null, false);
            dialogView.findViewById(ViewIds.ll_progress2).setVisibility(View.GONE);

            // An icon id of 0 is replaced by the empty drawable.
            int id = AppPrefs.isIconTheme14() ? UiUtils.getIconResource(getApplicationContext(), icon) : icon;
            ThemedDialogBuilder alertDialog = CommonUtils.newProgressDialog(this);
            alertDialog.setIcon((id == 0 ? DrawableRes.empty : id));
            alertDialog.setView(dialogView);
            // The dialog ignores back and outside touches; together with onBackPressed, only the
            // buttons close it.
            alertDialog.setCancelable(false);

            // Indeterminate tasks show a spinner with the title as message, no bar and no
            // background button.
            if (indeterminate) {
                dialogView.findViewById(ViewIds.spinner).setVisibility(View.VISIBLE);
                ((TextView) dialogView.findViewById(ViewIds.message)).setText(title);
                dialogView.findViewById(ViewIds.ll_progress1).setVisibility(View.GONE);
            } else {
                alertDialog.setTitle(title);
                ((TextView) dialogView.findViewById(ViewIds.message)).setText(ResourceIds.text_preparing);
                // The dialog is cleared before finish, so the onPause that follows does not send
                // command 2 a second time.
                alertDialog.setPositiveButton(getString(ResourceIds.text_op_background), (dialog, whichButton) -> {
                    if (lib3c_ui_progress.this.dialog != null) {
                        lib3c_ui_progress.this.dialog.dismiss();
                        lib3c_ui_progress.this.dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                    if (serviceConnection != null) {
                        // move the task to the background
                        serviceConnection.sendCommand(2);
                    }
                });
            }
            if (cancellable) {
                alertDialog.setNegativeButton(getString(android.R.string.cancel), (dialog, whichButton) -> {
                    if (lib3c_ui_progress.this.dialog != null) {
                        lib3c_ui_progress.this.dialog.dismiss();
                        lib3c_ui_progress.this.dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                    if (serviceConnection != null)
                        // cancel the task
                        serviceConnection.sendCommand(1);
                });
            }
            // If the dialog cannot be shown, the activity closes instead of staying empty.
            try {
                dialog = alertDialog.show();
                // Tint the buttons
                Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null)
                    btn.setTextColor(AppPrefs.getUsageColor());
                btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null)
                    btn.setTextColor(AppPrefs.getUsageColor());
            } catch (Exception e) {
                finish();
                overridePendingTransition(0, 0);
                if (serviceConnection != null) {
                    serviceConnection.sendCommand(2);
                }
            }
        }

        updateDialog();

        // Without the id extra, -1 is sent, and the service then applies commands to its newest
        // task.
        serviceConnection = new ServiceConnector(this, getIntent().getIntExtra("ccc71.background.activity_id", -1));
        Intent service = new Intent();
        service.setComponent(new ComponentName(getPackageName(), (showUI ? lib3c_ui_progress_service.class : lib3c_progress_service.class).getName()));
        // Binding and unbinding both use the application context, as unbindService needs the same
        // context that bound; if binding fails the activity closes.
        if (!getApplicationContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.w("3c.ui.progress", "Failed to bind to progress service");
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activities.remove(this);

        if (serviceConnection != null) {
            // Unbinding reaches the service's onUnbind, which stops the service when it has no
            // tasks left.
            getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while a determinate, cancellable dialog is shown moves the task to
        // the notification; indeterminate or non-cancellable tasks keep their dialog.
        if (!indeterminate && cancellable && this.dialog != null) {
            finish();
            overridePendingTransition(0, 0);
            if (serviceConnection != null) {
                serviceConnection.sendCommand(2);
            }
        }
    }

    /**
     * Back is ignored so the task is closed only through the dialog's buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
