/* Stand-in for the Sign in with Google library, which has no Google account to reach here (see README). */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID_TOKEN = "id_token";

    private final String idToken;

    private GoogleIdTokenCredential(Bundle data, String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        this.idToken = idToken;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (readToken(idToken) == null) throw new IllegalArgumentException("No readable ID token in the data.");
        return new GoogleIdTokenCredential(data, idToken);
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * The stand-in's ID token, also made by the Firebase stand-in and read by stubs/server: URL-safe
     * Base64 without padding of the UTF-8 text "email TAB name TAB photo TAB expiry in epoch millis".
     */
    public static String makeToken(String email, String name, String photo, long expiresAtMillis) {
        String text = email + "\t" + (name == null ? "" : name) + "\t" + (photo == null ? "" : photo) + "\t" + expiresAtMillis;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The four fields of a token that makeToken made, or null when it can't be read. */
    public static String[] readToken(String token) {
        try {
            String[] fields = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\t", -1);
            if (fields.length != 4 || fields[0].isEmpty()) return null;
            Long.parseLong(fields[3]);
            return fields;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
