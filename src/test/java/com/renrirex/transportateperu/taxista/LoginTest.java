/*
 * Exercises the login activity against the test backend: local checks on the e-mail and password,
 * a refused login, a login with no reachable network, and a good one. Each test builds a fresh
 * RootLogin activity as a field. It then reads the stored session back through SPTaxista, which
 * shows that only the good login stores a driver id.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renrirex.transportateperu.taxista.auth.RootLogin;
import com.renrirex.transportateperu.taxista.body._RootServicio;
import com.renrirex.transportateperu.taxista.util.SPTaxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    App a = new App();
    RootLogin login = Robolectric.setupActivity(RootLogin.class);

    /**
     * Fills both fields and presses login, and the tests read the outcome from the latest toast,
     * the stored session or the next started activity.
     */
    void enter(String user, String pass) {
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void checksEmailAndPasswordBeforeSending() {
        // "juan" is not an e-mail address, so the format message is shown; a valid address with an
        // empty password gets the password message instead.
        enter("juan", "juan123");
        assertEquals("Formato de correo electronico incorrecto.", ShadowToast.getTextOfLatestToast());
        enter("juan@taxista.example", "");
        assertEquals("Por favor escriba su contraseña.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        enter("juan@taxista.example", "otra");
        a.until("toast", () -> "Usuario o contraseña incorrectos.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, new SPTaxista(a.app).getIdConductor());
    }

    @Test
    public void loginWithNoNetworkEndsTheProgressAndSaysSo() {
        // the device's network is down: nothing answers
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            enter("juan@taxista.example", "juan123");
            a.until("toast", () -> "Error en los datos del servidor".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(login.PD.isShowing());
        // A failed login stores no driver id, just as a refused one doesn't.
        assertEquals(null, new SPTaxista(a.app).getIdConductor());
    }

    @Test
    public void goodLoginKeepsTheSessionAndOpensTheApp() {
        enter("juan@taxista.example", "juan123");
        // The login is done once the activity finishes. The session then holds driver 1 with the
        // surname Quispe, and _RootServicio is started with the LOGED action.
        a.until("login", login::isFinishing);
        assertEquals("1", new SPTaxista(a.app).getIdConductor());
        assertEquals("Quispe", new SPTaxista(a.app).getApellidos());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(_RootServicio.class.getName(), next.getComponent().getClassName());
        assertEquals(ActionFore.LOGED.toString(), next.getAction());
    }
}
