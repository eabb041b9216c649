/*
 * Checks what launching does with and without a stored driver. Without one, the splash hands off
 * to login on a timer. With one, a single position is sent once its screen is open. A driver the
 * backend refuses gets a message. Every test builds its own App and closes it afterwards.
 */
package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renrirex.transportateperu.taxista.auth.RootLogin;
import com.renrirex.transportateperu.taxista.body.FragInicio;
import com.renrirex.transportateperu.taxista.body._FragSplash;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    App a = new App();

    @After
    public void close() {
        a.close();
    }

    @Test
    public void withoutStoredDriverLoginOpensAfterOneSecond() {
        a.launch();
        a.pump();
        assertTrue(a.screen() instanceof _FragSplash);
        // At 300 ms nothing has started yet. After another 800 ms, 1100 ms in all, the login
        // activity has been started and the splash activity is finishing.
        a.idleFor(300);
        assertEquals(null, shadowOf(a.ac.get()).getNextStartedActivity());
        a.idleFor(800);
        Intent next = shadowOf(a.ac.get()).getNextStartedActivity();
        assertEquals(RootLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(a.ac.get().isFinishing());
    }

    @Test
    public void storedDriverPostsOnePositionAndOpensTheScreenForItsState() {
        a.driver("1").launch();
        a.until(FragInicio.class);
        a.fix(-12.05, -77.04);
        a.until("position on the backend", () -> !App.conductor("1").get("latitud").isJsonNull());
        // A second, different position must not replace the first: the stored latitude stays
        // -12.05 and no setUpdateGeoConductor event is logged.
        a.fix(-12.5, -77.5);
        a.idleFor(300);
        assertEquals("-12.05", App.conductor("1").get("latitud").getAsString());
        assertEquals("", App.eventos("setUpdateGeoConductor"));
    }

    @Test
    public void backendRefusalShowsCannotStart() {
        // "99" is a driver id that the backend refuses, so the splash stays up with the retry
        // message.
        a.driver("99").launch();
        a.until("toast", () -> "No se puede inciar... reintentar?".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.screen() instanceof _FragSplash);
    }
}
