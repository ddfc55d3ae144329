package pb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by Maven Central), under the names the app calls it
 * by: b is its error toast, c its info toast and d its success toast. Each becomes a plain Toast
 * with the same text and duration.
 */
public final class a_2 {
    private a_2() {
    }

    public static Toast b(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast c(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast d(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
