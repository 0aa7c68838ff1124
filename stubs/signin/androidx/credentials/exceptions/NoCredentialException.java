/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
