/*
 * Stand-in for Credential Manager's request: the options that the app asks for.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    final List<CredentialOption> opcoes = new ArrayList<>();

    public static final class Builder {
        private final GetCredentialRequest pedido = new GetCredentialRequest();

        public Builder addCredentialOption(CredentialOption opcao) {
            pedido.opcoes.add(opcao);
            return this;
        }

        public GetCredentialRequest build() { return pedido; }
    }
}
