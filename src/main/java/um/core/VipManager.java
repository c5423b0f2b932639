/*
 * Connects a BillingClient, the screen that buys and the backend. attach stores the activity and
 * opens the billing connection. Once setup succeeds, the owned purchases are loaded into a pending
 * list. verifyPurchases sends a snapshot of that list to the backend on a background task, and the
 * purchases it confirms are removed. New purchases from onPurchasesUpdated join the same list and
 * are verified at once. detach ends the connection and drops both the client and the activity.
 */
package um.core;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import um.model.UserStatusModel;
import um.task.UserStatusTask;

/**
 * Subscriptions: connects to the store's billing while attached to a screen, buys a product and has
 * the backend verify owned purchases. Every result goes to all listeners.
 */
public class VipManager implements BillingClient.StateListener, BillingClient.PurchasesListener {

    public interface Listener {
        void onSetupFinished();

        /** Billing lost its connection; the handler reconnects. */
        void onServiceDisconnected();

        /** 3 billing unavailable, -1 service disconnected, 99 verification failed, or another billing code. */
        void onError(int errorCode);

        void onUserStatusUpdated(UserStatusModel model);

        void onPurchaseFinished(String skuCode);
    }

    public static final int ERROR_VERIFY_FAILED = 99;

    private static final VipManager INSTANCE = new VipManager();

    /**
     * Copy-on-write, so a listener may add or remove itself from inside a callback.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Purchases awaiting backend verification: replaced on each successful setup, grown by new
     * purchases, shrunk by confirmed ones.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingClient client;
    private Activity activity;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Attaches to the screen that buys, and connects to billing. */
    public void attach(Activity activity) {
        this.activity = activity;
        // The client is created once and reused until detach, from the application context, so it
        // does not hold the activity.
        if (client == null) {
            client = new BillingClient(activity.getApplicationContext(), this);
        }
        client.startConnection(this);
    }

    public void detach() {
        activity = null;
        if (client != null) {
            client.endConnection();
            // With client null, isInitialized is false and purchase reports SERVICE_DISCONNECTED
            // until the next attach.
            client = null;
        }
    }

    public void reconnect() {
        // Does nothing after detach; only attach creates a new client.
        if (client != null) {
            client.startConnection(this);
        }
    }

    public boolean isInitialized() {
        return client != null && client.isReady();
    }

    /** True while an owned purchase waits for the backend's verification. */
    public boolean hasPendingPurchase() {
        return !purchases.isEmpty();
    }

    public void purchase(String sku) {
        // Without a client or activity nothing is launched and SERVICE_DISCONNECTED is reported. A
        // successful launch returns OK, and its result arrives later in onPurchasesUpdated.
        int code = client == null || activity == null
                ? BillingClient.SERVICE_DISCONNECTED : client.launchBillingFlow(activity, sku);
        if (code != BillingClient.OK) {
            notifyError(code);
        }
    }

    public void verifyPurchases() {
        if (!purchases.isEmpty()) {
            // Passes a copy so the task removes exactly what it verified, leaving purchases added
            // meanwhile in the list.
            new VerifyTask(new ArrayList<>(purchases)).execute();
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // The client check covers a setup callback that arrives after detach.
        if (responseCode != BillingClient.OK || client == null) {
            notifyError(responseCode);
            return;
        }
        // Clear, then refill: the list mirrors the store's owned purchases, and setup does not
        // verify them; callers call verifyPurchases.
        purchases.clear();
        purchases.addAll(client.queryPurchases());
        for (Listener listener : listeners) {
            listener.onSetupFinished();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        for (Listener listener : listeners) {
            listener.onServiceDisconnected();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> bought) {
        // A non-OK code, or a null or empty list, is passed to onError with the response code as
        // given.
        if (responseCode != BillingClient.OK || bought == null || bought.isEmpty()) {
            notifyError(responseCode);
            return;
        }
        purchases.addAll(bought);
        for (Listener listener : listeners) {
            // Only the first purchase's SKU is reported, though all of them were added to the
            // list.
            listener.onPurchaseFinished(bought.get(0).getSku());
        }
        verifyPurchases();
    }

    private void notifyError(int code) {
        for (Listener listener : listeners) {
            listener.onError(code);
        }
    }

    /** Sends each purchase to the backend, which records the subscription and answers the status. */
    private class VerifyTask extends AsyncTask<Void, Void, UserStatusModel> {
        private final List<Purchase> toVerify;

        VerifyTask(List<Purchase> toVerify) {
            this.toVerify = toVerify;
        }

        @Override
        protected UserStatusModel doInBackground(Void... voids) {
            // Requests run one by one and model keeps the last reply; a bad reply or failure on
            // any purchase aborts the whole batch.
            UserStatusModel model = null;
            try {
                for (Purchase purchase : toVerify) {
                    model = UserStatusTask.parseStatus(UserStatusTask.get("verify?device=" + UserStatusTask.deviceId()
                            + "&sku=" + Uri.encode(purchase.getSku()) + "&token=" + Uri.encode(purchase.getPurchaseToken())));
                }
            } catch (IOException e) {
                // A null result makes onPostExecute report ERROR_VERIFY_FAILED and keep every
                // purchase pending for a later try.
                return null;
            }
            return model;
        }

        @Override
        protected void onPostExecute(UserStatusModel model) {
            if (model == null) {
                notifyError(ERROR_VERIFY_FAILED);
                return;
            }
            // Removal happens only on success, on the main thread, after the background work is
            // done.
            purchases.removeAll(toVerify);
            for (Listener listener : listeners) {
                listener.onUserStatusUpdated(model);
            }
        }
    }
}
