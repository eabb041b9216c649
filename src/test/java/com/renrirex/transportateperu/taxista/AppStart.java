package com.renrirex.transportateperu.taxista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.body._RootServicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README), not a test: the app launched from its manifest in its host, Robolectric,
 * until -Dstart.seconds have passed. Each time the screen changes it prints what shows and saves
 * a PNG of it under target/start/. A person drives it through target/start/taps, one line each:
 * "tap ID_OR_TEXT", "type ID TEXT", and as the device: "gps LAT LON" (a fix), "gps off", "gps on",
 * "result ok" / "result cancel" (leaving the system's location settings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    App a = new App();
    List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    File dir = new File("target/start");
    int shots = 0;
    ShadowActivity.IntentForResult settings;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        File taps = new File(dir, "taps");
        new FileOutputStream(taps).close();
        RandomAccessFile in = new RandomAccessFile(taps, "r");
        System.out.println("taxista started. Drive it with lines in " + taps.getPath() + " (tap ID_OR_TEXT / type ID TEXT / gps LAT LON / gps off|on / result ok|cancel).\n"
                + "Drivers are in stubs/backend/data.json; the passenger's calls, e.g.:\n"
                + "  curl -d 'clienteNombres=Ana&origen=Plaza&destino=Miraflores&costo=12.5' " + App.BACKEND + "/pasajero/solicitud\n"
                + "  curl -d 'idServicio=ID' " + App.BACKEND + "/pasajero/cancelar   curl -d 'idConductor=1&success=1' " + App.BACKEND + "/pasajero/cobro\n"
                + "  the backend's log: stubs/backend/backend.log");
        a.launch();
        activities.add(a.ac);
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 3600);
        String last = "", toast = null;
        while (System.currentTimeMillis() < end) {
            a.pump();
            follow();
            for (String line; (line = in.readLine()) != null; ) command(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim());
            String now = describe();
            if (!now.equals(last)) {
                last = now;
                System.out.println("\n== " + now.replace("\n", "\n   ") + "\n   (" + shot(now.split("\n")[0]) + ")");
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
            Thread.sleep(50);
        }
        a.close();
    }

    Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The host starts the activities that the app starts, and ends those it finishes. */
    void follow() throws Exception {
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            ShadowActivity.IntentForResult forResult = shadowOf(c.get()).getNextStartedActivityForResult();
            if (forResult != null && forResult.intent.getComponent() == null) {
                settings = forResult;
                System.out.println("system settings opened: " + forResult.intent.getAction() + " (answer with 'result ok' or 'result cancel')");
            }
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> n = Robolectric.buildActivity(type, next).setup();
                activities.add(n);
                if (n.get() instanceof _RootServicio) a.ac = (ActivityController<_RootServicio>) n;
            }
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                activities.remove(c);
            }
        }
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    String describe() {
        StringBuilder sb = new StringBuilder(top().getClass().getSimpleName());
        if (top() instanceof _RootServicio && a.screen() != null) sb.append(" / ").append(a.screen().getClass().getSimpleName());
        for (View root : roots()) texts(root, sb);
        return sb.toString();
    }

    void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
            String text = t.getText().length() > 0 ? t.getText().toString() : v instanceof EditText && t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!text.isEmpty() || !id.isEmpty()) sb.append('\n').append(id).append(text).append(v.isEnabled() ? "" : " (disabled)");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    View find(View v, String key) {
        if (!v.isShown()) return null;
        if (v.getId() > 0 && v.getId() >>> 24 == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(key)) return v;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(key)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        return null;
    }

    void command(String line) {
        String[] w = line.split(" ", 3);
        if (w[0].equals("gps") && w.length == 3) {
            a.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            return;
        } else if (w[0].equals("gps") && w.length == 2) {
            a.gps(w[1].equals("on"));
            return;
        } else if (w[0].equals("result") && w.length == 2 && settings != null) {
            ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
            c.pause();
            shadowOf(c.get()).receiveResult(settings.intent, w[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            c.resume();
            settings = null;
            return;
        }
        View target = null;
        List<View> roots = roots();
        String key = w[0].equals("tap") ? line.substring(3).trim() : w.length > 1 ? w[1] : "";
        for (int i = roots.size() - 1; i >= 0 && target == null; i--) target = find(roots.get(i), key);
        if (target == null) {
            System.out.println("? " + line);
        } else if (w[0].equals("tap")) {
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
        } else if (w[0].equals("type") && w.length == 3) {
            ((TextView) target).setText(w[2]);
        }
    }

    String shot(String name) {
        View decor = top().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        for (View root : roots()) {
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File f = new File(dir, String.format("%02d-%s.png", ++shots, name.replace(" / ", "-")));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return e.toString();
        }
        return f.getPath();
    }
}
