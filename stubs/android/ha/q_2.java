// Stand-in for Firestore's SetOptions, written under the names the app calls it by: c replaces the
// document (a plain set()), d is merge().
package ha;

public final class q_2 {
    public static final q_2 c = new q_2(false);
    public static final q_2 d = new q_2(true);
    private final boolean merge;

    private q_2(boolean merge) {
        this.merge = merge;
    }
}
