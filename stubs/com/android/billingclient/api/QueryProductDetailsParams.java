/*
 * Stand-in for Play Billing's product details query: the products, each an id and a type.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> produtos;

    private QueryProductDetailsParams(List<Product> produtos) { this.produtos = produtos; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> produtos;

        public Builder setProductList(List<Product> produtos) {
            this.produtos = produtos;
            return this;
        }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(produtos); }
    }

    public static final class Product {
        final String id;
        final String tipo;

        private Product(String id, String tipo) {
            this.id = id;
            this.tipo = tipo;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String id;
            private String tipo;

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Builder setProductType(String tipo) {
                this.tipo = tipo;
                return this;
            }

            /**
             * Unchecked here, while Play Billing refuses a product without an id or a type.
             */
            public Product build() { return new Product(id, tipo); }
        }
    }
}
