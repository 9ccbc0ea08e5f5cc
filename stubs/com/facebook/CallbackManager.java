// Stand-in for the Facebook SDK (sign-in service, not rebuilt here): hands the login screen's result
// (request code 64206) to the callback that LoginManager registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Builds the token from the plain String extras access_token, application_id and user_id,
     * whereas the Facebook SDK reads a parcelled login result from the Intent.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("error") != null
                || data.getStringExtra("access_token") == null) {
            loginCallback.onError(new FacebookException(data == null ? "no result" : String.valueOf(data.getStringExtra("error"))));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("application_id"), data.getStringExtra("user_id"))));
        }
        return true;
    }
}
