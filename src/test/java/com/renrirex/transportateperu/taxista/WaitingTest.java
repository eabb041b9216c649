/*
 * Robolectric tests of the driver's waiting screen. Each test acts as the passenger or the server
 * through App.post, waits with until for the UI to react, and then checks four things: the dialog
 * or fragment on screen, whether the ringtone plays, the driver record, and the events logged
 * under a channel name such as solicitudAceptaListaTaxi. The tests expect to start on
 * FragEsperaServicio in state Disponible once online has run, and close ends each test.
 * idleFor(15100) moves the clock past the point where an unanswered request is refused.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.body.DialogSolicitudNueva;
import com.renrirex.transportateperu.taxista.body.FragEnCamino;
import com.renrirex.transportateperu.taxista.body.FragEsperaServicio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaitingTest {
    App a = new App();

    @Before
    public void online() {
        a.online();
    }

    @After
    public void close() {
        a.close();
    }

    /**
     * Posts a passenger request as form fields. It waits until the solicitud dialog exists and has
     * inflated its view, so callers can read its widgets right away. It then requires the request
     * sound to be playing.
     */
    void offered(String form) {
        App.post("/pasajero/solicitud", form);
        a.until("request dialog", () -> a.dialog("solicitud") != null && a.dialog("solicitud").getView() != null);
        assertTrue(App.playing(a.srv));
    }

    @Test
    public void acceptedRequestCarriesItsSocketAndBeingChosenOpensEnCamino() {
        offered("clienteNombres=Ana&origen=Plaza&destino=Miraflores&costo=12.5");
        // The dialog puts ": " before the origin, while the en-camino screen shows the same origin
        // as "Recoger en: Plaza".
        assertEquals(": Plaza", ((TextView) a.dialog("solicitud").getView().findViewById(R.id.tvOrigen)).getText().toString());
        a.click(a.dialog("solicitud").getView(), R.id.btnSi);
        FragEnCamino f = a.until(FragEnCamino.class);
        // The acceptance event must carry the passenger's socket id, whose value starts with cli-.
        assertTrue(App.eventos("solicitudAceptaListaTaxi").contains("\"socketCliente\":\"cli-"));
        assertEquals("Recoger en: Plaza", ((TextView) f.getView().findViewById(R.id.tvOrigen)).getText().toString());
        // Accepting must leave driver 1 at estado 3 in the server's record.
        assertEquals(3, App.conductor("1").get("estado").getAsInt());
    }

    @Test
    public void refusedAndTimedOutRequestsAreRefused() {
        // The central=1 field switches the dialog to the central-request wording checked next.
        offered("clienteNombres=Ana&origen=Plaza&costo=8&central=1");
        assertEquals("Nueva SOLICITUD desde la central ACEPTAS?", ((TextView) a.dialog("solicitud").getView().findViewById(R.id.tvMensaje)).getText().toString());
        a.click(a.dialog("solicitud").getView(), R.id.btnNo);
        // Refusing must both stop the sound and dismiss the dialog.
        a.until("refusal", () -> !App.playing(a.srv) && a.dialog("solicitud") == null);
        offered("clienteNombres=Luis&origen=Centro&costo=9");
        // Leaves the second dialog untouched and runs the clock past its timeout.
        a.idleFor(15100);
        a.until("timeout refusal", () -> !App.playing(a.srv) && a.dialog("solicitud") == null);
        a.idleFor(500);
        // An empty log after both refusals shows that neither the No button nor the timeout sends
        // an acceptance.
        assertEquals("", App.eventos("solicitudAceptaListaTaxi"));
        assertTrue(a.screen() instanceof FragEsperaServicio);
    }

    @Test
    public void ofTwoOverlappingRequestsTheOlderIsAcceptedAndTheOtherTimesOutHarmlessly() {
        // Takes the socketCliente value out of the first post's JSON reply, so the accepted event
        // can be matched to the older request.
        String older = App.post("/pasajero/solicitud", "clienteNombres=Ana&origen=Plaza&costo=7").split("\"socketCliente\":\"")[1].split("\"")[0];
        App.post("/pasajero/solicitud", "clienteNombres=Luis&origen=Centro&costo=9");
        List<Fragment> dialogs = new ArrayList<>();
        a.until("two dialogs", () -> {
            dialogs.clear();
            // Only dialogs with a view count, so the wait ends when both are on screen.
            a.ac.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogSolicitudNueva && f.getView() != null).forEach(dialogs::add);
            return dialogs.size() == 2;
        });
        // Clicks the first listed dialog. The exact event below holds only if that dialog belongs
        // to the older request.
        a.click(dialogs.get(0).getView(), R.id.btnSi);
        a.until(FragEnCamino.class);
        assertEquals("{\"idConductor\":\"1\",\"socketCliente\":\"" + older + "\"}\n", App.eventos("solicitudAceptaListaTaxi"));
        // The younger request's timeout, firing after the acceptance, must not leave the en-camino
        // screen.
        a.idleFor(15100);
        assertTrue(a.screen() instanceof FragEnCamino);
    }

    @Test
    public void busyAndFreeAgainAreSentAndShown() {
        TextView estado = a.screen().getView().findViewById(R.id.tvEstado);
        assertEquals("Disponible", estado.getText().toString());
        a.click(R.id.btnOcupado);
        assertEquals("Ocupado por tránsito", estado.getText().toString());
        a.click(R.id.btnLibre);
        a.until("free", () -> "Disponible".equals(estado.getText().toString()) && App.eventos("ocupadoPorTransito").contains("\"tipo\":\"0\""));
        // Exactly two events in order, each ending in a newline: tipo 1 for busy, then tipo 0 for
        // free.
        assertEquals("{\"idConductor\":\"1\",\"tipo\":\"1\"}\n{\"idConductor\":\"1\",\"tipo\":\"0\"}\n", App.eventos("ocupadoPorTransito"));
    }

    @Test
    public void timedBusyStateLastsUntilItsAlarm() throws Exception {
        TextView estado = a.screen().getView().findViewById(R.id.tvEstado);
        // Read before the click, so the alarm can be bounded from below: 15 × 60 × 1000 = 900000
        // ms after this time.
        long before = System.currentTimeMillis();
        a.click(R.id.btnOcupado15);
        a.until("busy sent", () -> App.eventos("ocupadoPorTransito").contains("\"tipo\":\"1\""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60 * 1000);
        assertEquals("Ocupado por tránsito", estado.getText().toString());
        // Fires the alarm's PendingIntent directly instead of waiting out the 15 minutes.
        alarm.operation.send();
        a.until("freed by the alarm", () -> "Disponible".equals(estado.getText().toString()) && App.eventos("ocupadoPorTransito").contains("\"tipo\":\"0\""));
        // After the alarm frees the driver, no alarm may remain scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void requestCancelledByThePassengerReturnsToWaiting() {
        offered("clienteNombres=Ana&origen=Plaza&costo=7");
        a.click(a.dialog("solicitud").getView(), R.id.btnSi);
        a.until(FragEnCamino.class);
        // Cancels by the idServicio that the server stored with driver 1's accepted request.
        App.post("/pasajero/cancelar", "idServicio=" + App.conductor("1").getAsJsonObject("solicitud").get("idServicio").getAsString());
        a.until(FragEsperaServicio.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Estimado conductor el servicio ha sido cancelado"));
        assertFalse(App.playing(a.srv));
    }
}
