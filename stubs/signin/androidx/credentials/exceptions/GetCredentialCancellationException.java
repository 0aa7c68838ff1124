/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
