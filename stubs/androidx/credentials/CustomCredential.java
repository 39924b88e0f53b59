/*
 * Stand-in for Credential Manager's credential of a type that a provider defines.
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String tipo, Bundle dados) { super(tipo, dados); }
}
