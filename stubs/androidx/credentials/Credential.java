/*
 * Stand-in for Credential Manager's credential: a type name and the data that goes with it.
 */
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final String tipo;
    private final Bundle dados;

    protected Credential(String tipo, Bundle dados) {
        this.tipo = tipo;
        this.dados = dados;
    }

    public String getType() { return tipo; }

    public Bundle getData() { return dados; }
}
