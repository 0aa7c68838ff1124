/*
 * Signs the user in with a Google account through Credential Manager, hands the resulting Google
 * ID token to Firebase Auth, and sends JSON requests to a backend whose base URL is fixed at
 * construction. The profile getters and idToken read the current Firebase user on every call, so
 * they follow signIn and signOut without any local state. call attaches the user's Firebase ID
 * token as a Bearer header and retries once with a refreshed token when the server answers 401
 * "token_expired"; publicGet sends no token. idToken and request block on network work, so callers
 * run them off the main thread.
 */
package br.com.mineto.webviewpoc;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class FutAccount {
    /**
     * Results of signIn, delivered on the activity's main executor; exactly one method is invoked
     * per attempt, with a Portuguese message ready to show the user on error.
     */
    interface SignInCallback {
        void onSignedIn();
        void onCancelled();
        void onError(String message);
    }

    /**
     * Status code plus parsed JSON body; request passes an empty object when the body is missing
     * or not a JSON object, so json is not null for results it builds.
     */
    static final class ApiResult {
        final int status;
        final JSONObject json;

        ApiResult(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }

        /**
         * Any 2xx counts as success, e.g. 204 is ok while 304 and 401 are not.
         */
        boolean ok() {
            return status >= 200 && status < 300;
        }

        /**
         * Reads the body's "error" field, "" when absent; for {"error":"token_expired"} this
         * yields "token_expired", which call uses to decide on a retry.
         */
        String error() {
            return json.optString("error", "");
        }
    }

    private final String apiBaseUrl;

    FutAccount(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    boolean isSignedIn() {
        return user() != null;
    }

    String email() {
        FirebaseUser user = user();
        // Empty string rather than null when signed out or the account has no email, so callers
        // can use the value directly.
        return user == null || user.getEmail() == null ? "" : user.getEmail();
    }

    String name() {
        FirebaseUser user = user();
        return user == null || user.getDisplayName() == null ? "" : user.getDisplayName();
    }

    String photoUrl() {
        FirebaseUser user = user();
        // Non-https URLs also yield "", and an https URL without "=s96-c" is returned unchanged.
        if (user == null || user.getPhotoUrl() == null) return "";
        String value = user.getPhotoUrl().toString();
        // Ask for a larger avatar than the default 96px one.
        return value.startsWith("https://") ? value.replace("=s96-c", "=s256-c") : "";
    }

    /**
     * Builds a Sign in with Google request for the project's web client ID, shows the account
     * picker, then exchanges the returned Google ID token for a Firebase session before reporting
     * success.
     */
    void signIn(Activity activity, SignInCallback callback) {
        String clientId = activity.getString(R.string.default_web_client_id);
        GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(clientId).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build();
        CredentialManager manager = CredentialManager.create(activity);
        manager.getCredentialAsync(activity, request, new CancellationSignal(), ContextCompat.getMainExecutor(activity),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        Credential credential = response.getCredential();
                        // Only a custom credential of the Google ID token type carries the token;
                        // any other credential kind is rejected.
                        if (!(credential instanceof CustomCredential)
                                || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                            callback.onError("O Google não devolveu uma conta válida.");
                            return;
                        }
                        String idToken;
                        try {
                            idToken = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData()).getIdToken();
                        } catch (Exception e) {
                            callback.onError("Não foi possível ler a conta Google.");
                            return;
                        }
                        // The Google ID token alone forms the Firebase credential, with no access
                        // token; the listener is scoped to the activity, so Play services drops it
                        // if the activity stops first.
                        FirebaseAuth.getInstance()
                                .signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                                .addOnCompleteListener(activity, task -> {
                                    if (task.isSuccessful()) callback.onSignedIn();
                                    else callback.onError("Não foi possível entrar. Verifique a internet e tente de novo.");
                                });
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // Cancellation is reported separately so the UI can stay quiet, while an
                        // empty account list gets its own message.
                        if (e instanceof GetCredentialCancellationException) callback.onCancelled();
                        else if (e instanceof NoCredentialException) {
                            callback.onError("Nenhuma conta Google encontrada neste celular.");
                        } else {
                            callback.onError("Não foi possível abrir o login do Google.");
                        }
                    }
                });
    }

    void signOut(Context context) {
        // Firebase sign-out happens synchronously first, so isSignedIn is false right away;
        // clearing Credential Manager state runs afterwards and its outcome is ignored.
        FirebaseAuth.getInstance().signOut();
        CredentialManager.create(context).clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                new CancellationSignal(),
                ContextCompat.getMainExecutor(context),
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                    }
                }
        );
    }

    /**
     * Waits up to 15 seconds for the token; forceRefresh true fetches a new one from the network
     * instead of a cached one. No user, timeout, failure, or calling from the main thread (where
     * Tasks.await throws) all yield "".
     */
    String idToken(boolean forceRefresh) {
        FirebaseUser user = user();
        if (user == null) return "";
        try {
            GetTokenResult result = Tasks.await(user.getIdToken(forceRefresh), 15, TimeUnit.SECONDS);
            return result.getToken() == null ? "" : result.getToken();
        } catch (Exception e) {
            return "";
        }
    }

    ApiResult publicGet(String path) throws Exception {
        return request("GET", path, null, "");
    }

    /**
     * Sends with the current token first; only when that reply is 401 with error "token_expired"
     * and the user is still signed in is a second request sent with a forced refresh.
     */
    ApiResult call(String method, String path, JSONObject body) throws Exception {
        String token = idToken(false);
        ApiResult result = request(method, path, body, token);
        // Retry once with a refreshed token when the server reports the current one expired.
        if (result.status == 401 && "token_expired".equals(result.error()) && isSignedIn()) {
            return request(method, path, body, idToken(true));
        }
        return result;
    }

    /**
     * Performs one blocking HTTP exchange with a 4 s connect and 8 s read timeout and returns the
     * status with any JSON object body; network errors propagate as exceptions.
     */
    private ApiResult request(String method, String path, JSONObject body, String idToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBaseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // An empty token sends the request without an Authorization header, which is how
            // publicGet stays anonymous.
            if (!idToken.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + idToken);
            // A null body sends nothing, as for GET; otherwise the JSON is written as UTF-8 before
            // the response is read.
            if (body != null) {
                byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body lives on the error stream, which can be null,
            // hence the null check below.
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = new JSONObject();
            if (stream != null) {
                try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) > 0) output.write(buffer, 0, read);
                    String text = output.toString("UTF-8").trim();
                    // Non-JSON bodies leave the result empty.
                    if (text.startsWith("{")) json = new JSONObject(text);
                } finally {
                    stream.close();
                }
            }
            return new ApiResult(status, json);
        } finally {
            // Runs even when reading throws, releasing the connection on every path.
            connection.disconnect();
        }
    }
}
