// Stand-in for Firestore's FieldValue: the sentinel values the app writes (server time, array union and removal).
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FieldValue {
    private final String methodName;
    private final List<Object> elements;

    private FieldValue(String methodName, List<Object> elements) {
        this.methodName = methodName;
        this.elements = elements;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue("FieldValue.serverTimestamp", Collections.emptyList());
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue("FieldValue.arrayUnion", Arrays.asList(elements));
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue("FieldValue.arrayRemove", Arrays.asList(elements));
    }
}
