/* Stand-in for Google Play services location (its client talks only to the Play services app,
 * which these machines and Robolectric lack): only the members the app calls, handed on to the
 * platform LocationManager. */
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean present, usable;

    LocationSettingsStates(boolean present, boolean usable) {
        this.present = present;
        this.usable = usable;
    }

    public boolean isGpsPresent() {
        return present;
    }

    public boolean isGpsUsable() {
        return usable;
    }
}
