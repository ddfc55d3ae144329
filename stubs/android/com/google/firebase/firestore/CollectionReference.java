// Stand-in for Firestore's CollectionReference: names a collection of the licence server.
// Written under the names the app calls it by: a(id) is document(id).
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public a_2 a(String documentPath) {
        return new a_2(path + "/" + documentPath);
    }
}
