/*
 * Turns an activity into a dialog with up to three buttons. Callers register button labels and
 * listeners with the set…Button methods, then supply content through setContentView or setMessage.
 * Every content path ends in setContentView(View, LayoutParams). That method inflates the
 * at_dialog_activity frame, puts the content in its custom container, shows only buttons whose
 * label resource is non-zero and schedules a resize. Because button labels are read when content
 * is set, the button setters must be called first. After the next layout pass, adjustDialog caps
 * the window at 90% of the screen in each direction, and a click on a wired button runs its
 * listener and closes the activity.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.model.LayoutRes;
import app.model.ViewIds;
import ccc71.ui.UiUtils;

import lib3c.ui.widgets.lib3c_text_view;

@SuppressLint("Registered")
public class DialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the most recently inflated dialog frame; prepareAdjustDialog does nothing until it is
     * set.
     */
    public ViewGroup vg;
    public View.OnClickListener negativeOnClick;
    public View.OnClickListener neutralOnClick;
    public View.OnClickListener positiveOnClick;
    /**
     * Label string resources for the buttons; a value of 0 hides that button when content is set.
     */
    public int negative_id;
    public int neutral_id;
    public int positive_id;

    /**
     * Set dialog size
     */
    private void adjustDialog() {
        // set dialog size
        Window window = this.getWindow();
        // Reads the decor view's laid-out size, which is only meaningful after layout; that is why
        // this runs from a global layout listener.
        int width = window.getDecorView().getWidth();
        int height = window.getDecorView().getHeight();

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The limits are 90% of the display, truncated. A 1080×1920 display gives 972×1728, so a
        // decor view 1000 px wide is narrowed to 972, while one 900 px wide keeps its WRAP_CONTENT
        // width.
        int maxWidth = (int) (0.9 * (double) dm.widthPixels);
        int maxHeight = (int) (0.9 * (double) dm.heightPixels);

        if (width > maxWidth)
            layoutParams.width = maxWidth;

        if (height > maxHeight)
            layoutParams.height = maxHeight;

        window.setAttributes(layoutParams);
    }

    private void prepareAdjustDialog() {
        if (vg != null) {
            // set dialog size
            Window window = this.getWindow();
            // The window is centred and reset to WRAP_CONTENT so the next layout measures the
            // content's natural size before adjustDialog applies the caps.
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
            // adjustDialog runs when the window next finishes a layout pass, once real sizes are
            // known.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustDialog();
                }
            });
        }
    }

    private void setTitleBackground() {
        try {
            // Get the title divider
            int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View dividerView = this.getWindow().getDecorView().findViewById(dividerId);
            if (dividerView != null) {
                // Change divider color to match background
                dividerView.setBackgroundColor(Color.TRANSPARENT);
                // Setting the height to zero collapses the divider as well as making it
                // transparent.
                dividerView.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
            // ignore failure of color change (Android version too different)
            Log.w("app.ui", "Failed to set title divider", e);
        }
    }

    @Override
    public void onClick(View v) {
        // A button whose listener is null does nothing on click and the dialog stays open; finish
        // is called only after a registered listener has run.
        int id = v.getId();
        if (id == ViewIds.button_cancel) {
            if (negativeOnClick != null) {
                negativeOnClick.onClick(v);
                finish();
            }
        } else if (id == ViewIds.button_ok) {
            if (positiveOnClick != null) {
                positiveOnClick.onClick(v);
                finish();
            }
        } else if (id == ViewIds.button_middle) {
            if (neutralOnClick != null) {
                neutralOnClick.onClick(v);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The resize is prepared before the superclass handles the change, so the caps are
        // recomputed for the new screen size on the following layout.
        prepareAdjustDialog();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The dialog theme must be set before super.onCreate so it applies to the window the
     * superclass sets up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // set the theme to normal dialog
        setTheme(UiUtils.getDialogThemeId());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and hands off to the shared path, so layout resources get the
        // same dialog frame and buttons.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false), null);
    }

    public void setMessage(int resId) {
        // The message view is built with the application context rather than this activity, and it
        // replaces any content set earlier.
        lib3c_text_view tv = new lib3c_text_view(getApplicationContext());
        tv.setText(resId);
        setContentView(tv, null);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        // Only stores the label and listener; they take effect at the next setContentView or
        // setMessage call, so call this before setting content.
        negative_id = resId;
        negativeOnClick = listener;
    }

    public void setNeutralButton(int resId, View.OnClickListener listener) {
        neutral_id = resId;
        neutralOnClick = listener;
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        positive_id = resId;
        positiveOnClick = listener;
    }

    @Override
    public void setTitle(int resid) {
        // Resolves the resource here and forwards the text to the CharSequence overload.
        setTitle(getString(resid));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // A new frame is inflated on every call, so each call rebuilds the buttons from the
        // current ids and replaces the frame held in vg.
        vg = (ViewGroup) LayoutInflater.from(this).inflate(LayoutRes.at_dialog_activity, null, false);
        ViewGroup custom = vg.findViewById(ViewIds.custom);
        custom.addView(v);
        Button bt = vg.findViewById(ViewIds.button_ok);
        // setOnClickListener(this) routes clicks to onClick, which dispatches on the view id.
        if (positive_id != 0) {
            bt.setText(positive_id);
            bt.setOnClickListener(this);
        } else {
            bt.setVisibility(View.GONE);
        }
        bt = vg.findViewById(ViewIds.button_cancel);
        if (negative_id != 0) {
            bt.setText(negative_id);
            bt.setOnClickListener(this);
        } else {
            bt.setVisibility(View.GONE);
        }
        bt = vg.findViewById(ViewIds.button_middle);
        if (neutral_id != 0) {
            bt.setText(neutral_id);
            bt.setOnClickListener(this);
            // The middle button is made visible explicitly, while the other two are only hidden
            // when unused.
            bt.setVisibility(View.VISIBLE);
        } else {
            bt.setVisibility(View.GONE);
        }
        // Caller-supplied params are kept; the inflating overloads in this class always pass null
        // here.
        if (params != null)
            super.setContentView(vg, params);
        else
            super.setContentView(vg);

        UiUtils.styleViews(this, vg);

        // Divider removal and resize preparation run after the frame has been set as content,
        // because they work on the window's views.
        setTitleBackground();

        prepareAdjustDialog();
    }
}
