/*
 * Stand-in for Credential Manager's callback: one result or one error per request.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R resultado);
    void onError(E erro);
}
