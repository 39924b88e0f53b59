/*
 * Stand-in for Credential Manager's error of a sign-out request.
 */
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception { }
