// Stand-in for Fabric's io.fabric.sdk.android.Fabric (starts the Crashlytics kit). The
// Crashlytics stand-in needs no start, so this only notes that the app asked for it.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            Log.d(TAG, "Started with " + kits.length + " kit(s); reports go to the local log");
        }
        return sInstance;
    }
}
