/*
 * Sets up crash reporting when the app starts and offers two POST calls that send and forget. At
 * start, crash reports are tagged with the driver id and name stored in preferences. updateLoc
 * gets one location fix and posts it with the driver id. registrarTipoPago posts a payment record
 * for a service. Both request objects are fields whose response callbacks are empty, so replies
 * and failures are dropped. The locator is built on the first updateLoc call and reused; it is
 * disconnected after any callback except a successful connect.
 */
package com.renrirex.transportateperu.taxista;

import android.app.Application;
import android.os.Bundle;

import com.renrirex.transportateperu.taxista.servicio.GeoLocator;
import com.renrirex.transportateperu.taxista.servicio.IGeoLocator;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;

import io.fabric.sdk.android.Fabric;

public class MyAplication extends Application {
    GeoLocator G;
    int EstadoServicio = 0;
    /**
     * Shared by every updateLoc call; its params are replaced before each send.
     */
    MyHttpRequest MHR = new MyHttpRequest("http://api.service.example:3000/setUpdateGeoConductor", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    @Override
    public void onCreate() {


        super.onCreate();
        Fabric.with(this, new Crashlytics());
        SPTaxista SPT = new SPTaxista(getApplicationContext());

        // Crash reports are tagged only when a driver id has been stored, for example by the login
        // screen.
        if (SPT.getIdConductor() != null) {
            Crashlytics.setString("idConductor", SPT.getIdConductor());
            Crashlytics.setString("Nombre", SPT.getNombres() + " " + SPT.getApellidos());
        }

    }

    String idConductorLoc;

    // Sends a single location update for the driver, then disconnects the locator
    public void updateLoc(final String idconductor) {
        // Kept in a field instead of captured because the listener below is built only once; a
        // captured parameter would keep the id from the first call forever.
        idConductorLoc = idconductor;
        // Later calls skip construction and only reconnect the existing locator.
        if (G == null) {
            G = new GeoLocator(getApplicationContext(), new IGeoLocator() {
                @Override
                public void onConectSucces() {

                }

                @Override
                public void onConectFailed() {
                    G.disconect();
                }

                @Override
                public void toogleOffGps() {
                    G.disconect();
                }

                @Override
                public void onNeedChangeConfig(Status status) {
                    G.disconect();
                }

                @Override
                public void onLocation(double latidud, double longitud) {
                    Bundle B = new Bundle();
                    B.putString("idConductor", idConductorLoc);
                    // Coordinates travel as strings made by double concatenation, e.g. -12.05
                    // becomes "-12.05".
                    B.putString("latitud", latidud + "");
                    B.putString("longitud", longitud + "");
                    MHR.setParams(B);
                    MHR.sendRequest();
                    // Disconnecting after the first fix means each updateLoc posts exactly one
                    // location.
                    G.disconect();
                }
            });
        }
        G.conect();
    }

    MyHttpRequest MHR_REG_TIPOPAGO = new MyHttpRequest("http://api.service.example/ws/ws_cond_registrarPago.php", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {

        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    /**
     * The driver id is read from preferences at call time, so it reflects whoever is logged in
     * when the payment is registered.
     */
    public void registrarTipoPago(String idServ, String tipoVale, String codVale, String comentario, String monto) {
        Bundle B = new Bundle();
        B.putString("idConductor", new SPTaxista(this).getIdConductor());
        B.putString("idServicio", idServ);
        B.putString("tipo", tipoVale);
        B.putString("codVale", codVale);
        B.putString("monto", monto);
        B.putString("comentario", comentario);
        MHR_REG_TIPOPAGO.setParams(B);
        MHR_REG_TIPOPAGO.sendRequest();
    }
}
