/*
 * Invisible activity that moves its task to the back, forwards the intent's action and extras as a
 * broadcast to lib3c_settings_receiver, then finishes at once. Intents without an action are
 * dropped.
 */
package lib3c.android.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class lib3c_settings_activity extends Activity {
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// no GUI
		moveTaskToBack(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get intent and action
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null) {
			// broadcast to our receiver
			Intent intent2 = new Intent(getApplicationContext(), lib3c_settings_receiver.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.putExtras(intent);
			intent2.setAction(action);
			sendBroadcast(intent2);
		}
		
		// finish ourself
		finish();
	}
}
