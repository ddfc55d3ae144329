/*
 * Base session class in two parts. Its inner listener forwards every callback unchanged to the
 * session's c. Its factories build one handler and return null for the other two, and subclasses
 * can override all three.
 */
package app.query;

import e7.ua_2;

import la.a1_2;

public class ServiceBase extends Session {

    /**
     * Each method passes its arguments straight to ServiceBase.this.c and returns c's result,
     * adding no logic.
     */
    public final class ForwardingListener implements pa.t_2.c_2 {
        @Override
        public final void a(v9.c_2 ex) {
            ServiceBase.this.c.a(ex);
        }

        @Override
        public final void f(int tag, qb.a1_2 documentToDelete) {
            ServiceBase.this.c.f(tag, documentToDelete);
        }

        @Override
        public final void e(int targetId, qb.a1_2 cause) {
            ServiceBase.this.c.e(targetId, cause);
        }

        @Override
        public final z9.e<ma.j_2> c(int tag) {
            return ServiceBase.this.c.c(tag);
        }

        @Override
        public final void d(ConnectionState connectionState) {
            ServiceBase.this.c.d(connectionState);
        }

        @Override
        public final void b(ua_2 watchChange) {
            ServiceBase.this.c.b(watchChange);
        }
    }

    /**
     * The role is ignored. The handler's w is set to a d0_2 that wraps the handler, so the two
     * objects reference each other.
     */
    public android.support.v4.media.c_2 createSessionHandler(Session.Role role) {
        la.s_2 handler = new la.s_2();
        handler.w = new androidx.fragment.app.d0_2(handler);
        return handler;
    }

    /**
     * Returns null for every role unless a subclass overrides it, so callers must handle null.
     */
    public a1_2 createPlaybackListener(Session.Role role) {
        return null;
    }

    public la.e createMetadataProvider(Session.Role role) {
        return null;
    }
}
