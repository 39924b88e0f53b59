/*
 * Stand-in for Play Billing's purchase sheet parameters: the products to buy and the account id.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> detalhes;

    private BillingFlowParams(List<ProductDetailsParams> detalhes) { this.detalhes = detalhes; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> detalhes;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> detalhes) {
            this.detalhes = detalhes;
            return this;
        }

        /**
         * The account id is dropped in this stub, unlike Play Billing, which sends it with the
         * purchase.
         */
        public Builder setObfuscatedAccountId(String conta) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(detalhes); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails detalhe;

        private ProductDetailsParams(ProductDetails detalhe) { this.detalhe = detalhe; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails detalhe;

            public Builder setProductDetails(ProductDetails detalhe) {
                this.detalhe = detalhe;
                return this;
            }

            public ProductDetailsParams build() { return new ProductDetailsParams(detalhe); }
        }
    }
}
