/*
 * Immutable event carrying a name, posted on the EventBus by the playback listener.
 */
package app.callbacks;

public final class PlaybackEvent {
    public final String name;

    public PlaybackEvent(String name) {
        this.name = name;
    }
}
