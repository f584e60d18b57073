/*
 * Invisible, untitled activity that reads a product id from the "in-app" extra. When a pro URL is
 * known it shows the purchase dialog; otherwise it starts the purchase directly. It finishes
 * itself when the dialog is dismissed, a confirm result arrives or a launched activity returns,
 * and both opening and closing skip transition animations.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import ccc71.billing.InAppPurchases;
import app.dialog.ConfirmDialog;
import app.dialog.InAppDialog;
import ccc71.ui.UiUtils;

/*
 * Invisible activity showing the in-app purchase options
 */
public class lib3c_activity_inapps extends Activity implements DialogInterface.OnDismissListener, ConfirmDialog.ResultListener {

	@Override
	public void onResult(boolean result) {
		finish();		
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate, while the window content is not
		// yet set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);

		String sku = getIntent().getStringExtra("in-app");

		//set up UI
		if (InAppPurchases.getProducts().getProURL() != null) {
			InAppDialog dlg = new InAppDialog(this, sku);
			dlg.setOnDismissListener(this);
			dlg.show();
		}
		else {
			InAppPurchases.purchase(this, sku);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		UiUtils.showPendingDialogs(this);
	}
}
