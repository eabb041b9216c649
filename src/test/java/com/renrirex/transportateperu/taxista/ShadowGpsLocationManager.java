package com.renrirex.transportateperu.taxista;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's LocationManager: Robolectric refuses GpsStatus listeners above API 30, a device
 * running this targetSdk 22 app accepts them, and tells them when the GPS stops or starts.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    final Set<GpsStatus.Listener> gpsListeners = new LinkedHashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Override
    public void setProviderEnabled(String provider, boolean enabled) {
        super.setProviderEnabled(provider, enabled);
        if (LocationManager.GPS_PROVIDER.equals(provider))
            for (GpsStatus.Listener l : new ArrayList<>(gpsListeners))
                l.onGpsStatusChanged(enabled ? GpsStatus.GPS_EVENT_STARTED : GpsStatus.GPS_EVENT_STOPPED);
    }
}
