/*
 * Follows a ride from an incoming request through payment and rating, checking each screen and
 * what reached the backend. The helper chosen brings an online driver to the en-route screen by
 * accepting Ana's request, and payment carries on through start and end to the payment screen. The
 * helper stateFour instead assigns the request before launch. Tests read the current screen
 * through text and shown, and the backend through App.conductor, App.eventos and App.estado. The
 * tipoCliente sent with the request decides which payment options are offered.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrirex.transportateperu.taxista.body.FragCalificar;
import com.renrirex.transportateperu.taxista.body.FragEnCamino;
import com.renrirex.transportateperu.taxista.body.FragEsperaServicio;
import com.renrirex.transportateperu.taxista.body.FragSolicitudServicio;
import com.renrirex.transportateperu.taxista.body.FragTipoDePago;
import com.renrirex.transportateperu.taxista.body.FragTransaccionExitosa;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RideTest {
    App a = new App();

    @After
    public void close() {
        a.close();
    }

    /**
     * Reads a TextView of the screen now on show, so it only works after the wanted fragment has
     * been reached.
     */
    String text(int id) {
        return ((TextView) a.screen().getView().findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    boolean shown(int id) {
        return a.screen().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Online, a request from Ana accepted and chosen: the en-route screen. */
    FragEnCamino chosen(String tipoCliente) {
        a.online();
        // Every field that the en-route screen shows is sent here, so its labels can be checked
        // against known values.
        App.post("/pasajero/solicitud", "clienteNombres=Ana&clienteApellidos=Rojas&clienteCelular=987654321&origen=Plaza&refOrigen=Catedral"
                + "&destino=Miraflores&refDestino=Parque&costo=12.5&tipoCliente=" + tipoCliente);
        a.until("request dialog", () -> a.dialog("solicitud") != null && a.dialog("solicitud").getView() != null);
        // The dialog's own view is passed, since its button is not part of the current screen.
        a.click(a.dialog("solicitud").getView(), R.id.btnSi);
        return a.until(FragEnCamino.class);
    }

    FragTipoDePago payment(String tipoCliente) {
        chosen(tipoCliente);
        a.click(R.id.btnIniciar);
        // Finalizar only shows once the start has gone through, so the test waits for it before
        // pressing it.
        a.until("ride started", () -> shown(R.id.btnFinalizar));
        a.click(R.id.btnFinalizar);
        return a.until(FragTipoDePago.class);
    }

    String idCliente() {
        // The client id is read from the request held in the driver's backend record, so it is
        // only there while a request is assigned.
        return App.conductor("1").getAsJsonObject("solicitud").get("idCliente").getAsString();
    }

    @Test
    public void enRouteShowsTheRequestNotifiesArrivalAndTextsTheClient() {
        chosen("1");
        assertEquals("Ana Rojas", text(R.id.tvNombre));
        assertEquals("Referencia: Catedral", text(R.id.tvRefOrigen));
        assertEquals("Llevar a: Miraflores", text(R.id.tvDestino));
        assertEquals("Tarifa: 12.5", text(R.id.tvTarifa));
        a.click(R.id.btnLlegada);
        // The arrival event is matched on the client id of this request.
        a.until("arrival", () -> App.eventos("alertaTaxistaEsperando").contains("\"idCliente\":\"" + idCliente() + "\""));
        a.click(R.id.btnSms);
        View sms = a.dialog("sms").getView();
        ((RadioButton) sms.findViewById(R.id.rbm2)).setChecked(true);
        a.click(sms, R.id.btnEnviar);
        assertEquals("987654321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Llegaré en 5 minutos, por favor esté atento.", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void startingTheRideShowsItsFormAndEndingItOpensThePayment() {
        chosen("1");
        a.click(R.id.btnIniciar);
        // Once the ride has started, the en-route block is gone and the finish button shows, and
        // the backend moves the driver to estado 2.
        a.until("INICIADO", () -> shown(R.id.btnFinalizar) && !shown(R.id.llEnCamino));
        a.until("in service", () -> App.conductor("1").get("estado").getAsInt() == 2);
        a.click(R.id.btnFinalizar);
        a.until(FragTipoDePago.class);
        // The payment screen shows the fare with two decimals, 12.5 as "S/. 12.50", while the
        // en-route screen showed it as it was sent.
        assertEquals("S/. 12.50", text(R.id.tvTarifa));
    }

    @Test
    public void cashEndsTheServiceRecordsThePaymentAndWaitsAgain() {
        payment("1");
        a.click(R.id.btnAceptar);
        a.until(FragEsperaServicio.class);
        // Finalizar's end, then the cash payment's
        a.until("ended", () -> App.eventos("iniciarFinalizarServicioConductor").split("\"tipo\":\"2\"").length == 3);
        JsonObject pago = App.estado().getAsJsonArray("pagos").get(0).getAsJsonObject();
        assertEquals("0", pago.get("tipo").getAsString());
        assertEquals("12.5", pago.get("monto").getAsString());
    }

    @Test
    public void voucherClientPaysOnlyWithAVoucherWhoseCodeIsRequired() {
        payment("2");
        // The end event from Finalizar is waited for first and kept, so the failed attempt below
        // can be shown to add nothing to the log.
        a.until("ended", () -> App.eventos("iniciarFinalizarServicioConductor").contains("\"tipo\":\"2\""));
        String ended = App.eventos("iniciarFinalizarServicioConductor");
        // Client type "2" gets only the voucher option and its code field.
        assertTrue(!shown(R.id.rbEfectivo) && !shown(R.id.rbTarjeta) && shown(R.id.rbVale) && shown(R.id.etVale));
        ((RadioButton) a.screen().getView().findViewById(R.id.rbVale)).setChecked(true);
        a.click(R.id.btnAceptar);
        assertEquals("Ingrese el vale por favor.", ShadowToast.getTextOfLatestToast());
        // If the event log is unchanged after 300 ms, the empty code sent nothing.
        a.idleFor(300);
        assertEquals(ended, App.eventos("iniciarFinalizarServicioConductor"));
        ((EditText) a.screen().getView().findViewById(R.id.etVale)).setText("V-778");
        a.click(R.id.btnAceptar);
        a.until(FragEsperaServicio.class);
        JsonObject pago = App.estado().getAsJsonArray("pagos").get(0).getAsJsonObject();
        // A voucher payment is stored as tipo 1 with its code, while cash is stored as tipo 0.
        assertEquals("1", pago.get("tipo").getAsString());
        assertEquals("V-778", pago.get("codVale").getAsString());
    }

    @Test
    public void paidCardRideGoesReceiptRatingWaiting() {
        payment("1");
        String cliente = idCliente();
        ((RadioButton) a.screen().getView().findViewById(R.id.rbTarjeta)).setChecked(true);
        a.click(R.id.btnAceptar);
        assertTrue(shown(R.id.rlEsperando));
        // The charge is filed under driver id "1". The test answers it with success=1 and keeps
        // the transaction id from the reply to compare with the receipt.
        a.until("charge", () -> App.estado().getAsJsonObject("cobros").has("1"));
        String tx = App.post("/pasajero/cobro", "idConductor=1&success=1").split("\"idTransaccion\":\"")[1].split("\"")[0];
        a.until(FragTransaccionExitosa.class);
        // Finalizar ended the ride through the service
        assertEquals(1, a.srv.getEstado());
        assertTrue(App.eventos("iniciarFinalizarServicioConductor").contains("\"tipo\":\"2\""));
        // The receipt prints the amount as stored, 12.5 as "S/. 12.5", unlike the two decimals on
        // the payment screen.
        assertEquals("S/. 12.5", text(R.id.tvMonto));
        assertEquals(tx, text(R.id.tvTx));
        a.click(R.id.btnAceptar);
        a.until(FragCalificar.class);
        ((RatingBar) a.screen().getView().findViewById(R.id.rbCalificacion)).setRating(4);
        a.click(R.id.btnCalificar);
        a.until(FragEsperaServicio.class);
        // The rating is filed under the client's id, which was read while the request was still in
        // the driver's record.
        assertEquals(4, App.estado().getAsJsonObject("calificaciones").getAsJsonArray(cliente).get(0).getAsJsonObject().get("calificacion").getAsInt());
    }

    @Test
    public void refusedCardShowsTheFailure() {
        payment("1");
        ((RadioButton) a.screen().getView().findViewById(R.id.rbTarjeta)).setChecked(true);
        a.click(R.id.btnAceptar);
        a.until("charge", () -> App.estado().getAsJsonObject("cobros").has("1"));
        // success=2 answers the charge as refused.
        App.post("/pasajero/cobro", "idConductor=1&success=2");
        a.until("failure", () -> "No se pudo realizar el pago correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.screen() instanceof FragTipoDePago);
    }

    FragSolicitudServicio stateFour() {
        // The request is assigned on the backend before the driver's app is launched, so launching
        // must open the request screen directly.
        App.post("/pasajero/asignar", "idConductor=1&clienteNombres=Ana&origen=Plaza&costo=20");
        a.driver("1").launch();
        return a.until(FragSolicitudServicio.class);
    }

    @Test
    public void requestGivenAsStateFourAcceptedGoesEnRoute() {
        FragSolicitudServicio pedido = stateFour();
        assertTrue(App.playing(pedido));
        // the driver leaves the screen and comes back: the alert sounds again
        a.ac.pause().stop();
        a.ac.restart().resume();
        assertTrue(App.playing(pedido));
        a.click(R.id.btnAceptar);
        a.until(FragEnCamino.class);
        assertEquals("Recoger en: Plaza", text(R.id.tvOrigen));
        a.until("accepted", () -> App.eventos("setRespuestaSolicitudServicio").contains("\"respuesta\":\"1\""));
    }

    @Test
    public void requestGivenAsStateFourRejectedWaitsAgain() {
        stateFour();
        a.click(R.id.btnRechazar);
        a.until(FragEsperaServicio.class);
        // Rejecting puts the driver back to estado 1, waiting for rides.
        a.until("declined", () -> App.conductor("1").get("estado").getAsInt() == 1);
    }
}
