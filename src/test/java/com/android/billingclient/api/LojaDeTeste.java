/*
 * Test-only hands on the billing stand-in: it gives the account a purchase, makes the purchase
 * sheet pay, or empties the store again. Only tests may do this; the stand-in itself answers
 * unpaid.
 */
package com.android.billingclient.api;

public final class LojaDeTeste {
    private LojaDeTeste() { }

    public static void darCompra(String produto) {
        BillingClient.compras.add(new Purchase(produto, Purchase.PurchaseState.PURCHASED));
    }

    public static void folhaPaga(boolean paga) { BillingClient.folhaPaga = paga; }

    public static void limpar() {
        BillingClient.catalogo.clear();
        BillingClient.compras.clear();
        BillingClient.folhaPaga = false;
    }
}
