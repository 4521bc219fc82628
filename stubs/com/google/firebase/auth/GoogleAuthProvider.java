/* Stand-in for Firebase Authentication's GoogleAuthProvider. */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The access token is not used: the user comes from the ID token alone. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
