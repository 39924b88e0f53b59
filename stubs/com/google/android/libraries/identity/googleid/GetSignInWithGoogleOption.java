/*
 * Stand-in for Google ID's option that shows the account chooser. Like the library, it refuses an
 * empty server client id.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    private final String idCliente;

    private GetSignInWithGoogleOption(String idCliente) { this.idCliente = idCliente; }

    public String getServerClientId() { return idCliente; }

    public static final class Builder {
        private final String idCliente;

        public Builder(String idCliente) { this.idCliente = idCliente; }

        public GetSignInWithGoogleOption build() {
            if (idCliente == null || idCliente.isEmpty()) {
                throw new IllegalArgumentException("serverClientId should not be empty");
            }
            return new GetSignInWithGoogleOption(idCliente);
        }
    }
}
