// Stand-in for FirebaseUI's sign-in response: the stand-in's sign-in screen never signs anyone in, so there is none.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private IdpResponse() {
    }

    /** Null when the sign-in screen was closed without signing in, which is always the case here. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return null;
    }
}
