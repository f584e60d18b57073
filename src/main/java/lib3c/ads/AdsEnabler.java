/*
 * Shows banner and interstitial ads from the Google Mobile Ads library inside an activity, with a
 * clickable local image as a fallback that opens a help settings screen. showBannerOfSize builds a
 * RelativeLayout container under the activity's main LinearLayout that holds the image and the
 * AdView. It retries no-fill failures with other ad sizes, and removeAds tears both views down.
 * showInterstitial is called repeatedly: one call starts loading an ad, and a later call shows it,
 * at most once every two hours, using a timestamp kept in default shared preferences. Static
 * fields carry the pending interstitial, the last activity and the retry count across all calls.
 */
package lib3c.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ccc71.resources.StringIds;
import ccc71.resources.ViewIds;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Date;

public class AdsEnabler {
	/**
	 * Last activity passed to showInterstitial or showBannerOfSize. Ad listeners read it later
	 * without keeping the activity alive, so by then it may be null or replaced by a newer
	 * activity.
	 */
	public static WeakReference<Activity> activityRef = null;
    /**
     * Pending interstitial, kept between calls so a later showInterstitial can show what an
     * earlier call loaded. It is set to null once shown, failed or discarded.
     */
    public static InterstitialAd interstitialAd = null;
    /**
     * When false, both banner and interstitial requests carry the AdMob "npa" extra set to "1",
     * which asks for non-personalized ads.
     */
    public static boolean personalizedAds;
	/**
	 * Count of consecutive no-fill banner failures. It is reset to zero only when a banner loads.
	 */
	public static int bannerFailCount = 0;

    /**
     * Destroys the AdView and removes it along with its frameLayout container, which also holds
     * the fallback image, so the next showBannerOfSize builds both again. Nothing happens if no
     * adView is found.
     */
    public static void removeAds(final Activity activity) {
    	View frameLayout = activity.findViewById(ViewIds.frameLayout);
    	final View adView = activity.findViewById(ViewIds.adView);
    	if (adView != null) {
    		if (adView instanceof AdView) {
        		try {
    				AdView googleAdView = (AdView) adView;
					googleAdView.pause();
					googleAdView.destroy();
    			} catch (Exception e) {
    				Log.w("3c.ads","Failed deleting Google AdView",e);
    			}
    		}
    		final ViewGroup parent = (ViewGroup) adView.getParent();
    		if (parent != null)
    			parent.removeView(adView);
    		else
    			Log.e("3c.ads", "Cannot remove AdView " + adView + " because it has no parent");
    		if (frameLayout != null) {
    			ViewGroup frameParent = (ViewGroup) frameLayout.getParent();
        		if (frameParent != null)
        			frameParent.removeView(frameLayout);
    		}
    		System.gc();
    	}
    }

