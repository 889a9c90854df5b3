package xiaoying.utils;

import android.util.Log;

/**
 * Stands in for the xiaoying LogUtils (outside code that no registry serves): android.util.Log.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
