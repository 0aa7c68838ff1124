/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
