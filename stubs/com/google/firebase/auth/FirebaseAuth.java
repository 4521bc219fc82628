/*
 * Stand-in for Firebase Authentication, a sign-in service: it signs in the user that a Google ID
 * token names (read from the token's claims, without checking its signature) and keeps that user
 * signed in for the process.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp, unlike Firebase, whose getInstance throws when the default app is not
     * initialised.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns an already completed task, whereas Firebase's completes later, after a server round
     * trip.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
            String picture = claims.optString("picture", null);
            currentUser = new FirebaseUser(claims.getString("sub"), claims.optString("email", null),
                    claims.optString("name", null), picture == null ? null : Uri.parse(picture));
        } catch (Exception e) {
            // Fails with the parse exception itself, not a FirebaseAuthException.
            return Tasks.forException(e);
        }
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
