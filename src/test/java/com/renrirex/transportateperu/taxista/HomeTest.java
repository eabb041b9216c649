/*
 * Drives the driver's home screen against the test backend: going offline and online, a blocked
 * driver's refusal, and the day's ride history. Each test gets its own App field, which is closed
 * after every test. Tests read the driver's backend record through App.conductor to check the
 * server side of each screen change. In that record, "estado" 0 stands for offline and 1 for
 * waiting for rides.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.body.FragEsperaServicio;
import com.renrirex.transportateperu.taxista.body.FragInicio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    App a = new App();

    @After
    public void close() {
        a.close();
    }

    @Test
    public void goingOnlineReachesTheWaitingScreenAndOfflineReturnsHome() {
        a.online();
        a.click(R.id.btnDesconectar);
        a.until(FragInicio.class);
        a.until("offline", () -> App.conductor("1").get("estado").getAsInt() == 0);
        a.click(R.id.btnConectar);
        // The connect button must already be disabled straight after the click, before the waiting
        // screen is reached.
        assertFalse(a.screen().getView().findViewById(R.id.btnConectar).isEnabled());
        a.until(FragEsperaServicio.class);
        assertEquals(1, App.conductor("1").get("estado").getAsInt());
    }

    @Test
    public void blockedDriverGetsTheToastAndTheButtonBack() {
        // Driver "2" is answered with the blocked message, as the toast check below proves.
        a.driver("2").launch();
        FragInicio inicio = a.until(FragInicio.class);
        a.click(R.id.btnConectar);
        a.until("blocked", () -> "Conductor inhabilitado. Comuníquese con nosotros para mayor información.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the same screen stays up and its connect button can be pressed again.
        assertTrue(inicio.getView().findViewById(R.id.btnConectar).isEnabled());
        assertTrue(a.screen() instanceof FragInicio);
        // pressed again after the server dropped his link: one answer, handled once
        int toasts = ShadowToast.shownToastCount();
        a.click(R.id.btnConectar);
        a.until("blocked again", () -> ShadowToast.shownToastCount() > toasts);
        // Half a second of idle time gives a duplicate answer room to show up, and the toast count
        // must have grown by exactly one.
        a.idleFor(500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void historyListsTheRidesOfTheDayAndTheirTotal() {
        // The request's id is cut out of the raw JSON reply by splitting on the "idServicio" key
        // and then on the closing quote, so that the first payment can be tied to it.
        String id = App.post("/pasajero/solicitud", "clienteNombres=Ana&origen=Plaza&destino=Miraflores&costo=15.5").split("\"idServicio\":\"")[1].split("\"")[0];
        App.post("/ws/ws_cond_registrarPago.php", "idConductor=1&idServicio=" + id + "&tipo=0&monto=15.5");
        // This second cash payment carries no service id, yet both payments count toward the
        // total: 15.5 + 4.5 gives "S/. 20.00" and two rows.
        App.post("/ws/ws_cond_registrarPago.php", "idConductor=1&tipo=0&monto=4.5");
        a.online();
        a.click(R.id.btnDesconectar);
        a.until(FragInicio.class);
        a.click(R.id.btnHistorial);
        a.until("history", () -> a.dialog("historial") != null && ((ListView) a.dialog("historial").getView().findViewById(R.id.listView)).getAdapter() != null);
        assertEquals("S/. 20.00", ((TextView) a.dialog("historial").getView().findViewById(R.id.tvTotal)).getText().toString());
        ListView lv = a.dialog("historial").getView().findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        TextView origen = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvOrigen);
        assertEquals("Plaza", origen.getText().toString());
    }
}
