// Stand-in for Firestore's SetOptions: whether a set() merges into the document or replaces it.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE_ALL_FIELDS = new SetOptions(true);
    private final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE_ALL_FIELDS;
    }
}
