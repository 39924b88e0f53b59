/*
 * Stand-in for Play Billing's listener of a product details query.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult resultado, QueryProductDetailsResult consulta);
}
