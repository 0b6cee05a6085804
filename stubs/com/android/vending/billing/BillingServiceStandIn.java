/*
 * Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid:
 * getPurchases lists no purchase until recordPurchase, which only a test calls. getBuyIntent gives
 * a PendingIntent that names the product. Nothing in the app binds or pays it: a test registers it
 * as the binder for MainActivity's bind intent, as the store would answer it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private final Context context;
    private final ArrayList<String> purchases = new ArrayList<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** A test's own purchase of the product. */
    public void recordPurchase(String productId) {
        purchases.add("{\"productId\":\"" + productId + "\"}");
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE");
        buy.putExtra("productId", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // The arguments are ignored and only the data list is returned. The store's getPurchases
        // also fills the item and signature lists and pages through the continuation token.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        return answer;
    }
}
