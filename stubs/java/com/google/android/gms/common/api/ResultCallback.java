/* Stand-in for Google Play services location (its client talks only to the Play services app,
 * which these machines and Robolectric lack): only the members the app calls, handed on to the
 * platform LocationManager. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
