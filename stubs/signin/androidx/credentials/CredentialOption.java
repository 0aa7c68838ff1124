/* Stand-in for the Credential Manager library, which has no Google account to reach here (see README). */
package androidx.credentials;

/** What a GetCredentialRequest asks for. */
public abstract class CredentialOption {
}
