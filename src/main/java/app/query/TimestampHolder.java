/*
 * Mutable box for one long timestamp that can be changed after construction.
 */
package app.query;

public final class TimestampHolder {
    public long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
