// Stand-in for the Play store's in-app billing service on the device (NOT the real Play store, and
// no part of the game): it holds no purchases and sells nothing. getPurchases answers RESPONSE_CODE 0
// with empty lists and no continuation token; every getBuyIntent and consumePurchase answers
// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE (3), so nothing is ever bought or consumed.
package standin.device;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public final class PlayBilling extends IInAppBillingService.Stub {
    public static final int BILLING_UNAVAILABLE = 3;

    /** Calls received, e.g. "getPurchases inapp", for tests that want to see them. */
    public final java.util.List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        calls.add("getBuyIntent " + sku);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        calls.add("getPurchases " + type);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        calls.add("consumePurchase");
        return BILLING_UNAVAILABLE;
    }
}
