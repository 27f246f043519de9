/*
 * Opens the app's private "app" preferences once, at class load, and checks whether a key of the
 * form first-second, such as 3-7, has been stored.
 */
package app.permission;

import android.content.SharedPreferences;

import com.prinerex.mysterious.app.MySteriousApplication;

public class LocalPrefs {
    public static SharedPreferences prefs;

    public static boolean hasStored(int i, int i2) {
        return prefs.contains(i + "-" + i2);
    }

    static {
        prefs = MySteriousApplication.instance.getSharedPreferences("app", 0);
    }
}
