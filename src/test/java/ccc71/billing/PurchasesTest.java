/*
 * Exercises InAppPurchases and its dialogs and activities against a store double:
 * BillingClientImpl.purchases is a static list the tests fill with purchase records and read back
 * after the code has handled them. The in-app state lives in static fields of InAppPurchases, so
 * reset clears it before each test and tearDown clears the list, joins background workers and
 * resets shared support state afterwards. Several tests rely on the store's unavailable or unpaid
 * answer to check that a started purchase leaves nothing owned.
 */
package ccc71.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.InAppDialog;
import app.report.v;
import app.report.z;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.donate.DonateDialog;
import ccc71.ui.UiUtils;
import lib3c.ads.AdsEnabler;
import lib3c.ui.activities.lib3c_activity_inapps;

import com.android.billingclient.api.BillingClientImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        BillingClientImpl.purchases.clear();
        // Workers are joined before reset so no background task writes static state after it has
        // been cleared.
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Before
    public void reset() {
        // Each flag for a loaded inventory or a ready client starts false, so every test loads the
        // inventory itself.
        InAppPurchases.inventoryLoaded = false;
        InAppPurchases.ready = InAppPurchases.hasPurchaseList = InAppPurchases.subscriptionsSupported = false;
        InAppPurchases.billingClient = null;
        InAppPurchases.ownedProducts.clear();
        InAppPurchases.productDetailsMap.clear();
        BillingClientImpl.purchases.clear();
        AdsEnabler.bannerFailCount = 0;
        UiUtils.initialized = false;
    }

    /**
     * Builds a store record from the four JSON keys the tests vary: product id, purchase state,
     * token and acknowledgement.
     */
    static z purchase(String sku, int state, String token, boolean acknowledged) throws Exception {
        return new z(new JSONObject().put("productId", sku).put("purchaseState", state)
                .put("purchaseToken", token).put("acknowledged", acknowledged));
    }

    private void loadInventory() {
        // Slot 0 records that the callback ran and slot 1 its result; an array is used because the
        // lambda cannot assign a local variable.
        boolean[] answered = new boolean[2];
        InAppPurchases.checkPurchases(app, ok -> { answered[0] = true; answered[1] = ok; });
        // The answer can come later, so the test polls until the callback has run and then
        // requires success.
        TestSupport.waitFor(() -> answered[0]);
        assertTrue(answered[1]);
    }

    @Test
    public void checkPurchasesAnswersUnpaid() throws Exception {
        loadInventory();
        assertTrue(InAppPurchases.inventoryLoaded);
        assertTrue(InAppPurchases.ownedProducts.isEmpty());
        assertFalse(InAppPurchases.isPurchased(app, "remove_ads_id"));
        assertTrue(InAppPurchases.isLocked(app, "advanced_theming"));
        assertFalse(InAppPurchases.isProUnlocked(app));
    }

    @Test
    public void donationsAreConsumedPendingIsNotOwnedOthersAcknowledged() throws Exception {
        z shortcut = purchase("add_shorcut", 0, "s1", false);
        BillingClientImpl.purchases.add(purchase("donate_5", 0, "d5", true));
        BillingClientImpl.purchases.add(purchase("advanced_theming", 4, "p1", false));
        BillingClientImpl.purchases.add(shortcut);
        loadInventory();
        // Of the three records only the shortcut ends up owned: the donation is not kept and the
        // state-4 record is left out.
        assertEquals(Collections.singleton("add_shorcut"), InAppPurchases.ownedProducts);
        // The same object the test added is checked, so the acknowledgement has to be written back
        // into that record.
        assertTrue(shortcut.c.getBoolean("acknowledged"));
        assertEquals(2, BillingClientImpl.purchases.size()); // the donation was consumed
    }

    @Test
    public void aBoughtAdsRemovalIsThankedButStaysBehindTheLicenceCheck() throws Exception {
        ActivityController<bs_activity> c = Robolectric.buildActivity(bs_activity.class).setup();
        // Waiting for the ad view first makes sure ads were shown before the purchase arrives.
        TestSupport.waitFor(() -> c.get().findViewById(R.id.adView) != null);
        // the test plays the store reporting a finished purchase
        z bought = purchase("remove_ads_id", 0, "r1", true);
        new PurchaseUpdateListener().onPurchasesUpdated(new v(0), Collections.singletonList(bought));
        assertTrue(InAppPurchases.ownedProducts.contains("remove_ads_id"));
        // The pause and resume lets the activity react to the new purchase on return.
        c.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // thank you
        // the licence server refuses here, so nothing unlocks and the ads come back
        assertFalse(InAppPurchases.isPurchased(app, "remove_ads_id"));
        c.pause().resume();
        // After the second pause and resume the ad view is present again.
        assertNotNull(c.get().findViewById(R.id.adView));
    }

    @Test
    public void inAppDialogListsProductsAndAClickBuysUnpaid() throws Exception {
        Activity act = Robolectric.setupActivity(Activity.class);
        InAppDialog dialog = new InAppDialog(act, null);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_inapps);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Three products are listed; row 0 is built with no recycled view to read its label and
        // price.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Remove ads", ((TextView) row.findViewById(R.id.button_inapp)).getText().toString());
        assertEquals("$1.99", ((TextView) row.findViewById(R.id.price_inapp)).getText().toString());
        list.performItemClick(row, 0, 0);
        // A click closes the product list and starts the purchase flow.
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> InAppPurchases.ready); // the store answered: billing unavailable
        assertTrue(InAppPurchases.ownedProducts.isEmpty());
        // A dialog queued while billing was unavailable is shown only now, on the given activity.
        UiUtils.showPendingDialogs(act); // in-app unsupported
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void donateDialogShowsTheFirstThreeDonations() throws Exception {
        Activity act = Robolectric.setupActivity(Activity.class);
        DonateDialog dialog = new DonateDialog(act);
        dialog.show();
        TextView first = dialog.findViewById(R.id.donate_1);
        // The rows become visible only once the donations have loaded, so the test waits for the
        // first one.
        TestSupport.waitFor(() -> first.getVisibility() == View.VISIBLE);
        assertEquals("Small donation", first.getText().toString());
        assertEquals("$1.00", ((TextView) dialog.findViewById(R.id.donate_1_value)).getText().toString());
        // Only the first three donations are shown; the donate_10 and donate_20 rows stay gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.donate_5).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.donate_10).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.donate_20_value).getVisibility());
        dialog.findViewById(R.id.donate_2).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> InAppPurchases.ready);
        assertTrue(InAppPurchases.ownedProducts.isEmpty());
    }

    @Test
    public void inAppActivityStartsAPurchaseAnsweredUnpaid() throws Exception {
        loadInventory();
        // without a licence no purchase is offered
        assertFalse(InAppDialog.showInAppPrompt(app, "add_shorcut"));
        // The refused prompt must not have started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent intent = new Intent(app, lib3c_activity_inapps.class).putExtra("in-app", "add_shorcut");
        // The product to buy is passed in the "in-app" extra; setup runs the activity through
        // start-up so it can begin the purchase.
        Robolectric.buildActivity(lib3c_activity_inapps.class, intent).setup();
        TestSupport.waitFor(() -> InAppPurchases.ready); // the purchase was started and answered unpaid
        assertTrue(InAppPurchases.ownedProducts.isEmpty());
    }
}
