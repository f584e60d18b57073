/*
 * Builds AlertDialogs that are themed, centred and sized once they are on screen. Each standard
 * setter is overridden to return this, and a parallel method (the *Builder, *Res or *Text variant)
 * does the same work but returns ThemedDialogBuilder, so chains keep the subtype. create(boolean)
 * builds the dialog, sets the soft-input mode, shows it and restyles its background and panels. It
 * then calls fitListHeight, which registers a one-shot layout listener that runs resizeWindow and,
 * when heightRatio is set, lets the list wrap its content. show() calls create(false) and then
 * colours the dialog buttons, which only exist after creation.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.prefs.AppPrefs;
import app.model.DimenRes;
import app.model.DrawableRes;
import ccc71.ui.HueDrawables;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

import lib3c.ContextProvider;

public class ThemedDialogBuilder extends AlertDialog.Builder {
	/**
	 * The application context, used for icon tinting, for inflating in setView(int), for
	 * UiUtils.styleDialog and for resource lookups, so the builder holds no reference to an
	 * activity.
	 */
	public Context appContext;
	/**
	 * A fraction of 90% of the screen width. 0 keeps the measured width, capped at that 90%.
	 * Example: on a 1080-pixel-wide screen, 0.5 gives (int)(972 * 0.5) = 486 pixels.
	 */
	public float widthRatio = 0.0f;
	/**
	 * Works the same way for height. A nonzero value also makes fitListHeight switch the list and
	 * all its ancestors to WRAP_CONTENT.
	 */
	public float heightRatio = 0.0f;

	public ThemedDialogBuilder(Context context,int themeResId) {
		// A theme id of 0 selects the dialog theme from UiUtils.
		super(context, (themeResId == 0 ? UiUtils.getDialogThemeId() : themeResId));
		appContext = context.getApplicationContext();
	}

	/**
	 * Set dialog size and center, and set list item styles for the dialog
	 * @param themeContext the context for the dialog
	 * @param theDialog the dialog itself
	 */
	public static void styleDialog(Context themeContext, AlertDialog theDialog) {
		if (theDialog == null)
			return;
		// A throwaway builder has both ratios at 0. Only the 90% caps in resizeWindow apply, and
		// the list-wrapping step is skipped.
		new ThemedDialogBuilder(themeContext, 0).fitListHeight(themeContext, theDialog);
	}
	
	//autosize the list part of the dialog, center the dialog
	public final void fitListHeight(final Context themeContext,final AlertDialog dialog) {
    	Window window = dialog.getWindow();
    	// If the dialog has no window yet, nothing is centred or resized.
    	if (window != null) { 
    		window.setGravity(Gravity.CENTER);
    		// WRAP_CONTENT lets the decor view take its natural size first, and resizeWindow later
    		// reads that size and caps it.
    		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
    				WindowManager.LayoutParams.WRAP_CONTENT);
    		// The listener waits for a layout pass because the decor width and height read by
    		// resizeWindow are 0 until the view has been laid out.
    		window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
    				new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@SuppressWarnings("deprecation")
    					@Override
    					public void onGlobalLayout() {
    						// Limit dialog size
    						resizeWindow(themeContext, dialog);
    						// Remove observer, otherwise we end in a loop
    						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
    							// removeGlobalOnLayoutListener is the pre-Jelly Bean name of the
    							// same call, hence the version check.
    							dialog.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    						} else {
    							dialog.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
    						}
    						View view = dialog.getListView();
    						if (view != null && heightRatio != 0.0) { // Only do this stuff for list views
    							// Let the list and all its parents wrap their content
    							while (view != null) {
    								// Walks up from the list through each parent that is a View
    								// and stops at the first non-View parent, so no ancestor keeps
    								// a fixed height that would cut the list off.
    								view.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
    								if (view.getParent()instanceof View) view=(View)view.getParent();
    								else view = null;
    							}
    							// A single requestLayout on the list travels up through its
    							// parents, so the ancestors changed above are measured again.
    							dialog.getListView().requestLayout();
    						}
    					}
    				});
    	}
	}

	@Override
	public AlertDialog.Builder setAdapter(ListAdapter adapter,DialogInterface.OnClickListener listener) {
		super.setAdapter(adapter,listener);
		return this;
	}

	/**
	 * The override above must keep the AlertDialog.Builder return type, so this twin exists for
	 * typed chaining. The other setter pairs below follow the same pattern.
	 */
	public ThemedDialogBuilder setAdapterBuilder(ListAdapter adapter,DialogInterface.OnClickListener listener) {
		super.setAdapter(adapter,listener);
		return this;
	}

	@Override
	public AlertDialog.Builder setCancelable(boolean setCancel) {
		super.setCancelable(setCancel);
		return this;
	}

	public ThemedDialogBuilder setCancelableBuilder(boolean setCancel) {
		super.setCancelable(setCancel);
		return this;
	}

	@Override
	public AlertDialog.Builder setIcon(int iconId) {
		// Routes the plain int-icon setter through the themed lookup, so callers using
		// setIcon(int) get the themed icon too.
		setIconThemed(iconId);
		return this;
	}

	public ThemedDialogBuilder setIconThemed(int iconId) {
		// With isIconTheme34 set, the icon becomes a drawable built from appContext. It is tinted
		// when isIconTheme14 is also set, and otherwise comes from HueDrawables with argument 0.
		// Without isIconTheme34, the raw resource id goes to the base builder.
		if (AppPrefs.isIconTheme34()) {
			if (AppPrefs.isIconTheme14()) {
				super.setIcon(IconDrawables.getTintedBitmapDrawable(appContext, iconId));
			} else {
				super.setIcon(HueDrawables.getHueDrawable(appContext, iconId, 0));
			}
		} else {
			super.setIcon(iconId);
		}
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	public ThemedDialogBuilder setMessageRes(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	@Override
	public AlertDialog.Builder setNegativeButton(int textId,DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId,listener);
		return this;
	}

	public ThemedDialogBuilder setNegativeButtonBuilder(int textId,DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId,listener);
		return this;
	}

	@Override
	public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener onClickListener) {
		setNeutralButtonBuilder(textId, onClickListener);
		return this;
	}

	public ThemedDialogBuilder setNeutralButtonBuilder(int textId, DialogInterface.OnClickListener onClickListener) {
		super.setNeutralButton(textId, onClickListener);
		return this;
	}

	@Override
	public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		setOnCancelListenerBuilder(onCancelListener);
		return this;
	}

	public ThemedDialogBuilder setOnCancelListenerBuilder(DialogInterface.OnCancelListener onCancelListener) {
		super.setOnCancelListener(onCancelListener);
		return this;
	}

	@Override
	public AlertDialog.Builder setPositiveButton(int textId,DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId,listener);
		return this;
	}

	public ThemedDialogBuilder setPositiveButtonBuilder(int textId,DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId,listener);
		return this;
	}

	@Override
	public AlertDialog.Builder setTitle(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	public ThemedDialogBuilder setTitleRes(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	@Override
	public AlertDialog.Builder setView(View theView) {
		// Every view passed to setView(View) gets the screen_margin padding, not only views given
		// to setViewPadded.
		setViewPadded(theView);
		return this;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public AlertDialog.Builder setView(int layoutResId) {
		// The layout is inflated with no parent, so the layout_ attributes of its root are not
		// applied. No margin padding is added on this path.
		super.setView(LayoutInflater.from(appContext).inflate(layoutResId, null, false));
		return this;
	}

	public ThemedDialogBuilder setViewPadded(View theView) {
		super.setView(theView);
        // getDimension returns pixels for the current density, and the cast truncates any
        // fraction.
        int padding = (int) theView.getResources().getDimension(DimenRes.screen_margin);
		theView.setPadding(padding,padding,padding,padding);
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	public ThemedDialogBuilder setMessageText(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	public ThemedDialogBuilder setTitleText(CharSequence title) {
		super.setTitle(title);
		return this;
	}
	
	@Override
	public AlertDialog.Builder setIcon(Drawable icon) {
		super.setIcon(icon);
		return this;
	}

	public final boolean resizeWindow(Context themeContext,AlertDialog dialog) {
		boolean resized = false;
		Window window = dialog.getWindow();
		if (window != null) {    
			int dialogWidth = window.getDecorView().getWidth();
			int dialogHeight = window.getDecorView().getHeight();
	
			// Resize dialog
			WindowManager.LayoutParams wlp = window.getAttributes();
			DisplayMetrics metrics = themeContext.getResources().getDisplayMetrics();
			// Both caps are 90% of the display, truncated. Example: a 1080x1920 display gives
			// maxWidth 972 and maxHeight 1728. With widthRatio 0, a 1000-pixel-wide dialog becomes
			// 972 wide and a 600-pixel one stays 600.
			int maxWidth = (int) (metrics.widthPixels * 0.9);
			int maxHeight = (int) (metrics.heightPixels * 0.9); 
			
			if (widthRatio != 0.0)
				wlp.width = (int) (maxWidth * widthRatio);
			else {
				if (dialogWidth > maxWidth) wlp.width = maxWidth; else wlp.width = dialogWidth;
			}
			
			// heightRatio scales maxHeight the same way. For example, 0.5 of 1728 gives 864.
			if (heightRatio != 0.0)
				wlp.height = (int) (maxHeight * heightRatio);
			else {
				if (dialogHeight > maxHeight) wlp.height = maxHeight; else wlp.height = dialogHeight;
			}
			window.setAttributes(wlp);
			// True only when both the width and the height changed. fitListHeight ignores this
			// result.
			resized = dialogWidth != wlp.width && dialogHeight != wlp.height;
		}
		return resized;
	}

	public ThemedDialogBuilder setDialogView(View theView) {
		return setViewPadded(theView);
	}

	public ThemedDialogBuilder setPositiveListener(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButtonBuilder(textId, listener);
	}

	public ThemedDialogBuilder setNegativeListener(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButtonBuilder(textId, listener);
	}

	public static void applyTheme(Context themeContext, AlertDialog theDialog) {
		styleDialog(themeContext, theDialog);
	}

	public AlertDialog show(boolean inputVisible) {
		// Shows the dialog through create(inputVisible), which calls show itself. The button
		// colouring in show() does not run on this path.
		return create(inputVisible);
	}

	public ThemedDialogBuilder asThemed() {
		return this;
	}

	public AlertDialog create(boolean inputVisible) {
		AlertDialog ad = super.create();
		
		Window window = ad.getWindow();
		if (window != null) {
			// SOFT_INPUT_ADJUST_PAN is always set. inputVisible only adds STATE_ALWAYS_VISIBLE,
			// which opens the keyboard together with the dialog.
			if (inputVisible)
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			else
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// Showing the dialog builds its decor view, panels and buttons. The lookups and styling
		// below depend on them.
		ad.show();
		
		UiUtils.styleDialog(appContext, ad);

		try {
			// The panel id is looked up by name in the android package at runtime. Any exception
			// in this styling block is logged, and creation continues.
			int contentPanelId = appContext.getResources().getIdentifier("parentPanel", "id", "android");
			Window dialogWin = ad.getWindow();
			if (dialogWin != null) {
				View decorView = dialogWin.getDecorView();
				if (decorView != null) {
					decorView.setBackgroundResource(AppPrefs.isLightTheme() ?
							DrawableRes.at_dialog_background_light : DrawableRes.at_dialog_background_dark);
					//Clear the backgrounds of the outer panel and the child panels inside it
					//so the dialog background shows from side to side of the dialog.
					View panel = decorView.findViewById(contentPanelId);
					if (panel != null) {
						// setBackground exists only from Jelly Bean on, so it is guarded. The
						// transparent colour is then set on every version.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							panel.setBackground(null);
						panel.setBackgroundColor(Color.TRANSPARENT);

						if (panel instanceof ViewGroup) {
							int count = ((ViewGroup)panel).getChildCount();
							for (int i=0; i<count; i++) {
								View child = ((ViewGroup)panel).getChildAt(i);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									child.setBackground(null);
								child.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					} else Log.w("3c.ui", "Cannot set background color - view not found!");
				} else Log.w("3c.ui", "Cannot set background color - view not found!");
			} else Log.w("3c.ui", "Cannot set background color - view not found!");
		} catch(Exception e) {
			Log.w("3c.ui", "Failed to set content panel background and margins", e);
		}

		// Center dialog and fix height
    	fitListHeight(appContext, ad);
    	
    	ListView list = ad.getListView();
    	if (list != null) {
    		// Removes the list dividers so the rows sit directly on the themed background.
    		list.setDivider(null);
    		list.setDividerHeight(0);
    	}
		return ad;
	}

	@Override
	public AlertDialog show() {
		AlertDialog ad = create(false);

		Button button;
		int usageColor = 0;

		// Buttons style 0 uses the usage colour from preferences. Any other style uses the theme's
		// primary text colour.
		if (UiUtils.getButtonsStyle(appContext) == 0) { //theme style
			usageColor = AppPrefs.getUsageColor();
		} else { //regular text color
			//get the theme text color, since the default text color of android will not be readable in light themes
        	Context context = ContextProvider.getAppContext();
    		TypedValue typedValue = new TypedValue();
    		Resources.Theme theme = context.getTheme();
    		theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
    		// If the attribute points to a resource, such as a colour state list, its default
    		// colour is used. Otherwise typedValue.data already holds the colour value.
    		usageColor = typedValue.resourceId != 0 ?
    				context.getColorStateList(typedValue.resourceId).getDefaultColor() : typedValue.data;
		}
		
		// these buttons exist after we call create
		button = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (button != null) {
			button.setTextColor(usageColor);
		}
		button = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		if (button != null) {
			button.setTextColor(usageColor);
		}
		button = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (button != null) {
			button.setTextColor(usageColor);
		}
		
		return ad;
	}
}
