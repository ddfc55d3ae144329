/*
 * Immutable holder of one event name, fixed at construction.
 */
package app.callbacks;

public final class NamedEvent {
    public final String name;

    public NamedEvent(String name) {
        this.name = name;
    }
}
