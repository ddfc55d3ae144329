// Stand-in for Firestore's DocumentReference: every read and write of the licence server fails.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.refused();
    }

    public Task<Void> set(Object data) {
        return FirebaseFirestore.refused();
    }

    public Task<Void> set(Object data, SetOptions options) {
        return FirebaseFirestore.refused();
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return FirebaseFirestore.refused();
    }
}
