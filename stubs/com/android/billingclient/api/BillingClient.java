// Stand-in for the Play Billing library's client: a store's billing service is not rebuilt here, so nothing is bought unless a test says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the Play Billing library, this stub contacts no store and shows no purchase screen. It
 * keeps owned purchases and test switches in static state that all clients share.
 * launchBillingFlow ignores its activity. It reports a purchase with a random token only after
 * approveNextPurchaseForTest, and reports USER_CANCELED otherwise. A lost connection is reported
 * only by disconnectForTest. Setup and purchase results are posted to the main looper.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int SERVICE_DISCONNECTED = -1;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static final Object LOCK = new Object();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final List<BillingClient> liveClients = new ArrayList<>();
    private static boolean nextPurchaseApproved;
    private static boolean unavailable;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesListener purchasesListener;
    private StateListener stateListener;
    private boolean ready;

    /**
     * The context is not used.
     */
    public BillingClient(Context context, PurchasesListener listener) {
        this.purchasesListener = listener;
    }

    public void startConnection(StateListener listener) {
        final int result;
        synchronized (LOCK) {
            stateListener = listener;
            if (!liveClients.contains(this)) {
                liveClients.add(this);
            }
            if (unavailable) {
                ready = false;
                result = BILLING_UNAVAILABLE;
            } else {
                ready = true;
                result = OK;
            }
        }
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        synchronized (LOCK) {
            ready = false;
            stateListener = null;
            liveClients.remove(this);
        }
    }

    public boolean isReady() {
        synchronized (LOCK) {
            return ready;
        }
    }

    public List<Purchase> queryPurchases() {
        synchronized (LOCK) {
            return new ArrayList<>(ownedPurchases);
        }
    }

    public int launchBillingFlow(Activity activity, String sku) {
        final Purchase bought;
        synchronized (LOCK) {
            if (!ready) {
                return SERVICE_DISCONNECTED;
            }
            if (nextPurchaseApproved) {
                nextPurchaseApproved = false;
                bought = new Purchase(sku, UUID.randomUUID().toString());
                ownedPurchases.add(bought);
            } else {
                bought = null;
            }
        }
        mainHandler.post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            if (bought != null) {
                purchases.add(bought);
                purchasesListener.onPurchasesUpdated(OK, purchases);
            } else {
                purchasesListener.onPurchasesUpdated(USER_CANCELED, purchases);
            }
        });
        return OK;
    }

    /** Only a test calls this: the device now owns the given purchase. */
    public static void grantPurchaseForTest(Purchase purchase) {
        synchronized (LOCK) {
            ownedPurchases.add(purchase);
        }
    }

    /** Only a test calls this: the next billing flow ends bought. */
    public static void approveNextPurchaseForTest() {
        synchronized (LOCK) {
            nextPurchaseApproved = true;
        }
    }

    /** Only a test calls this: later connections fail with BILLING_UNAVAILABLE. */
    public static void setUnavailableForTest(boolean value) {
        synchronized (LOCK) {
            unavailable = value;
        }
    }

    /** Only a test calls this: every ready client loses its connection. */
    public static void disconnectForTest() {
        List<StateListener> toNotify = new ArrayList<>();
        synchronized (LOCK) {
            for (BillingClient client : liveClients) {
                if (client.ready) {
                    client.ready = false;
                    if (client.stateListener != null) {
                        toNotify.add(client.stateListener);
                    }
                }
            }
        }
        for (StateListener listener : toNotify) {
            listener.onBillingServiceDisconnected();
        }
    }

    /** Only a test calls this: clears owned purchases, the approval and the unavailability. */
    public static void resetForTest() {
        synchronized (LOCK) {
            ownedPurchases.clear();
            nextPurchaseApproved = false;
            unavailable = false;
        }
    }
}
