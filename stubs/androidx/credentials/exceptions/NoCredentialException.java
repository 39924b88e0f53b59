/*
 * Stand-in for Credential Manager's error when no credential fits the request.
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String mensagem) { super(mensagem); }
}
