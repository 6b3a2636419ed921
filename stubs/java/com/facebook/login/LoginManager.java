// Stand-in for the Facebook SDK's LoginManager (sign-in is not rebuilt). Logging in starts the
// Facebook login screen for a result, as the SDK does; a RESULT_OK that the activity hands to its
// CallbackManager signs in one test identity with the permissions asked for, and any other result
// is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_TOKEN = "stand-in-facebook-token";
    public static final String TEST_EMAIL = "fb.tester@example.com";
    /** The SDK's login request code. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();
    private Set<String> asked = Collections.emptySet();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (callback == null)
                    return true;
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(TEST_TOKEN, TEST_USER_ID, asked, Collections.<String>emptySet());
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), REQUEST_CODE);
    }
}
