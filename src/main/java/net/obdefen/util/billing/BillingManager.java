/*
 * Wraps one Play Billing client for a single activity. The constructor connects and reports
 * readiness. initiatePurchaseFlow looks up a product and opens the purchase screen, whose result
 * comes back through onPurchasesUpdated, and consumeAsync spends a purchase token. Each request
 * goes through executeServiceRequest, which connects first when no connection has succeeded yet.
 * Results reach the caller only through the listener given at construction. Once destroy has run,
 * later requests are dropped.
 */
package net.obdefen.util.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing の接続、商品の取得、購入フロー、購入結果、消費をまとめ、
 * 結果を BillingUpdatesListener に知らせます。
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Set to true once a connection reports OK and never set back in this class. Requests check it
     * to choose between running now and connecting first.
     */
    private boolean mIsServiceConnected;

    /**
     * 購入処理の結果を受け取るリスナー
     */
    public interface BillingUpdatesListener {
        /**
         * Called when the constructor's connection reports OK; not called if it fails.
         */
        void onBillingClientSetupFinished();
        /**
         * Gets the token and the raw response code, failures included, so the listener has to
         * check for OK itself.
         */
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // enablePendingPurchases allows purchases that are not yet paid to be delivered.
        // setListener(this) sends every purchase result to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        // 接続できたらリスナーに知らせます。
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    // 購入フローを開始します。
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(skuId)).setType(billingType).build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // On an error code, a null list or no match, the lookup only logs and
                        // returns; the listener hears nothing.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            Log.w(TAG, "商品を取得できません: " + skuId + " " + billingResult.getResponseCode());
                            return;
                        }
                        // Only one sku was asked for, so the first entry is the product to buy.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0)).build();
                        // The outcome arrives later through onPurchasesUpdated, not here.
                        mBillingClient.launchBillingFlow(mActivity, flowParams);
                    }
                });
            }
        });
    }

    // 購入済みのアイテムを消費します。
    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    // 購入結果を受け取ります。支払われた購入のみリスナーに渡します。
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The whole list is passed on as received, leaving each purchase's state for the listener
        // to check. A cancelled or failed purchase is only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            Log.i(TAG, "購入されませんでした: " + billingResult.getResponseCode());
        }
    }

    public void destroy() {
        // endConnection is called only when the client is ready. The client is dropped either way,
        // which makes executeServiceRequest ignore later requests.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other code nothing runs and no new attempt is made.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
        });
    }

    // 接続済みならすぐに、未接続なら接続してから実行します。
    private void executeServiceRequest(Runnable runnable) {
        // This check comes before the connection flag because the flag stays true after destroy,
        // and running the request then would use a null client.
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // The request becomes the success action of a new connection, so it runs only if that
            // connection reports OK.
            startServiceConnection(runnable);
        }
    }
}
