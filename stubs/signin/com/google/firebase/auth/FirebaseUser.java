/* Stand-in for Firebase Authentication, which is not served here (see README). */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public final class FirebaseUser {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final String email;
    private final String displayName;
    private final String photo;
    private String idToken;
    private long expiresAtMillis;

    FirebaseUser(String email, String displayName, String photo) {
        this.email = email;
        this.displayName = displayName;
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photo.isEmpty() ? null : Uri.parse(photo);
    }

    /** The same token until it expires, an hour after it was made, unless forceRefresh asks for a new one. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || idToken == null || now >= expiresAtMillis) {
            expiresAtMillis = now + TOKEN_LIFETIME_MS;
            idToken = GoogleIdTokenCredential.makeToken(email, displayName, photo, expiresAtMillis);
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
