/*
 * Stand-in for Credential Manager's base error of a credential request.
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    protected GetCredentialException(String mensagem) { super(mensagem); }
}
