/*
 * Callbacks that GeoLocator makes to its owner: each new fix, a Status needing resolution, updates
 * started, failure, and GPS stopped.
 */
package com.renrirex.transportateperu.taxista.servicio;

import com.google.android.gms.common.api.Status;

public interface IGeoLocator {
    void onLocation(double Lat,double Lon);
    void onNeedChangeConfig(Status status);
    void onConectSucces();
    void onConectFailed();
    void toogleOffGps();
}
