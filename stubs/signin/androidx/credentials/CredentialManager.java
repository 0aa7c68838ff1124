/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/** Signs in with the first Google account that AccountManager holds on the phone. */
public final class CredentialManager {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Unlike the library, which takes a null cancellation signal, a null one fails here.
        if (cancellationSignal.isCanceled()) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("The sheet was closed.")));
            return;
        }
        AccountManager accounts = AccountManager.get(context);
        Account[] google = accounts.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (google.length == 0 || request.getCredentialOptions().isEmpty()) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this phone.")));
            return;
        }
        // The library shows the user a sheet to choose an account; this takes the first Google
        // account without any prompt.
        Account account = google[0];
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, GoogleIdTokenCredential.makeToken(account.name,
                accounts.getUserData(account, "name"), accounts.getUserData(account, "photo"),
                System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        Credential credential = new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Nothing is cleared; unlike the library, this always reports success and ignores the
        // request.
        executor.execute(() -> callback.onResult(null));
    }
}
