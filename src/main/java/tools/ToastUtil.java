/*
 * Shows a short toast through the application context, and does nothing when the context or the
 * message is null.
 */
package tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the mobile certificate module.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
