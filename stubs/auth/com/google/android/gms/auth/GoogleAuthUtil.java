/*
 * Stand-in for Google sign-in (Play services' GoogleAuthUtil), which can't run here: only the
 * calls GoogleAccountCredential makes. It hands back a token for the chosen account and fails as
 * sign-in does when no account is chosen.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IllegalArgumentException("Account name cannot be null or empty");
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("BadRequest: no scope");
        }
        return "stand-in-token:" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
