/*
 * Shows a dialog of donation buttons built from in-app product details. The constructor asks
 * InAppPurchases for details of every key in donateKeys. In the callback it fills or hides one
 * button and one description view per key, and closes the dialog if none was filled. The three
 * arrays are parallel, so index i of donateKeys belongs to donateButtonIds[i] and
 * donateValueIds[i]. Tapping a filled button starts that key's purchase in onClick, which then
 * closes the dialog.
 */
package ccc71.donate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.ThemedDialog;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.billing.InAppPurchases;
import ccc71.text.Strings;

import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_text_view;

public class DonateDialog extends ThemedDialog implements View.OnClickListener{

    public static String[] donateKeys = {
            "donate_1",
            "donate_2",
            "donate_5",
            "donate_10",
            "donate_20"
    };

    public int[] donateButtonIds = {
            ViewIds.donate_1,
            ViewIds.donate_2,
            ViewIds.donate_5,
            ViewIds.donate_10,
            ViewIds.donate_20
    };

    public int[] donateValueIds = {
            ViewIds.donate_1_value,
            ViewIds.donate_2_value,
            ViewIds.donate_5_value,
            ViewIds.donate_10_value,
            ViewIds.donate_20_value
    };

    public DonateDialog(final Activity ctx) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutRes.at_donate);

        final Context context = getContext();
        InAppPurchases.queryProductDetails(context, donateKeys, result -> {
            boolean hasStuff = false;
            for (int i = 0; i < donateKeys.length; ++i) {
                String[] details = InAppPurchases.getProductDetails(donateKeys[i]);
                // details[0] becomes the button label and details[1] the description. Only indices
                // 0 to 2 pass this test, so donate_10 and donate_20 are hidden even when their
                // details exist.
                if (details != null && i < 3) {
                    String name = details[0];
                    // Removes the app-name suffix in three literal forms. With an app named App,
                    // "Coffee (App key)" becomes "Coffee", and a title without a suffix is left
                    // unchanged.
                    name = name.replace(Strings.newBuilder(" (").append(ctx.getString(ResourceIds.app_name)).append(")").toString(), "");
                    name = name.replace(Strings.newBuilder(" (").append(context.getString(ResourceIds.app_name)).append(" key)").toString(), "");
                    name = name.replace(Strings.newBuilder(" (").append(ctx.getString(ResourceIds.app_name)).append(" (root))").toString(), "");
                    // Setup button
                    Button button = (lib3c_button) findViewById(donateButtonIds[i]);
                    if (button != null) {
                        button.setText(name);
                        button.setOnClickListener(this);
                        button.setVisibility(View.VISIBLE);
                    }

                    // Setup description
                    TextView value = (lib3c_text_view) findViewById(donateValueIds[i]);
                    if (value != null) {
                        value.setText(details[1]);
                        value.setVisibility(View.VISIBLE);
                    }
                    hasStuff = true;
                    continue;
                }

                // Show nothing
                View button = findViewById(donateButtonIds[i]);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                View value = findViewById(donateValueIds[i]);
                if (value != null) {
                    value.setVisibility(View.GONE);
                }
            }
            // Still false when none of the first three keys had details, so the dialog closes
            // instead of staying empty.
            if (!hasStuff) {
                // Nothing to donate
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view whose id matches no button still reaches dismiss, without a purchase.
        for (int i = 0; i < donateKeys.length; ++i) {
            if (donateButtonIds[i] == id) {
                InAppPurchases.purchase(activity, donateKeys[i]);
                break;
            }
        }
        dismiss();
    }
}
