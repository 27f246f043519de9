/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.b;

import android.util.Log;

/**
 * The library's logging helper.
 */
public class a_2 {
    public static void b(String tag, String message) {
        Log.w(tag, message);
    }
}
