package com.renrirex.transportateperu.taxista;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrirex.transportateperu.taxista.body._RootServicio;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.SPTaxista;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the app, for the tests and the start: the real _ServicioNodeJs for the
 * app's startService and bindService (Robolectric only records them), MediaPlayer durations and
 * states, the main looper and clock run as on a device, and calls on the backend stand-in.
 */
public class App {
    public static final String BACKEND = "http://127.0.0.1:3000";
    public final Application app = RuntimeEnvironment.getApplication();
    public final _ServicioNodeJs srv;
    public ActivityController<_RootServicio> ac;
    long lastPump = System.currentTimeMillis();

    public App() {
        post("/reiniciar", "");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // a call in the wrong state puts the player in its error state, as on a device
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        srv = Robolectric.buildService(_ServicioNodeJs.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, _ServicioNodeJs.class), srv.onBind(null));
    }

    public App driver(String id) {
        new SPTaxista(app).putIdConductor(id).putNombres("Juan").putApellidos("Quispe");
        return this;
    }

    public _RootServicio launch() {
        ac = Robolectric.buildActivity(_RootServicio.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        lastPump = System.currentTimeMillis();
        return ac.get();
    }

    /** Runs what is due on the main thread, the clock following real time, delivers the due alarms and hands the intents started for the service to it. */
    public void pump() {
        long now = System.currentTimeMillis();
        alarms(now);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
        lastPump = now;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(_ServicioNodeJs.class.getName()))
                srv.onStartCommand(i, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the MediaPlayer that the service or screen holds in its field "player" is playing. */
    public static boolean playing(Object owner) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField("player");
            f.setAccessible(true);
            return ((MediaPlayer) f.get(owner)).isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Fires the alarms due by this wall-clock time, as the device's AlarmManager does. */
    public void alarms(long until) {
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm al; (al = am.peekNextScheduledAlarm()) != null && al.getTriggerAtMs() <= until; )
            am.fireAlarm(al);
    }

    /** The screen goes away (Home): the activity stops and leaves the service unbound. */
    public void home() {
        ac.pause().stop();
        srv.onUnbind(null);
    }

    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    public void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Fragment screen() {
        return ac.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    public <T extends Fragment> T until(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    public DialogFragment dialog(String tag) {
        return (DialogFragment) ac.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void click(View root, int id) {
        root.findViewById(id).performClick();
        pump();
    }

    public void click(int id) {
        click(screen().getView(), id);
    }

    /** Driver 1, free on the backend, launches the app and goes online with Conectarse. */
    public void online() {
        driver("1").launch();
        until(com.renrirex.transportateperu.taxista.body.FragInicio.class);
        click(R.id.btnConectar);
        until(com.renrirex.transportateperu.taxista.body.FragEsperaServicio.class);
    }

    public void gps(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    public void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        pump();
    }

    /** Disconnects the socket, as the driver's STOP does, so that no connection outlives the test. */
    public void close() {
        srv.onStartCommand(new Intent(ActionService.STOP.toString()), 0, 1);
    }

    public static JsonObject estado() {
        return JsonParser.parseString(post("/estado", "")).getAsJsonObject();
    }

    public static JsonObject conductor(String id) {
        return estado().getAsJsonObject("conductores").getAsJsonObject(id);
    }

    /** The socket events the stand-in received with this name, as JSON text. */
    public static String eventos(String evento) {
        StringBuilder sb = new StringBuilder();
        estado().getAsJsonArray("eventos").forEach(e -> {
            if (e.getAsJsonObject().get("evento").getAsString().equals(evento))
                sb.append(e.getAsJsonObject().get("datos")).append('\n');
        });
        return sb.toString();
    }

    public static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
