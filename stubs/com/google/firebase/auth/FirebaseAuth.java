// Stand-in for Firebase Auth's FirebaseAuth: signs in with the id token of the Google account signed in on this
// device and keeps the user, across launches, in the app's "firebase_auth" preferences.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    // The credential holds only when its token is the one the signed-in Google account was given.
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount a = GoogleSignIn.getLastSignedInAccount(ActivityThread.currentApplication());
        if (a == null || credential.idToken == null || !credential.idToken.equals(a.getIdToken()))
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        prefs().edit().putString("uid", a.getId()).apply();
        return Tasks.forResult(new AuthResult(getCurrentUser()));
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        prefs().edit().remove("uid").apply();
    }
}
