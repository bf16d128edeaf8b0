/*
 * Stand-in for the push SDK, a service this project cannot reach: a plain stand-in that lets
 * MainApplication start. It receives no pushes.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d("JPushInterface", "push stand-in started for " + context.getPackageName());
        }
    }
}
