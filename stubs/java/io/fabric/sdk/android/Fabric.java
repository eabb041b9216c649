/* Stand-in for Fabric, the crash-report service's starter: it only logs which kits were given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", kits.length + " kit(s) for " + context.getPackageName());
    }
}
