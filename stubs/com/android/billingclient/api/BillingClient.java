// Stand-in for the Google Play Billing client (the store can't be had here). No payment can be
// made, so every purchase flow ends unpaid (USER_CANCELED). Its one seam, paidForTest, is set by
// test code alone: a flow then ends paid, with a purchase token that the store records as sold.
// Consuming a token it sold succeeds once; any other token is refused (ITEM_NOT_OWNED).
// Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Play Billing client that never reaches the store: connecting always succeeds on the main looper,
 * and a purchase flow ends USER_CANCELED unless paidForTest is set, in which case it ends OK with
 * a fresh random token kept in soldTokens. consumeAsync takes a token out of soldTokens, so a
 * token is consumed at most once and any other token gives ITEM_NOT_OWNED. Tokens are kept in a
 * static set, so every client shares them.
 */
public class BillingClient {
    public static volatile boolean paidForTest;
    private static final Set<String> soldTokens = Collections.synchronizedSet(new HashSet<String>());
    private static volatile BillingClient lastClient;

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastClient = this;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every asked-for id gets a SkuDetails holding only that id, with no price or title, even for
     * ids the store does not sell.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku));
                }
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String sku = params.getSkuDetails().getSku();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!paidForTest) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                soldTokens.add(token);
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(new Purchase(sku, token, Purchase.PurchaseState.PURCHASED));
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Test seam: the store reports these purchases to the newest client, as it does for a purchase made elsewhere. */
    public static void deliverForTest(final List<Purchase> purchases) {
        final BillingClient client = lastClient;
        client.main.post(new Runnable() {
            @Override
            public void run() {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String token = params.getPurchaseToken();
                int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                        : soldTokens.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
                responseListener.onConsumeResponse(new BillingResult(code), token);
            }
        });
    }
}
