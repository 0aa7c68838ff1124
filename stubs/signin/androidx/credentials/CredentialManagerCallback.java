/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
