/*
 * Stand-in for Credential Manager's answer: the credential that the person gave.
 */
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credencial;

    public GetCredentialResponse(Credential credencial) { this.credencial = credencial; }

    public Credential getCredential() { return credencial; }
}
