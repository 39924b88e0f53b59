/*
 * Stand-in for Play Billing's product details: an in-app product's id and its one-time price.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails oferta;

    /**
     * Public in this stub; Play Billing builds details only from the store's answer.
     */
    public ProductDetails(String id, String texto, long micros, String moeda) {
        this.id = id;
        this.oferta = new OneTimePurchaseOfferDetails(texto, micros, moeda);
    }

    public String getProductId() { return id; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oferta; }

    public static final class OneTimePurchaseOfferDetails {
        private final String texto;
        private final long micros;
        private final String moeda;

        private OneTimePurchaseOfferDetails(String texto, long micros, String moeda) {
            this.texto = texto;
            this.micros = micros;
            this.moeda = moeda;
        }

        public String getFormattedPrice() { return texto; }

        public long getPriceAmountMicros() { return micros; }

        public String getPriceCurrencyCode() { return moeda; }
    }
}
