// Stand-in for Firebase Authentication's signed-in user (a type only: the stand-in signs nobody in).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();
}
