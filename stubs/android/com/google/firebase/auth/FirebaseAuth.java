// Stand-in for Firebase Authentication: sign-in is a service that can't be had here, so nobody is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null: nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
