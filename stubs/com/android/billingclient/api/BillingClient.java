/*
 * Stand-in for the Play Billing client. The store's catalog is a map that stays empty until the
 * example or a test fills it, and the account's purchases are a list, empty at first. The
 * connection and the purchase sheet answer later, on the main thread. The store answers unpaid:
 * the purchase sheet ends in USER_CANCELED, or in ITEM_ALREADY_OWNED when the account already
 * owns the product. Only code among the tests may add a purchase to the account or make the sheet
 * pay.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        private BillingResponseCode() { }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        private ProductType() { }
    }

    /** Catalogo da loja: id do produto para os seus detalhes. */
    public static final Map<String, ProductDetails> catalogo = new HashMap<>();
    /** Compras da conta. */
    static final List<Purchase> compras = new ArrayList<>();
    /** Se a folha de compra cobra. */
    static boolean folhaPaga = false;

    private final PurchasesUpdatedListener ouvinte;
    private boolean pronto = false;

    private BillingClient(PurchasesUpdatedListener ouvinte) { this.ouvinte = ouvinte; }

    public static Builder newBuilder(Context contexto) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener ouvinte;

        public Builder setListener(PurchasesUpdatedListener ouvinte) {
            this.ouvinte = ouvinte;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        public BillingClient build() { return new BillingClient(ouvinte); }
    }

    public boolean isReady() { return pronto; }

    /** Conecta; a resposta chega depois, pela thread principal. */
    public void startConnection(final BillingClientStateListener estado) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                pronto = true;
                estado.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener resposta) {
        List<ProductDetails> achados = new ArrayList<>();
        for (QueryProductDetailsParams.Product produto : params.produtos) {
            ProductDetails detalhe = catalogo.get(produto.id);
            if (ProductType.INAPP.equals(produto.tipo) && detalhe != null) achados.add(detalhe);
        }
        resposta.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(achados));
    }

    /** Abre a folha; o desfecho chega depois a ouvinte, pela thread principal. */
    public BillingResult launchBillingFlow(Activity atividade, BillingFlowParams params) {
        final String produto = params.detalhes.get(0).detalhe.getProductId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                for (Purchase compra : compras) {
                    if (compra.getProducts().contains(produto)) {
                        ouvinte.onPurchasesUpdated(
                                new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
                if (!folhaPaga) {
                    ouvinte.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase compra = new Purchase(produto, Purchase.PurchaseState.PURCHASED);
                compras.add(compra);
                ouvinte.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(compra));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener resposta) {
        resposta.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(compras));
    }
}
