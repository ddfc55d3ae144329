// Stand-in for FirebaseUI Auth: its sign-in screen (KickoffActivity) always comes back cancelled; sign-out succeeds.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();
    private static Context sApplicationContext;

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** Set at start-up by AuthUiInitProvider, as FirebaseUI does. */
    public static void setApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Nobody is signed in, so signing out completes at once. */
    public Task<Void> signOut(Context context) {
        return Tasks.forResult(null);
    }

    /** A sign-in provider and its settings. */
    public static final class IdpConfig {
        private final String providerId;
        private final Bundle params;

        private IdpConfig(String providerId, Bundle params) {
            this.providerId = providerId;
            this.params = params;
        }

        public static final class EmailBuilder {
            private final Bundle params = new Bundle();

            public EmailBuilder setAllowNewAccounts(boolean allow) {
                params.putBoolean("extra_allow_new_emails", allow);
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("password", params);
            }
        }
    }

    /** Builds the Intent that opens the sign-in screen. */
    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private boolean enableCredentials = true;
        private boolean enableHints = true;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            this.enableCredentials = enableCredentials;
            this.enableHints = enableHints;
            return this;
        }

        public Intent build() {
            return new Intent(getApplicationContext(), KickoffActivity.class);
        }
    }
}
