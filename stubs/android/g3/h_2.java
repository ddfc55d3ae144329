// Stand-in for FirebaseUI's sign-in response (IdpResponse), written under the names the app calls it by:
// b(intent) is fromResultIntent(intent). The stand-in's sign-in screen never signs anyone in, so there is none.
package g3;

import android.content.Intent;

public class h_2 {
    private h_2() {
    }

    /** Null when the sign-in screen was closed without signing in, which is always the case here. */
    public static h_2 b(Intent resultIntent) {
        return null;
    }
}
