/*
 * Tracks the device position through Google Play services and reports it to one IGeoLocator
 * listener. conect() registers a GPS status listener and connects the GoogleApiClient. Once
 * connected, the location settings are checked, and only a SUCCESS result starts fused updates;
 * each fix is stored in LastLatitud and LastLongitud before being passed on. A settings result
 * needing a change hands its Status to the listener, while unavailable settings or a failed
 * connection report onConectFailed. disconect() removes the GPS listener, drops updates when
 * connected, and disconnects the client.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.app.NotificationManager;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GeoLocator  {

    /**
     * Set each time a settings check returns. It is the same Status handed to onNeedChangeConfig.
     */
    public Status status;
    /**
     * Both coordinates start at 0.0 and change only when a non-null fix arrives in LL.
     */
    public double LastLatitud;
    public double LastLongitud;
    final int CODE_FORE_GEOSERVICIO = 2000;
    LocationManager mLocMan;
    private Context Servicio;
    private LocationRequest LOCREQ;
    private GoogleApiClient GAC;
    LocationSettingsRequest LOCSETREQ;
    NotificationManager mNotifyMgr;
    private IGeoLocator IGEO;
//FUNCIONALIDAD DE RESPUESTA DE LA CONEXION A GOOGLE api
    GoogleApiClient.ConnectionCallbacks GAPCC = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnected(Bundle bundle) {
            checkLocationSettings();
        }
    };

    /**
     * The same instance is passed to requestLocationUpdates and to removeLocationUpdates, so
     * removal targets the registered listener.
     */
    LocationListener LL = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location!=null){
                LogMe(GeoLocator.this, "onLocationChanged Location OK", _SocketIo.LOGINFO);
                LastLatitud = location.getLatitude();
                LastLongitud = location.getLongitude();
                // Every listener call in this class is skipped when IGEO is null, so a null
                // listener still lets the coordinate fields update.
                if (IGEO != null) {
                    IGEO.onLocation(LastLatitud,LastLongitud);
                }
            }
            else{
                LogMe(GeoLocator.this, "onLocationChanged Location Null", _SocketIo.LOGERROR);

            }
        }
    };

    /**
     * GPS presence and usability are only logged; the branch taken depends solely on the status
     * code. A code other than the three handled leaves the locator idle, with no listener call.
     */
    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>(){
        @Override
        public void onResult(LocationSettingsResult Loc) {
            status = Loc.getStatus();
            LocationSettingsStates state = Loc.getLocationSettingsStates();
            if(state.isGpsPresent()){
                LogMe(GeoLocator.this, "GPS Present", _SocketIo.LOGINFO);
            }
            else{
                LogMe(GeoLocator.this, "GPS NO Present", _SocketIo.LOGERROR);
            }
            if(state.isGpsUsable()){
                LogMe(GeoLocator.this, "GPS Usable", _SocketIo.LOGINFO);
            }
            else{
                LogMe(GeoLocator.this, "GPS NO Usable", _SocketIo.LOGERROR);
            }
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    LogMe(GeoLocator.this, "Check Settins Success", _SocketIo.LOGINFO);
                    startRequestGPS();
                    break;
                // Nothing retries here. The check runs again only when conect() is called once
                // more.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    LogMe(GeoLocator.this, "Check Settins Need Change", _SocketIo.LOGINFO);
                    if (IGEO != null) {
                        IGEO.onNeedChangeConfig(status);
                    }
                break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    LogMe(GeoLocator.this, "Check Settins No Available", _SocketIo.LOGERROR);
                    if (IGEO != null) {
                        IGEO.onConectFailed();
                    }
                    break;
            }
        }
    };

    /**
     * Builds every piece once: a high-accuracy request every 10000 ms that accepts fixes as often
     * as every 6000 ms, the client with both connection callbacks, and a settings request made
     * from that same request.
     */
    public GeoLocator(Context servicio, IGeoLocator Igeo){
        Servicio = servicio;
        IGEO = Igeo;
        mLocMan = (LocationManager) Servicio.getSystemService(Context.LOCATION_SERVICE);
        LOCREQ = LocationRequest.create()
            .setInterval(10000)
            .setFastestInterval(6000)
            .setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);

        GAC = new GoogleApiClient.Builder(Servicio)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(GAPCC)
                .addOnConnectionFailedListener(GAPOCFL)
                .build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(LOCREQ);
        builder.setAlwaysShow(true);
        LOCSETREQ = builder.build();
    }

    /**
     * Only GPS_EVENT_STOPPED reaches the listener, as toogleOffGps; the other events are just
     * logged. FIRST_FIX logs the STARTED text at verbose level.
     */
    GpsStatus.Listener GPSSL = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged( int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        LogMe(GeoLocator.this, "GPS_STARTED", _SocketIo.LOGINFO);
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        LogMe(GeoLocator.this, "GPS_STOPED", _SocketIo.LOGERROR);

                        if (IGEO != null) {
                            IGEO.toogleOffGps();
                        }
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        LogMe(GeoLocator.this, "GPS_STARTED", _SocketIo.LOGVERBOSE);
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        LogMe(GeoLocator.this, "GPS_EVENT_SATELITES_STATUS", _SocketIo.LOGVERBOSE);
                        break;
                }
            }
        };

    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogMe(GeoLocator.this, "GoogleApiClient.OnConnectionFailedListener", _SocketIo.LOGERROR);
            if (IGEO != null) {
                IGEO.onConectFailed();
            }
        }
    };

    /**
     * When the client is already connected, the settings are rechecked at once. Otherwise
     * connect() returns immediately and onConnected runs the check later. The GPS status listener
     * is added on every call.
     */
    public void conect(){
        mLocMan.addGpsStatusListener(GPSSL);
        if(GAC.isConnected()){
            checkLocationSettings();
        }
        else {
            GAC.connect();
        }
    }

    /**
     * Updates are removed only when the client is connected; both branches then disconnect the
     * client.
     */
    public void disconect(){
        mLocMan.removeGpsStatusListener(GPSSL);
        if(GAC.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(GAC,LL);
            GAC.disconnect();
        } else {
            // still connecting: cancelled, so no updates start later
            GAC.disconnect();
        }
    }

    /**
     * The check is asynchronous. Its result arrives in mResultCallBack, which either starts
     * updates or notifies the listener.
     */
    private void checkLocationSettings(){
        LogMe(this, "checkLocationSettings", _SocketIo.LOGVERBOSE);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                GAC, LOCSETREQ);
            result.setResultCallback(mResultCallBack);
    }

    /**
     * onConectSucces is reported right after updates are requested, before any fix has arrived.
     */
    private void startRequestGPS(){
        LogMe(this, "startRequestGPS", _SocketIo.LOGINFO);
        LocationServices.FusedLocationApi.requestLocationUpdates(GAC,LOCREQ, LL);
        if (IGEO != null) {
            IGEO.onConectSucces();
        }
            LocationServices.FusedLocationApi.getLastLocation(GAC);
    }



    /**
     * Levels are _SocketIo's: LOGINFO, LOGERROR and LOGVERBOSE. Any other level logs nothing. Each
     * message is prefixed with the hash code of c, or nothing when c is null, and a null m prints
     * as NULL.
     */
    public static void LogMe(Object c, String m, int i) {
        // For an object whose hash code is 42 and the message GPS Usable, the logged line is
        // 42>>>>>GPS Usable under the tag GeoLocator.
        String hc = "";
        if(c!=null){
            hc = ""+c.hashCode();
        }
        switch (i){
            case _SocketIo.LOGINFO:
                if(m == null)
                    Log.i(GeoLocator.class.getSimpleName(), hc+">>>>>NULL");
                else
                    Log.i(GeoLocator.class.getSimpleName(), hc+">>>>>"+m);
                break;
            case _SocketIo.LOGERROR:
                if(m == null)
                    Log.e(GeoLocator.class.getSimpleName(), hc+">>>>>NULL");
                else
                    Log.e(GeoLocator.class.getSimpleName(), hc+">>>>>"+m);
                break;
            case _SocketIo.LOGVERBOSE:
                if(m == null)
                    Log.v(GeoLocator.class.getSimpleName(), hc+">>>>>NULL");
                else
                    Log.v(GeoLocator.class.getSimpleName(), hc+">>>>>"+m);
                break;
        }
    }

}
