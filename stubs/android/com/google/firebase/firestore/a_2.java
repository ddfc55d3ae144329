// Stand-in for Firestore's DocumentReference, written under the names the app calls it by:
// a() is collection("Devices"), b() get(), c(data, options) set(data, options) and
// d(value) update("DevicesConsumingLicences", value). Every read and write of the licence server fails.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class a_2 {
    private final String path;

    a_2(String path) {
        this.path = path;
    }

    public CollectionReference a() {
        return new CollectionReference(path + "/Devices");
    }

    public Task<ha.f_2> b() {
        return FirebaseFirestore.refused();
    }

    public Task<Void> c(Object data, ha.q_2 options) {
        return FirebaseFirestore.refused();
    }

    public Task<Void> d(Object devicesConsumingLicences) {
        return FirebaseFirestore.refused();
    }
}
