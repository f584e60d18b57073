/*
 * Dismissible info banner: centered text with web links made clickable, plus a close icon in the
 * top end corner. Whether it is shown is stored per view ID under "info_view_show_<id>" in the app
 * preferences. Once the banner is hidden, it and all its descendants become GONE with zero height,
 * and setVisibility accepts only GONE. The close click saves false and then collapses the banner
 * by animating its height and alpha down to zero over 250ms.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.prefs.AppPrefs;
import app.model.DrawableRes;

public class lib3c_info_view extends LinearLayout implements View.OnClickListener {
    public lib3c_image_view closeButton;
    public lib3c_text_view textView;
    /**
     * Read in initView. While false, only GONE passes setVisibility and layouts keep the height at
     * zero.
     */
    public boolean shown = true;

    public lib3c_info_view(Context context) {
        super(context);
        initView(context, null);
    }

    public lib3c_info_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Recurses through every descendant and zeroes the height of each view that already has layout
     * params.
     */
    public final void hideView(View view) {
        view.setVisibility(GONE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) params.height = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i, max = group.getChildCount();
            for (i = 0; i < max; i++) {
                hideView(group.getChildAt(i));
            }
        }
    }

    public final void initView(Context context, @Nullable AttributeSet attrs) {
        // The key includes getId(), so all info views without an ID (-1) share one setting.
        if (!isInEditMode()) shown = AppPrefs.getPrefs().getBoolean("info_view_show_" + getId(), true);
        if (!shown) {
            hideView(this);
            // The early return leaves textView and closeButton null, which is why onLayout checks
            // textView.
            return;
        }
        setOrientation(VERTICAL);
        RelativeLayout layout = new RelativeLayout(context);

        textView = new lib3c_text_view(context);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        closeButton = new lib3c_image_view(context);
        closeButton.setOnClickListener(this);

        if (attrs != null) {
            String res = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // A parse failure or an unknown resource is swallowed. The else branch also runs when
            // the attribute is missing and sets null text.
            if (res != null && res.startsWith("@")) {
                try {
                    int resource = Integer.parseInt(res.substring(1));
                    textView.setText(resource);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                textView.setText(res);
            }
        }

        if (!isInEditMode()) {
            // Text is 70% of the preference font size. onLayout applies it again on every layout.
            textView.setTextSizeInternal(AppPrefs.getFontSize() * .7f);
            closeButton.setImageResource(AppPrefs.isLightTheme() ?
                    DrawableRes.navigation_cancel_light :
                    DrawableRes.navigation_cancel);
        } else {
            closeButton.setImageResource(DrawableRes.navigation_cancel);
        }
        Linkify.addLinks(textView, Linkify.WEB_URLS);

        // The text spans the full width with 15dp margins, and the close button is laid over its
        // top end corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        final float scale = context.getResources().getDisplayMetrics().density;
        int pad = (int)(15 * scale);
        params.setMargins(pad, pad, pad, pad);
        layout.addView(textView, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layout.addView(closeButton, params);

        // Inserted at index 0, so children declared in XML come after the banner.
        this.addView(layout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setVisibility(int visibility) {
        if (shown || visibility == GONE) super.setVisibility(visibility);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // hideView only zeroes params that exist. The view usually has none during construction,
        // so the collapse runs again once it is attached.
        if (!shown) hideView(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInEditMode() && textView != null) {
            // override info view font size
            textView.setTextSizeInternal(AppPrefs.getFontSize() * .7f);
        }
        super.onLayout(changed, l, t, r, b);
        // Keeps the height at zero after each layout pass while hidden.
        if (!shown && getHeight() != 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) params.height = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Height is captured once so each frame scales from the original. For example, 200px at
        // interpolatedTime 0.25 gives 150px and alpha 0.75.
        final int initialHeight = getMeasuredHeight();

        String key = "info_view_show_"+getId();
        SharedPreferences.Editor edit = AppPrefs.getPrefs().edit();
        // The hidden state is saved before the animation starts, so the next inflation skips the
        // banner.
        edit.putBoolean(key, false);
        AppPrefs.saveEditor(edit);

        Animation a = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1){
                    setVisibility(View.GONE);
                }
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (int)(initialHeight * (1 - interpolatedTime));
                setAlpha(1 - interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
                // Sets GONE at the end of the animation as well as at interpolatedTime 1 in
                // applyTransformation.
                setVisibility(View.GONE);
            }
        });

        a.setDuration(250);
        startAnimation(a);
    }
}
