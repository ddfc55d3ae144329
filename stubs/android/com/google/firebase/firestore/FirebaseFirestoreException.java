// Stand-in for Firestore's exception: why a request to the licence server failed.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Firestore's Code enum has many more statuses; this one lists only PERMISSION_DENIED.
     */
    public enum Code { PERMISSION_DENIED }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
