// Stand-in for Cloud Firestore, which here is the licence server: it refuses every request (all its tasks fail).
// Written under the names the app calls it by: b() is getInstance(), a(path) is collection(path).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore b() {
        return INSTANCE;
    }

    public CollectionReference a(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The answer to every read and write: refused, as Firestore refuses a client without access. */
    static <T> Task<T> refused() {
        return Tasks.forException(new FirebaseFirestoreException(
                "PERMISSION_DENIED: Missing or insufficient permissions.",
                FirebaseFirestoreException.Code.PERMISSION_DENIED));
    }
}
