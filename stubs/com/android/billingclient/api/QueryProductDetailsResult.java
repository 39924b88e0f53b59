/*
 * Stand-in for Play Billing's product details answer: the products that the store found.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> detalhes;

    QueryProductDetailsResult(List<ProductDetails> detalhes) { this.detalhes = detalhes; }

    public List<ProductDetails> getProductDetailsList() { return detalhes; }
}
