/*
 * Presents in-app products, and for users without pro an upgrade URL, as a list, then opens the
 * URL or starts the purchase the user taps. showInAppPrompt is the entry point. It returns true
 * when the feature is already available, and otherwise shows this dialog, buys directly, or
 * launches a separate activity. The dialog fills its list only after an asynchronous
 * product-details query completes. InAppAdapter tags each row view with either the URL or a
 * product id, and onItemClick dispatches on that tag.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ccc71.billing.InAppPurchases;
import app.callback.StateListener;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.license.LicenseChecker;
import ccc71.text.Strings;
import ccc71.ui.UiUtils;

import java.util.Arrays;

import lib3c.ui.activities.lib3c_activity_inapps;

public class InAppDialog extends ThemedDialog implements AdapterView.OnItemClickListener {
    public InAppDialog(Activity activity, final String feature) {
        super(activity);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.lib3c_inapp);

        final String[] items = InAppPurchases.getProducts().getAllIDs();
        String prourl = null;
        if (!InAppPurchases.isProUnlocked(activity)) {
            prourl = InAppPurchases.getProducts().getProURL();
        }
        final String f_prourl = prourl;
        final Context context = getContext();

        // When the query fails, the adapter receives no product ids. It can then still list the
        // pro URL and, if one was given, the single feature.
        InAppPurchases.queryProductDetails(context, items, query_status -> {
            ListView lv = (ListView) findViewById(ViewIds.lv_inapps);
            if (lv != null) {
                String [] available = query_status ? items : new String[0];
                lv.setAdapter(new InAppAdapter(context, available, f_prourl, feature));
                lv.setOnItemClickListener(InAppDialog.this);

                // refresh the adapter
                StateListener upgradeListener = purchased -> lv.setAdapter(new InAppAdapter(context, query_status ? items : new String[0], f_prourl, feature));

                InAppPurchases.queryPurchases(context);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A null tag marks an already purchased row, so tapping it does nothing. Entries
        // containing "//" are the upgrade URL, matching the test in getView.
        String item = (String) view.getTag();
        if (item == null) return;

        Log.w("3c.ui", "Received in-app " + item + " from " + view);

        if (item.contains("//")) {
            // launch URL for upgrade
            UiUtils.openUrl(getContext(), item);
        } else {
            InAppPurchases.purchase(activity, item);
        }
        // remove our dialog
        dismiss();
    }

    /**
     * Returns true only when the feature is usable now: pro unlocked or the feature purchased. Any
     * prompt it opens does not wait for the outcome, so the caller gets false in that case. A
     * failed license check also returns false, without prompting.
     */
    public static boolean showInAppPrompt(final Context context, final String feature) {
        if (!LicenseChecker.isAllowed(context))
            return false;

        // If we have pro, no need to unlock
        if (InAppPurchases.isProUnlocked(context)) {
            return true;
        }

        // an already purchased feature is unlocked
        if (InAppPurchases.isPurchased(context, feature)) {
            return true;
        }

        // With an Activity, the dialog appears only when a pro URL exists. Otherwise the feature
        // is bought directly.
        if (context instanceof Activity) {
            if (InAppPurchases.getProducts().getProURL() != null) {
                InAppDialog dlg = new InAppDialog((Activity) context, feature);
                dlg.show();
            } else {
                InAppPurchases.purchase((Activity) context, feature);
            }
        } else {
            // Other contexts start a separate activity, which needs FLAG_ACTIVITY_NEW_TASK outside
            // an Activity. On Android N and later, a quick-settings tile uses
            // startActivityAndCollapse, which also closes the panel.
            Intent intent = new Intent(context, lib3c_activity_inapps.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("in-app", feature);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof TileService)
                    ((TileService) context).startActivityAndCollapse(intent);
                else
                    context.startActivity(intent);
            } catch (Exception e) {
                // We can do nothing in a widget/other background components
            }
        }

        return false;
    }

    /**
     * Holds the ids shown in each row, plus itemPrices, which is parallel to items and holds each
     * product's name and price. Rows before offset, that is the URL, have no price entry.
     */
    public static class InAppAdapter extends BaseAdapter {
        public String[] items;
        public Context context;
        public String[][] itemPrices;

        public InAppAdapter(Context context, String [] items, String prourl, String feature) {
            this.context = context;
            // offset is 1 when a pro URL takes row 0.
            int offset = prourl != null ? 1 : 0;
            if (prourl != null) {
                this.items = new String[items.length + 1];
                this.items[0] = prourl;
                System.arraycopy(items, 0, this.items, 1, items.length);
            } else {
                this.items = items;
            }

            // add feature to purchase if specific
            if (feature != null) {
                // A specific feature cuts the list to offset+1 rows and puts the feature last. For
                // example, {url, a, b, c} with feature "x" becomes {url, x}.
                this.items = Arrays.copyOfRange(this.items, 0, offset + 1);
                this.items[offset] = feature;
            }

            boolean invalid = false;
            itemPrices = new String[this.items.length][];
            for (int i = offset; i < this.items.length; i++) {
                itemPrices[i] = InAppPurchases.getProductDetails(this.items[i]);
                // Index 0 of the details is the display name and index 1 the price. A name equal
                // to the id with "_" turned into " " counts as missing details, like none at all, and
                // the list falls back to the pro URL alone (to nothing without one).
                if (itemPrices[i] == null || itemPrices[i][0].equals(this.items[i].replace("_", " ")))
                    invalid = true;
            }
            // On invalid details, both arrays are rebuilt together so that getCount and the price
            // lookups stay in step.
            if (invalid) {
                this.items = prourl != null ? new String[]{prourl} : new String[0];
                itemPrices = new String[this.items.length][];
            }
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses recycled row views. Every field is set on each call, including visibility
                // and tag, so no stale state carries over.
                convertView = LayoutInflater.from(context).inflate(LayoutRes.lib3c_inapp_item, parent, false);
            }

            TextView button = (AppCompatTextView) convertView.findViewById(ViewIds.button_inapp);
            TextView price = (AppCompatTextView) convertView.findViewById(ViewIds.price_inapp);

            String item = items[position];
            if (item.contains("//")) {
                // this is the URL
                button.setText(ResourceIds.go_pro);
                price.setVisibility(View.GONE);
                convertView.setTag(item);
            } else {
                String name = itemPrices[position] != null ? itemPrices[position][0] : item;
                // this is a SKU
                button.setText(name
                        .replace(Strings.builder(" (").append(context.getString(ResourceIds.app_name)).append(")").toString(), "")
                        .replace(Strings.builder(" (").append(context.getString(ResourceIds.app_name)).append(" key)").toString(),"")
                        .replace(Strings.builder(" (").append(context.getString(ResourceIds.app_name)).append(" (root))").toString(),"")
                );
                if (InAppPurchases.isPurchased(context, item)) {
                    // this is unlocked
                    price.setText(context.getString(ResourceIds.thank_you));
                    convertView.setTag(null);
                } else {
                    // "unknown" appears when a product has no details entry. Unpurchased rows keep
                    // their id as the tag so a tap buys them.
                    price.setText(itemPrices[position] != null ? itemPrices[position][1] : "unknown");
                    convertView.setTag(item);
                }
                price.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
