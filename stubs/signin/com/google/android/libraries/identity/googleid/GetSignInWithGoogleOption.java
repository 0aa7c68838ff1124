/* Stand-in for the Sign in with Google library, which has no Google account to reach here (see README). */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption() {
    }

    public static final class Builder {
        /** The server's client id; the stand-in signs in on the phone's account whatever it is. */
        public Builder(String serverClientId) {
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption();
        }
    }
}
