/*
 * Stand-in for Credential Manager's request to sign every account out of this app.
 */
package androidx.credentials;

public final class ClearCredentialStateRequest { }
