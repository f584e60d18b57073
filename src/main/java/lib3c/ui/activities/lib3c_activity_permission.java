/*
 * Untitled activity that requests the one permission named in its "permission" extra, passing the
 * string resource id from "message" (0 when absent) and request code 100. It finishes as soon as
 * any permission result comes back, granted or not, with no transition animation.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.report.CommonUtils;

public class lib3c_activity_permission extends Activity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        String permission = getIntent().getStringExtra("permission");
        int id = getIntent().getIntExtra("message", 0);
        CommonUtils.requestPermissionsWithFragment(this, null, new String[] { permission }, id, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
