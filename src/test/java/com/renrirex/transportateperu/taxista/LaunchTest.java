package com.renrirex.transportateperu.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renrirex.transportateperu.taxista.auth.RootLogin;
import com.renrirex.transportateperu.taxista.body.FragEsperaServicio;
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
        a.idleFor(500);
        assertEquals(null, shadowOf(a.ac.get()).getNextStartedActivity());
        a.idleFor(600);
        Intent next = shadowOf(a.ac.get()).getNextStartedActivity();
        assertEquals(RootLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(a.ac.get().isFinishing());
    }

    @Test
    public void storedDriverPostsOnePositionAndGoesOnline() {
        a.driver("1").launch();
        a.until("location request", () -> true);
        a.fix(-12.05, -77.04);
        a.until("position on the backend", () -> !App.conductor("1").get("latitud").isJsonNull());
        assertEquals("-12.05", App.conductor("1").get("latitud").getAsString());
        a.until(FragEsperaServicio.class);
        assertEquals(1, App.conductor("1").get("estado").getAsInt());
    }

    @Test
    public void backendRefusalShowsCannotStart() {
        a.driver("99").launch();
        a.until("toast", () -> "No se puede inciar... reintentar?".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.screen() instanceof _FragSplash);
    }
}
