/* Stand-in for Firebase Authentication, which is not served here (see README). */
package com.google.firebase.auth;

/** A Google ID token to sign in with. */
public final class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
