// Stand-in for Google Sign-In's GoogleSignInAccount: the account the user picked.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Holds only these four values; unlike the library class, it offers no display name, server auth
 * code or granted scopes.
 */
public class GoogleSignInAccount {
    private final String id, email, idToken, photoUrl;

    GoogleSignInAccount(String id, String email, String idToken, String photoUrl) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