	/**
	 * Each call either shows an already loaded interstitial or starts loading one. Nothing is
	 * shown until two hours after the stored time, and an interstitial that is still loading is
	 * left alone.
	 */
	public static void showInterstitial(final Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		long lastInterstitial = 0;
		if (activity != null) {
			String key = "lastInterstitialAds";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			if (prefs != null) {
				lastInterstitial = prefs.getLong(key, 0L);
				// With no stored time, the current time is stored, so the first interstitial can
				// appear only two hours after the first call.
				if (lastInterstitial == 0) {
					lastInterstitial = new Date().getTime();
					saveLastInterstitialTime(activity, lastInterstitial);
				}
			}
		}
		
		final Date now = new Date();
		// At most one interstitial every two hours
		if (now.getTime() > lastInterstitial + 2 * AlarmManager.INTERVAL_HOUR) { 
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				// If the activity is gone, the loaded ad is dropped instead of shown, and the next
				// eligible call loads a new one.
				if (activity == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing()) {
					interstitialAd.setAdListener(null);
	    			interstitialAd = null;
	    			return;
				}

				try {
					interstitialAd.show();
				} catch (Exception e) {
					// If showing fails, the help settings screen opens instead; the time is still
					// recorded below, which starts a new two-hour wait.
					openHelpSettings(activity);
    			}
				
				saveLastInterstitialTime(activity, now.getTime());
				interstitialAd.setAdListener(null);
    			interstitialAd = null;
    			return;
			}
			// Loading starts only here; the ad is shown by a later call once isLoaded returns
			// true.
			if (interstitialAd == null) {
		    	interstitialAd = new InterstitialAd(activity);
		    	interstitialAd.setAdUnitId(activity.getString(StringIds.text_iid));
				AdRequest.Builder adRequest = new AdRequest.Builder();
				if (!AdsEnabler.personalizedAds) {
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
				}
		    	interstitialAd.setAdListener(new AdListener() {
		    		@Override
		    		public void onAdClosed() {
		    			super.onAdClosed();
		    		}

		    		// Clears the pending ad so the next eligible call requests a new one. If the
		    		// activity is still alive, it then records the time captured when loading
		    		// began and opens help settings, so a failed load also starts a two-hour wait.
		    		@SuppressWarnings("deprecation")
					@Override
		    		public void onAdFailedToLoad(int error) {
		    			super.onAdFailedToLoad(error);
		    			if (interstitialAd != null) {
		    				interstitialAd.setAdListener(null);
			    			interstitialAd = null;
		    			}
		    			
		    			final Activity ref = activityRef.get();
		    			if (ref == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ref.isDestroyed() || ref.isFinishing()) {
		    				return;
		    			}
		    			
		    			saveLastInterstitialTime(ref, now.getTime());
		    			openHelpSettings(ref);
		    		}

		    		@Override
		    		public void onAdLeftApplication() {
		    			super.onAdLeftApplication();
		    		}

		    		@Override
		    		public void onAdLoaded() {
		    			super.onAdLoaded();
		    		}

		    		@Override
		    		public void onAdOpened() {
		    			super.onAdOpened();
		    		}
		    	});
				interstitialAd.loadAd(adRequest.build());
			}
		}
	}

	/**
	 * Locates the settings activity by reflection: it creates the named class with its no-arg
	 * constructor, calls getSettingsActivity to get the activity class, and starts it with the
	 * PreferenceActivity show-fragment extra naming the help fragment. Any failure, including a
	 * missing class, is only logged.
	 */
	public static void openHelpSettings(Activity activity) {
		String name = "lib3c_help_fragment";
		try {
			Class<?> cls = Class.forName("lib3c.ui.lib3c_app_settings");
			Object appSettings = cls.newInstance();
			Method method = cls.getMethod("getSettingsActivity");
			Class<?> settingsCls = (Class<?>) method.invoke(appSettings);
			Intent intent = new Intent(activity, settingsCls);
			intent.putExtra(":android:show_fragment", "lib3c.ui.settings.fragments." + name);
			activity.startActivity(intent);
		}
		catch (Exception e) {
			Log.e("3c.ads", "Failed to load settings for " + "lib3c.ui.settings.fragments." + name, e);
		}
	}

	/**
	 * Same as showBannerOfSize with the SMART_BANNER size.
	 */
	public static void showBanner(final Activity activity, final int resPhone, final int resTablets) {
		showBannerOfSize(activity, resPhone, resTablets, AdSize.SMART_BANNER);
	}
		
	/**
	 * resPhone and resTablets are drawables for the fallback image. If the AdView already exists,
	 * it is only resumed. The activity needs a LinearLayout with id layoutMain, or nothing
	 * happens.
	 */
	@SuppressLint("InlinedApi")
	public static void showBannerOfSize(final Activity activity, final int resPhone, final int resTablets, final AdSize adSize) {
		activityRef = new WeakReference<Activity>(activity);
		final LinearLayout layoutRel = activity.findViewById(ViewIds.layoutMain);
		if (layoutRel == null)
			return;
		
		AdView adView = activity.findViewById(ViewIds.adView);
		if (adView == null) {
        	int screen = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        	// Only XLARGE screens count as tablets and get resTablets.
        	boolean isTablet =  (screen >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
        	
			adView = new AdView(activity);
			adView.setAdSize(adSize);
			adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	adView.setAdUnitId(activity.getString(StringIds.text_aid));
	    	adView.setId(ViewIds.adView);
	    	
	    	RelativeLayout layoutRel2 = activity.findViewById(ViewIds.frameLayout);
	    	// The container and image are created once. After removeAds has removed the container,
	    	// it is created again here.
	    	if (layoutRel2 == null) {
		    	layoutRel2 = new RelativeLayout(activity);
		    	layoutRel2.setId(ViewIds.frameLayout);
		    	
		    	final ImageView img = new ImageView(activity);
		    	img.setImageResource(isTablet ? resTablets : resPhone);
		    	// Tapping the fallback image opens help settings and discards any pending
		    	// interstitial.
		    	img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openHelpSettings(activity);
			    		if (interstitialAd != null) {
			    			interstitialAd.setAdListener(null);
			    			interstitialAd = null;
			    		}
					}
		    	});
		    	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    	img.setId(ViewIds.imgAdView);
		    	try {
		    		Log.w("3c.ads", "Adding default ads graphic");
					layoutRel2.addView(img);
			        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
			        // These rules refer to the adView id, which is added into this same layout
			        // below, so the image covers the ad's bounds until onAdLoaded hides it.
			        params2.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.adView);
			        params2.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.adView);
			        params2.addRule(RelativeLayout.ALIGN_TOP, ViewIds.adView);
			        params2.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.adView);
				} catch (Exception e) {
					Log.w("3c.ads","Failed creating Google AdView",e);
				}
		    	
				layoutRel.addView(layoutRel2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutRel.setPadding(0, 0, 0, 0);
	    	}
	    	
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Fixed pixel size taken from adSize; for example, BANNER (320 by 50 dp) on a
			// density-2 screen gives 640 by 100 pixels.
			params.height = adSize.getHeightInPixels(activity);
			params.width = adSize.getWidthInPixels(activity);
	        params.setMargins(0, 0, 0, 0);
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        params.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.frameLayout);
			layoutRel2.addView(adView, params);
			layoutRel2.setPadding(0, 0, 0, 0);
			adView.setPadding(0, 0, 0, 0);
			
			AdRequest.Builder adRequest = new AdRequest.Builder();
			
			if (!AdsEnabler.personalizedAds) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int reason) {
					super.onAdFailedToLoad(reason);
					// Only no-fill errors are retried; other errors leave the fallback image
					// showing.
					if (reason == AdRequest.ERROR_CODE_NO_FILL) {
						Log.w("3c.ads", "Google ads banner failed to load " + reason + " attempts: " + bannerFailCount);
						
						// With the post-increment, counts 0, 1 and 2 pass, so at most three
						// retries happen until a banner loads. Each retry waits 500 ms, removes
						// the views and rebuilds them with the next size.
						if (bannerFailCount++ < 3) {
							new Handler().postDelayed(new Runnable() {
								@SuppressWarnings("deprecation")
								@Override
								public void run() {
									removeAds(activity);
									// Size sequence: BANNER becomes FULL_BANNER, FULL_BANNER
									// becomes full-width auto-height, and anything else becomes
									// BANNER. Starting from SMART_BANNER, the three retries try
									// BANNER, then FULL_BANNER, then full width.
									AdSize newSize = AdSize.BANNER;
									if (adSize == AdSize.BANNER)
										newSize = AdSize.FULL_BANNER;
									else if (adSize == AdSize.FULL_BANNER)
										newSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
									showBannerOfSize(activity, resPhone, resTablets, newSize);
								}
							}, 500);
						}
					}
				}
	
				// Resets the retry count and hides the fallback image, but only if the ad view is
				// visible.
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					bannerFailCount = 0;
					Activity ref = activityRef.get();
					if (ref != null) {
						View adView = ref.findViewById(ViewIds.adView);
						View imgView = ref.findViewById(ViewIds.imgAdView);
						if (imgView != null && adView != null && adView.getVisibility() == View.VISIBLE) {
		    				imgView.setVisibility(View.GONE);
						}
					}	    			
				}
			});
			adView.loadAd(adRequest.build());
	    }
	    else {
	    	adView.resume(); 
    	}
	}

	/**
	 * Stores the time in milliseconds under the key showInterstitial reads; apply writes
	 * asynchronously. A null context or editor skips saving.
	 */
	public static void saveLastInterstitialTime(Context context, long time) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putLong("lastInterstitialAds", time);
					editor.apply();
				}
			}
		}
	}
}
