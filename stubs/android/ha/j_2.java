// Stand-in for Firestore's FieldValue, written under the names the app calls it by: a is
// serverTimestamp(), new a_2(list) arrayRemove(list...) and new b_2(list) arrayUnion(list...).
package ha;

import java.util.List;

public class j_2 {
    public static final j_2 a = new j_2();

    j_2() {
    }

    /** Removes the elements from an array field. */
    public static final class a_2 extends j_2 {
        private final List<Object> elements;

        public a_2(List<Object> elements) {
            this.elements = elements;
        }
    }

    /** Adds the elements to an array field. */
    public static final class b_2 extends j_2 {
        private final List<Object> elements;

        public b_2(List<Object> elements) {
            this.elements = elements;
        }
    }
}
