// Stand-in for Google Sign-In's GoogleSignIn: the account comes from the user's account picker (which a run or a
// test plays) and is remembered, across launches, in the app's "google_sign_in" preferences.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    // The picker's intent, and the extras its answer holds (all Strings; the photo may also be a Uri).
    public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.api.signin.PICK_ACCOUNT";
    public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_ID_TOKEN = "idToken", EXTRA_PHOTO_URL = "photoUrl";

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString(EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, p.getString(EXTRA_EMAIL, null),
                p.getString(EXTRA_ID_TOKEN, null), p.getString(EXTRA_PHOTO_URL, null));
    }

    // The picker's answer; fails with an ApiException when it holds no account (the user backed out).
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        Object photo = data.getExtras().get(EXTRA_PHOTO_URL);
        Context app = ActivityThread.currentApplication();
        prefs(app).edit().putString(EXTRA_ID, data.getStringExtra(EXTRA_ID))
                .putString(EXTRA_EMAIL, data.getStringExtra(EXTRA_EMAIL))
                .putString(EXTRA_ID_TOKEN, data.getStringExtra(EXTRA_ID_TOKEN))
                .putString(EXTRA_PHOTO_URL, photo == null ? null : photo.toString()).apply();
        return Tasks.forResult(getLastSignedInAccount(app));
    }
}
