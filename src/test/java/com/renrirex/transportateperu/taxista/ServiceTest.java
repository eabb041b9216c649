/*
 * Checks the driver's background service through the screen and its notifications: positions sent
 * while online, the emergency alert, the GPS being off, and acting on requests while the app is in
 * the background. The helper gpsOff leaves a test at the location settings request that going
 * online raises when GPS is off. The helpers background, foreground and tap let a test act only
 * through the service's foreground notification. Backend effects are read through App.eventos,
 * whose text holds one JSON line per event.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.renrirex.transportateperu.taxista.body._RootServicio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    App a = new App();

    @After
    public void close() {
        a.close();
    }

    @Test
    public void gpsFixWhileOnlineReachesTheBackend() {
        a.online();
        a.fix(-12.1, -77.03);
        // Latitude and longitude reach the backend as strings with the position's own digits.
        a.until("position", () -> App.eventos("setUpdateGeoConductor").contains("\"latitud\":\"-12.1\",\"longitud\":\"-77.03\""));
        assertEquals("-12.1", App.conductor("1").get("latitud").getAsString());
    }

    @Test
    public void emergencyAlertSendsTheLastPositionAndCancelSendsNothing() {
        a.online();
        a.fix(-12.2, -77.05);
        // A position must have been sent first, so that the alert has a last position to carry.
        a.until("position", () -> !App.eventos("setUpdateGeoConductor").isEmpty());
        a.ac.get().findViewById(R.id.llEmergencia).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button sends nothing: after 300 ms there is still no alertaTaxi event.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.idleFor(300);
        assertEquals("", App.eventos("alertaTaxi"));
        a.ac.get().findViewById(R.id.llEmergencia).performClick();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button confirms, and the log must hold exactly one line with driver 1 and
        // the last position sent.
        a.until("alert", () -> App.eventos("alertaTaxi").equals("{\"idConductor\":\"1\",\"latitud\":\"-12.2\",\"longitud\":\"-77.05\"}\n"));
    }

    ShadowActivity.IntentForResult gpsOff() {
        a.gps(false);
        a.online();
        // With GPS off, going online opens the location settings and waits for a result.
        a.until("settings", () -> shadowOf(a.ac.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(a.ac.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        return r;
    }

    @Test
    public void gpsTurnedOnInTheSettingsMakesTheServiceCheckAgain() {
        ShadowActivity.IntentForResult r = gpsOff();
        a.gps(true);
        // The result is delivered between pause and resume, as when the user comes back from the
        // settings screen.
        a.ac.pause();
        shadowOf(a.ac.get()).receiveResult(r.intent, Activity.RESULT_OK, null);
        a.ac.resume();
        a.pump();
        assertEquals("GPS ACTIVADO SIN PROBLEMAS", ShadowToast.getTextOfLatestToast());
        // the GPS gives fixes again and again; the service listens again once its check has run
        a.until("position", () -> {
            a.fix(-12.3, -77.0);
            return App.eventos("setUpdateGeoConductor").contains("-12.3");
        });
    }

    @Test
    public void gpsLeftOffAsksForItAgain() {
        ShadowActivity.IntentForResult r = gpsOff();
        a.ac.pause();
        // Cancelling the settings leaves GPS off. The user is told to tap the notification, and a
        // position sent afterwards is not posted within 300 ms.
        shadowOf(a.ac.get()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        a.ac.resume();
        a.pump();
        assertTrue(ShadowToast.showedToast("Es necesario activar el GPS. Toque la notificacion."));
        a.fix(-12.3, -77.0);
        a.idleFor(300);
        assertEquals("", App.eventos("setUpdateGeoConductor"));
    }

    /** The screen goes away: the service is left unbound. */
    void background() {
        a.online();
        a.home();
    }

    Notification foreground() {
        // The last notification the service put in the foreground; its title and actions are all a
        // background test has to look at.
        return shadowOf(a.srv).getLastForegroundNotification();
    }

    void tap(Notification n, String action) throws Exception {
        // Sends every action whose title matches, then runs pending work so that its effects are
        // in place before the test reads them.
        for (Notification.Action act : n.actions)
            if (act.title.toString().equals(action)) act.actionIntent.send();
        a.pump();
    }

    @Test
    public void inTheBackgroundARequestIsOfferedAndAcceptedFromItsNotification() throws Exception {
        background();
        App.post("/pasajero/solicitud", "clienteNombres=Ana&origen=Plaza&destino=Miraflores&costo=15");
        // A request reaching a background driver turns the foreground notification into an offer.
        // After Aceptar it becomes the pickup notice, whose first action starts the ride, and the
        // service keeps the request as its current one.
        a.until("notification", () -> "Solicitud particular entrante".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
        tap(foreground(), "Aceptar");
        a.until("chosen", () -> "Yendo a recoger".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Iniciar Servicio", foreground().actions[0].title.toString());
        assertEquals("Plaza", a.srv.SolicitudVigente.getOrigen());
    }

    @Test
    public void inTheBackgroundGpsOffIsNotifiedAndItsTapOpensTheSettings() throws Exception {
        background();
        a.gps(false);
        // With GPS off in the background, a notification with id 3000 is posted. Its content
        // intent is opened by hand, and the root activity it builds must go straight to the
        // location settings for a result.
        Notification n = shadowOf((NotificationManager) a.app.getSystemService(NotificationManager.class)).getNotification(3000);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        _RootServicio root = Robolectric.buildActivity(_RootServicio.class, open).setup().get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(root).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void inTheBackgroundDesconectarseStopsTheService() throws Exception {
        background();
        // While the driver waits in the background, the notification says so. Its Desconectarse
        // action must make the service stop itself and leave the driver offline, estado 0.
        assertEquals("Taxi esperando servicio", foreground().extras.getString(Notification.EXTRA_TITLE));
        tap(foreground(), "Desconectarse");
        a.until("stopped", () -> shadowOf(a.srv).isStoppedBySelf());
        a.until("offline", () -> App.conductor("1").get("estado").getAsInt() == 0);
    }
}
