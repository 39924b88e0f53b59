/*
 * Stand-in for Google ID's option that asks for an account already signed in for this app.
 * Like the library, it refuses an empty server client id.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public final class GetGoogleIdOption extends CredentialOption {
    private final String idCliente;

    private GetGoogleIdOption(String idCliente) { this.idCliente = idCliente; }

    public String getServerClientId() { return idCliente; }

    public static final class Builder {
        private String idCliente = "";

        public Builder setFilterByAuthorizedAccounts(boolean filtrar) { return this; }

        public Builder setAutoSelectEnabled(boolean automatico) { return this; }

        public Builder setServerClientId(String idCliente) {
            this.idCliente = idCliente;
            return this;
        }

        public GetGoogleIdOption build() {
            if (idCliente == null || idCliente.isEmpty()) {
                throw new IllegalArgumentException("serverClientId should not be empty");
            }
            return new GetGoogleIdOption(idCliente);
        }
    }
}
