/*
 * Stand-in for Credential Manager's error when the person closes the sheet.
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String mensagem) { super(mensagem); }
}
