// Stand-in for FirebaseUI Auth (AuthUI): its sign-in screen (KickoffActivity) always comes back cancelled;
// sign-out succeeds. Written under the names the app calls it by: a() is getInstance(); the inner c_2
// (made with authUI.new c_2()) is createSignInIntentBuilder(), whose b(providers) is setAvailableProviders,
// fields d and e_3 setIsSmartLockEnabled(credentials, hints) and a() build(); b_2 is IdpConfig and
// b_2.c_2 its EmailBuilder, whose Bundle a holds its settings and a() is build().
package g3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private static Context sApplicationContext;

    public static d_2 a() {
        return INSTANCE;
    }

    /** Set at start-up by AuthUiInitProvider, as FirebaseUI does. */
    public static void setApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /** Nobody is signed in, so signing out completes at once. */
    public Task<Void> signOut(Context context) {
        return Tasks.forResult(null);
    }

    /** A sign-in provider and its settings. */
    public static final class b_2 {
        private final String providerId;
        private final Bundle params;

        private b_2(String providerId, Bundle params) {
            this.providerId = providerId;
            this.params = params;
        }

        public static final class c_2 {
            public final Bundle a = new Bundle();

            public b_2 a() {
                return new b_2("password", a);
            }
        }
    }

    /** Builds the Intent that opens the sign-in screen. */
    public class a_2 {
        private final List<b_2> providers = new ArrayList<>();
        public boolean d = true;
        public boolean e_3 = true;

        public a_2 b(List<b_2> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public Intent a() {
            // The providers and the d and e_3 flags never reach the Intent, unlike FirebaseUI's
            // build(), which passes them to KickoffActivity as extras.
            return new Intent(sApplicationContext, KickoffActivity.class);
        }
    }

    public final class c_2 extends a_2 {
    }
}
