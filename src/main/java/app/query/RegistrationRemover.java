/*
 * Removal handle that sets the registry's c flag, then passes the source's d a new f4.e built from
 * this source and subscriber.
 */
package app.query;

public final class RegistrationRemover implements ha.n_2 {
    public final Subscriber listener;
    public final Registry<ListenerHandle> registry;
    public final EventSource source;

    public RegistrationRemover(EventSource source, Subscriber listener, Registry<ListenerHandle> registry) {
        this.source = source;
        this.listener = listener;
        this.registry = registry;
    }

    @Override
    public final void remove() {
        this.registry.c = true;
        EventSource eventSource = this.source;
        Subscriber subscriber = this.listener;
        // The empty synchronized block waits until no other thread holds eventSource.d.a before
        // continuing.
        synchronized (eventSource.d.a) {
        }
        eventSource.d.c(new f4.e(eventSource, subscriber, 12));
    }
}
