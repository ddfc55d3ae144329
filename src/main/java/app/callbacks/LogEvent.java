/*
 * Immutable carrier for a single event name string.
 */
package app.callbacks;

public final class LogEvent {
    public final String name;

    public LogEvent(String name) {
        this.name = name;
    }
}
