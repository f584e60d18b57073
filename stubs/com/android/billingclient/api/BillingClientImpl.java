package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.report.a0;
import app.report.b0;
import app.report.c0;
import app.report.d0;
import app.report.e0;
import app.report.g;
import app.report.i;
import app.report.t;
import app.report.u;
import app.report.v;
import app.report.w;
import app.report.y;
import app.report.z;
import ccc71.billing.PurchaseUpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the billing library's client. No store is reached: it connects at once, the user owns
 * nothing (unpaid), product details come from the small catalogue below, and every purchase flow is
 * answered "billing unavailable". Results reach the app's listeners on the main thread.
 */
public class BillingClientImpl extends i {
    /** What the store holds for this user. Nothing here adds to it: it stays empty unless a test fills it. */
    public static final List<z> purchases = new ArrayList<>();

    /** The store's catalogue: product id, title, price, description. */
    public static final String[][] catalogue = {
            {"remove_ads_id", "Remove ads", "$1.99", "Removes the ads from the app"},
            {"advanced_theming", "Advanced theming", "$0.99", "Unlocks all theme settings"},
            {"add_shorcut", "Notification shortcuts", "$0.99", "Adds shortcuts to the notification"},
            {"donate_1", "Small donation", "$1.00", "Thanks for your support"},
            {"donate_2", "Donation", "$2.00", "Thanks for your support"},
            {"donate_5", "Big donation", "$5.00", "Thanks for your support"},
            {"donate_10", "Huge donation", "$10.00", "Thanks for your support"},
            {"donate_20", "Giant donation", "$20.00", "Thanks for your support"},
    };

    /** acknowledgement supported */
    public boolean n;
    private boolean ready;
    private final Context context;
    private final PurchaseUpdateListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, int unused1, int unused2, boolean pending, PurchaseUpdateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public boolean b() {
        return ready;
    }

    @Override
    public void a(t stateListener) {
        ready = true;
        n = true;
        main.post(() -> stateListener.a(new v(0)));
    }

    @Override
    public void a() {
        ready = false;
    }

    @Override
    public z.a a(String skuType) {
        if (!ready) return new z.a(null, w.n);
        return new z.a("inapp".equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>(), new v(0));
    }

    @Override
    public void a(e0 params, a0 detailsListener) {
        // the store appends the app's name to each title
        String app = " (" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + ")";
        List<d0> details = new ArrayList<>();
        for (String[] product : catalogue) {
            if (!"inapp".equals(params.a) || !params.b.contains(product[0])) continue;
            try {
                details.add(new d0(new JSONObject().put("productId", product[0]).put("title", product[1] + app)
                        .put("price", product[2]).put("description", product[3])));
            } catch (JSONException ignored) { }
        }
        main.post(() -> detailsListener.a(new v(0), details));
    }

    @Override
    public v a(Activity activity, u params) {
        v result = new v(3); // billing unavailable: there is no store here
        main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public <T> Future<T> a(Callable<T> call, long timeoutMillis, Runnable onTimeout) {
        FutureTask<T> task = new FutureTask<>(call);
        task.run();
        return task;
    }

    /** the result of a call that could not be run */
    public v c() {
        return new v(-3);
    }

    public void consume(String token, y consumeListener) {
        z purchase = find(token);
        purchases.remove(purchase);
        main.post(() -> consumeListener.a(new v(purchase != null ? 0 : 8), token));
    }

    public void acknowledge(String token, g ackListener) {
        z purchase = find(token);
        if (purchase != null) {
            try {
                purchase.c.put("acknowledged", true);
            } catch (JSONException ignored) { }
        }
        main.post(() -> ackListener.a(new v(purchase != null ? 0 : 8)));
    }

    public void history(String skuType, c0 historyListener) {
        List<b0> records = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            for (z purchase : purchases) records.add(new b0(purchase.c));
        }
        main.post(() -> historyListener.a(new v(0), records));
    }

    private static z find(String token) {
        for (z purchase : purchases) {
            if (purchase.a().equals(token)) return purchase;
        }
        return null;
    }
}
