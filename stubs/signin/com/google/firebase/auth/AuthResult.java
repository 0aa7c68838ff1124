/* Stand-in for Firebase Authentication, which is not served here (see README). */
package com.google.firebase.auth;

/** What a finished sign-in gives; the app reads the user from FirebaseAuth instead. */
public final class AuthResult {
    AuthResult() {
    }
}
