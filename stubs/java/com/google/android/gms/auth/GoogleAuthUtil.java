// Stand-in for Play services auth (not served as a jar): tokens come from the platform AccountManager; called by
// google-api-client-android.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Never throws UserRecoverableAuthException, unlike Play services; AccountManager instead
     * notifies the user, and the null token becomes GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        try {
            String token = AccountManager.get(context)
                    .blockingGetAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, true);
            if (token == null) throw new GoogleAuthException("No token for " + accountName);
            return token;
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
