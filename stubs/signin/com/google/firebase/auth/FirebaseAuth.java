/* Stand-in for Firebase Authentication, which is not served here (see README). */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

/** Holds the signed-in user for the whole process. */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Reads the Google ID token back and makes its account the current user. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] fields = GoogleIdTokenCredential.readToken(credential.idToken);
        if (fields == null) return Tasks.forException(new IllegalArgumentException("The ID token can't be read."));
        currentUser = new FirebaseUser(fields[0], fields[1], fields[2]);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
