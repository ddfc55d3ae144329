// Stand-in for Firebase's Timestamp, written under the names the app calls it by: p is its
// seconds and q its nanoseconds since the epoch.
package d9;

public final class j_2 {
    public final long p;
    public final int q;

    /**
     * No range check here, unlike Timestamp, which throws IllegalArgumentException for nanoseconds
     * outside 0 to 999,999,999.
     */
    public j_2(long seconds, int nanoseconds) {
        this.p = seconds;
        this.q = nanoseconds;
    }
}
