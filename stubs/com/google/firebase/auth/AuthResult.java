/* Stand-in for Firebase Authentication's AuthResult: what a successful sign-in task holds. */
package com.google.firebase.auth;

/**
 * Has no getUser(), unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
