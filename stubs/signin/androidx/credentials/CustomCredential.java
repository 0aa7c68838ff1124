/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
