// Stand-in for Firebase Authentication: sign-in is a service that can't be had here, so nobody is ever signed in.
// Written under the names the app calls it by: the field f is getCurrentUser().
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The signed-in user, or null: nobody is signed in. */
    public final j9.n_2 f = null;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
