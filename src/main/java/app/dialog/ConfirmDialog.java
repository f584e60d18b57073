package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.report.CommonUtils;
import app.model.Confirmation;
import app.model.ResourceIds;
import app.prefs.AppPrefs;
import ccc71.text.Strings;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * Confirmation dialog that remembers choices
 */
public class ConfirmDialog {
    /**
     * Ordinals of non-PERMANENT kinds currently on screen, shared by all instances. A repeat
     * request for a showing kind returns with no dialog and no callback.
     */
    public static ArrayList<Integer> shownKinds = new ArrayList<>();
    public boolean suppressed = false; // suppress check buttons.
    public ResultListener resultListener = null;
    public AlertDialog dialog = null;
    public String buttonLabel = null;

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         int message,
                         ResultListener listener) {
        this(activity, Confirmation.PERMANENT, activity.getString(message), listener, true, false, false);
    }

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param kind        the kind of message will determine whether we show a "remember" button
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         Confirmation kind,
                         int message,
                         ResultListener listener) {
        this(activity, kind, activity.getString(message), listener, true, false, false);
    }

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         int message,
                         ResultListener listener,
                         boolean ask_forever) {
        this(activity, Confirmation.PERMANENT, activity.getString(message), listener, ask_forever, false, false);
    }

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param kind        the kind of message will determine whether we show a "remember" button
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         Confirmation kind,
                         int message,
                         ResultListener listener,
                         boolean ask_forever) {
        this(activity, kind, activity.getString(message), listener, ask_forever, false, false);
    }

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         int message,
                         ResultListener listener,
                         boolean ask_forever,
                         boolean force_5s) {
        this(activity, Confirmation.PERMANENT, activity.getString(message), listener, ask_forever, force_5s, false);
    }

    /**
     * Asks the user whether to approve the given message.
     *
     * @param activity the context
     * @param message     the message to display
     * @param listener    the result listener
     */
    public ConfirmDialog(Activity activity,
                         String message,
                         ResultListener listener,
                         boolean ask_forever,
                         boolean force_5s) {
        this(activity, Confirmation.PERMANENT, message, listener, ask_forever, force_5s, false);
    }

    /**
     * Ask the user whether to approve the given message.
     *
     * @param activity the context
     * @param kind        the kind of message will determine whether we show a "remember" button
     * @param message     the message to display
     * @param listener    the button click listener - clicks will determine settings
     * @param ask_forever whether to ask "don't ask again" or "don't say again"
     * @param force_5s whether to disable ok button for 3s
     * @param auto_ok whether to automatically perform the "OK" button
     */
    public ConfirmDialog(Activity activity,
                         Confirmation kind,
                         String message,
                         ResultListener listener,
                         boolean ask_forever,
                         boolean force_5s,
                         boolean auto_ok) {

        if (kind != Confirmation.PERMANENT) {
            Log.w("3c.ui", "Dialog " + kind + " shown: " + shownKinds.contains(kind.ordinal()));
            // try to debounce
            if (shownKinds.contains(kind.ordinal())) {
                return;
            } else {
                shownKinds.add(kind.ordinal());
            }
        }

        // auto_ok relies on the countdown, so it turns force_5s on.
        force_5s |= auto_ok;
        resultListener = listener;

        // ROOT_REQUEST is stored under -255 rather than its ordinal. Lookup, saveAskPreference and
        // clearAskPreference must use the same mapping. The stored value is the inverse of the
        // answer; for example, saving true stores false, which is read back as onResult(true).
        int kindc = kind == Confirmation.ROOT_REQUEST ? -255 : kind.ordinal();
        // Once a key exists, the dialog is never shown and the stored answer is reported at once.
        if (AppPrefs.getPrefs().contains("YesNo_Ask_" + kindc)) {
            // we have a pref for this kind, we know the answer
            Log.w("3c.ui", "Dialog " + kind + " auto-dismissed");
            shownKinds.remove((Integer)kind.ordinal());
            if (resultListener != null) {
                int key = kind == Confirmation.ROOT_REQUEST ? -255  : kind.ordinal();
                resultListener.onResult(! AppPrefs.getPrefs().getBoolean("YesNo_Ask_" + key, true));
            }
            return;
        }
        final CheckBox nopref;
        // PERMANENT gets no checkbox, so its answer can never be remembered.
        if (kind != Confirmation.PERMANENT) {
            nopref = new lib3c_check_box(activity);
            if (ask_forever)
                nopref.setText(ResourceIds.text_yes_no_do_not_ask_again);
            else
                nopref.setText(ResourceIds.text_yes_no_do_not_say_again);
        } else {
            nopref = null;
        }

        ThemedDialogBuilder builder = CommonUtils.newProgressDialog(activity);
        if (nopref != null) {
            // This version allows adding a "do not show" option, which requires a linear layout
            float scale = activity.getResources().getDisplayMetrics().density;

            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            // 12 dp converted to pixels; at density 2.0 that is 24 px.
            int dip = (int) (12 * scale);
            view.setPadding(dip, dip, dip, dip);
            ScrollView sv = new ScrollView(activity);
            lib3c_text_view textbox = new lib3c_text_view(activity);
            // Any message containing both < and > is treated as HTML. In this layout, newlines
            // become paragraph tags.
            if (message.contains("<") && message.contains(">"))
                textbox.setText(Html.fromHtml(message.replace("\n", "<p>")));
            else
                textbox.setText(message);
            textbox.setAutoLinkMask(Linkify.WEB_URLS);
            Linkify.addLinks(textbox, Linkify.WEB_URLS);
            textbox.setFocusable(true);
            textbox.setClickable(true);
            textbox.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            dip = (int) (5 * scale);
            textbox.setPadding(dip, dip, dip, dip);
            sv.addView(textbox);
            view.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            view.addView(nopref);
            builder.setView(view);
        } else {
            // Simplest version
            if (message.contains("<") && message.contains(">"))
                builder.setMessage(Html.fromHtml(message));
            else
                builder.setMessage(message);
        }

        // Clearing resultListener after reporting stops the dismiss listener from reporting false
        // afterwards.
        builder.setPositiveButton(
                ask_forever ? android.R.string.yes : android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (kind != Confirmation.PERMANENT) {
                            if (nopref != null && nopref.isChecked()) {
                                saveAskPreference(kind, true);
                            }
                        }
                        Log.w("3c.ui", "Dialog " + kind + " dismissed");
                        shownKinds.remove((Integer)kind.ordinal());
                        if (resultListener != null) {
                            resultListener.onResult(true);
                            resultListener = null;
                        }
                    }
                }
        );
        // A No button exists only with ask_forever. Otherwise the only way to decline is
        // cancelling, which ROOT_REQUEST does not allow.
        if (ask_forever) {
            builder.setNegativeButton(
                    android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (nopref != null && nopref.isChecked()) {
                                saveAskPreference(kind, false);
                            }
                            Log.w("3c.ui", "Dialog " + kind + " dismissed");
                            shownKinds.remove((Integer)kind.ordinal());
                            if (resultListener != null) {
                                resultListener.onResult(false);
                                resultListener = null;
                            }
                        }
                    }
            );
        }

        // ROOT_REQUEST cannot be closed with back or an outside touch.
        builder.setCancelable(kind == Confirmation.ROOT_REQUEST ? false : true);

        dialog = builder.show();

        // Reports false for any dismissal without a button answer, such as back or an outside
        // touch. Removing a kind that is already gone from shownKinds does nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("3c.ui", "Dialog " + kind + " dismissed");
                shownKinds.remove((Integer) kind.ordinal());
                if (resultListener != null) {
                    resultListener.onResult(false);
                    resultListener = null;
                }
            }
        });

        // Disable the No button while the preference box is checked
        if (ask_forever && nopref != null) {
            nopref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!isChecked);
                }
            });
            // While suppressed is true, checking the box leaves the No button as it is.
            nopref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (suppressed)
                        return;
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!isChecked);
                }
            });
        }

        // Goes three parents up from the checkbox to the dialog's custom-content container. Height
        // 0 with weight 1 lets the message fill the remaining room above the checkbox. Failures
        // are only logged.
        if (nopref != null) {
            try {
                // let the message area take all the available room
                View scroll = (View) nopref.getParent();
                if (scroll != null)
                    scroll = (View) scroll.getParent();
                if (scroll != null)
                    scroll = (View) scroll.getParent();
                if (scroll != null) {
                    ViewGroup.LayoutParams params = scroll.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) params).weight = 1.0f;
                    } else {
                        Log.w("3c.ui", "Impossible to set weight on message view" + params);
                    }
                    scroll.requestLayout();
                }
                else
                {
                    Log.w("3c.ui", "Impossible to set weight on message view - not found");
                }
            } catch (Exception e) {
                Log.e("3c.ui", "Failed to adjust checkbox within dialog box, checkbox may disappear", e);
            }
        }

        // The first tick runs after 50 ms and the next ones every 1000 ms. The label shows (3),
        // (2), (1), and OK is enabled on the fourth tick, about 3 s in.
        if (force_5s) {
            // get the ok button
            final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonLabel = activity.getString(ask_forever ? android.R.string.yes : android.R.string.ok);
            if (ok != null) {
                ok.setEnabled(false);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public int remaining = 3;

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (remaining-- == 0) {
                            // Auto-confirms only if no answer has been reported yet, then closes
                            // the dialog.
                            if (auto_ok) {
                                Log.w("3c.ui", "Dialog " + kind + " dismissed");
                                shownKinds.remove((Integer)kind.ordinal());
                                if (resultListener != null) {
                                    resultListener.onResult(true);
                                    resultListener = null;
                                    dialog.dismiss();
                                }
                            } else {
                                ok.setEnabled(true);
                                ok.setText(buttonLabel);
                            }
                        } else {
                            ok.setText(buttonLabel + " (" + (remaining + 1) + ")");
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 50);

            }
        }
    }

    /**
     * Save dialog preference
     * @param kind the kind of dialog
     * @param cont whether to prompt in the future
     */
    public static void saveAskPreference(Confirmation kind, boolean cont) {
        // Stores the inverse of cont, so a stored true means the remembered answer is No.
        SharedPreferences.Editor ed = AppPrefs.edit2();
        int key = kind == Confirmation.ROOT_REQUEST ? -255  : kind.ordinal();
        ed.putBoolean(Strings.concat("YesNo_Ask_", key), !cont);
        AppPrefs.saveEditor(ed);
    }

    /**
     * Clear dialog preference
     * @param kind the kind of dialog
     */
    public static void clearAskPreference(Confirmation kind) {
        // Removing the key makes this kind ask again.
        SharedPreferences.Editor ed = AppPrefs.edit2();
        int key = kind == Confirmation.ROOT_REQUEST ? -255  : kind.ordinal();
        ed.remove("YesNo_Ask_" + key);
        AppPrefs.saveEditor(ed);
    }


    public interface ResultListener {
        void onResult(boolean result);
    }
}
