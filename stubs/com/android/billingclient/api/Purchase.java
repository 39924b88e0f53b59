/*
 * Stand-in for Play Billing's purchase of one in-app product, with a token of its own.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        private PurchaseState() { }
    }

    private final String produto;
    private final int estado;
    private final String token = UUID.randomUUID().toString();

    Purchase(String produto, int estado) {
        this.produto = produto;
        this.estado = estado;
    }

    public String getPurchaseToken() { return token; }

    public String getOrderId() { return "GPA." + token.substring(0, 8); }

    public int getPurchaseState() { return estado; }

    public List<String> getProducts() { return Collections.singletonList(produto); }

    /**
     * Fixed at 1 here; Play Billing reports the quantity bought.
     */
    public int getQuantity() { return 1; }
}
