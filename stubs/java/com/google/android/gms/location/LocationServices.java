/* Stand-in for Google Play services location (its client talks only to the Play services app,
 * which these machines and Robolectric lack): only the members the app calls, handed on to the
 * platform LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the Play services location calls to the platform LocationManager. Unlike the fused
 * provider, which mixes several sources, both the settings check and the fixes here use only the
 * GPS provider, and the fixes reach listeners on the main looper.
 */
public class LocationServices {
    public static final Object API = "LocationServices.API";

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** SUCCESS while the GPS provider is enabled, else RESOLUTION_REQUIRED. */
    public static final SettingsApi SettingsApi = new SettingsApi();

    public static class SettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager lm = manager(client);
            boolean present = lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
            boolean enabled = present && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            int code = enabled ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            return new PendingResult<>(new LocationSettingsResult(new Status(code), new LocationSettingsStates(present, enabled)));
        }
    }

    /** Relays the GPS provider's fixes to the gms listeners. */
    public static final FusedLocationApi FusedLocationApi = new FusedLocationApi();

    public static class FusedLocationApi {
        private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            relays.put(listener, relay);
            // Only the request's interval is passed on, with no minimum distance. The priority and
            // fastest interval are dropped here, while the real library honors them.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, relay, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener relay = relays.remove(listener);
            if (relay != null) {
                manager(client).removeUpdates(relay);
            }
        }

        public Location getLastLocation(GoogleApiClient client) {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }
}
