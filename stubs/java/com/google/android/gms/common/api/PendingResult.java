/* Stand-in for Google Play services location (its client talks only to the Play services app,
 * which these machines and Robolectric lack): only the members the app calls, handed on to the
 * platform LocationManager. */
package com.google.android.gms.common.api;

/** A result that is already known; the callback gets it at once. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
