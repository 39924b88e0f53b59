/*
 * Stand-in for Play Billing's listener of the purchase sheet's outcome.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult resultado, List<Purchase> compras);
}
