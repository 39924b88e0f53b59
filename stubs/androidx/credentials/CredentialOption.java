/*
 * Stand-in for Credential Manager's option: one kind of credential that a request asks for.
 */
package androidx.credentials;

public abstract class CredentialOption { }
