/*
 * Runs the app interactively inside Robolectric. One loop pumps the main looper, alarms and
 * started services through App. It then mirrors activity starts and finishes with follow, runs the
 * lines newly appended to the taps file, and prints what changed. describe rebuilds the screen's
 * text on every pass, and it is printed with a PNG from shot only when it differs from the last
 * one. Notifications, the latest sent SMS and the latest toast are likewise printed only when new.
 * Device commands go to device and the rest to command. activities is a stack whose last entry is
 * the one shown.
 */
package com.renrirex.transportateperu.taxista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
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
import org.robolectric.shadows.ShadowSmsManager;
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
 * a PNG of it under target/start/, and it prints the app's notifications and sent SMS as they come.
 * A person drives it through target/start/taps, one line each: "tap ID_OR_TEXT", "type ID TEXT"
 * (a RatingBar takes stars), and as the device: "gps LAT LON" (a fix), "gps off", "gps on",
 * "result ok" / "result cancel" (leaving the system's location settings), "back", "home", "open"
 * (the launcher), "notification TEXT" (an action or a notification with that title), "wait SECONDS".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    /**
     * Creating App posts "/reiniciar" to the backend and binds the real service, so all of that is
     * ready before run starts.
     */
    App a = new App();
    List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    File dir = new File("target/start");
    int shots = 0;
    /**
     * The pending result request for a system screen, kept until "result ok" or "result cancel"
     * answers it.
     */
    ShadowActivity.IntentForResult settings;
    /**
     * True while the launcher is in front after "home", when roots() returns nothing.
     */
    boolean stopped;
    NotificationManager nm = (NotificationManager) a.app.getSystemService(NotificationManager.class);

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        File taps = new File(dir, "taps");
        // Truncates the file on every start, so commands left from an earlier run are not
        // replayed.
        new FileOutputStream(taps).close();
        // The RandomAccessFile keeps its position. readLine returns null at the current end, and
        // lines appended later are read on the next pass.
        RandomAccessFile in = new RandomAccessFile(taps, "r");
        System.out.println("taxista started. Drive it with lines in " + taps.getPath() + " (tap ID_OR_TEXT / type ID TEXT / gps LAT LON / gps off|on / result ok|cancel\n"
                + "  / back / home / open / notification TEXT / wait SECONDS).\n"
                + "Drivers are in stubs/backend/data.json; the passenger's calls, e.g.:\n"
                + "  curl -d 'clienteNombres=Ana&clienteCelular=987654321&origen=Plaza&destino=Miraflores&costo=12.5' " + App.BACKEND + "/pasajero/solicitud\n"
                + "  curl -d 'idServicio=ID' " + App.BACKEND + "/pasajero/cancelar   curl -d 'idConductor=1&success=1' " + App.BACKEND + "/pasajero/cobro\n"
                + "  the backend's log: stubs/backend/backend.log");
        a.launch();
        activities.add(a.ac);
        // Defaults to 3600 seconds; -Dstart.seconds=60 runs for one minute.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 3600);
        String last = "", toast = null, notes = "";
        while (System.currentTimeMillis() < end) {
            a.pump();
            follow();
            // RandomAccessFile.readLine turns each byte into one char. Getting the bytes back as
            // ISO-8859-1 and decoding them as UTF-8 restores characters such as "á".
            for (String line; (line = in.readLine()) != null; ) command(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim());
            String now = describe();
            if (!now.equals(last)) {
                last = now;
                // The description's first line names the screen and also names the PNG. No picture
                // is taken while the launcher is in front.
                System.out.println("\n== " + now.replace("\n", "\n   ") + (roots().isEmpty() ? "" : "\n   (" + shot(now.split("\n")[0]) + ")"));
            }
            String shade = notifications();
            if (!shade.equals(notes)) {
                notes = shade;
                System.out.println("notifications:" + (notes.isEmpty() ? " none" : notes));
            }
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            // The shadow keeps only the last message, and clearing it prints each one once.
            if (sms.getLastSentTextMessageParams() != null) {
                System.out.println("SMS sent to " + sms.getLastSentTextMessageParams().getDestinationAddress() + ": " + sms.getLastSentTextMessageParams().getText());
                sms.clearLastSentTextMessageParams();
            }
            // Compared by text, so the same toast text shown twice in a row is printed once.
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

    /** The host starts the activities that the app (or a notification) starts, and ends those it finishes. */
    void follow() throws Exception {
        // A result request with no component is taken as a system screen, such as the location
        // settings, and waits for a "result" command.
        ShadowActivity.IntentForResult forResult = shadowOf(a.app).getNextStartedActivityForResult();
        if (forResult != null && forResult.intent.getComponent() == null) {
            settings = forResult;
            System.out.println("system settings opened: " + forResult.intent.getAction() + " (answer with 'result ok' or 'result cancel')");
        }
        Intent next = shadowOf(a.app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // singleTask: the running root activity is reused rather than built a second time.
            if (type == _RootServicio.class && activities.contains(a.ac)) {
                // singleTask: the running one takes the intent and comes to the front
                (stopped ? a.ac.restart() : a.ac.pause()).newIntent(next).resume();
                stopped = false;
            } else {
                ActivityController<? extends Activity> n = Robolectric.buildActivity(type, next).setup();
                activities.add(n);
                // A newly built root activity becomes a.ac, so App's helpers such as screen() and
                // home() act on it.
                if (n.get() instanceof _RootServicio) a.ac = (ActivityController<_RootServicio>) n;
            }
        }
        // Iterates over a copy because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                activities.remove(c);
                // Ending the root activity unbinds the service, as App.home does.
                if (c == a.ac) a.srv.onUnbind(null);
            }
        }
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (activities.isEmpty() || stopped) return roots;
        roots.add(top().getWindow().getDecorView());
        // Dialogs come after the activity, so later roots lie on top; command searches them from
        // the end.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    String describe() {
        if (roots().isEmpty()) return "Launcher (the app is not shown)";
        StringBuilder sb = new StringBuilder(top().getClass().getSimpleName());
        if (top() instanceof _RootServicio && a.screen() != null) sb.append(" / ").append(a.screen().getClass().getSimpleName());
        for (View root : roots()) texts(root, sb);
        return sb.toString();
    }

    void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        // Ids whose top byte is 0x7f are the app's own resources and print with their entry name;
        // framework ids print without one.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
        // A RatingBar prints as "[rbCalificacion] 3.5 stars", for example.
        if (v instanceof RatingBar) sb.append('\n').append(id).append(((RatingBar) v).getRating()).append(" stars");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText shows its hint in parentheses. Other empty TextViews are listed
            // only when they carry an app id.
            String text = t.getText().length() > 0 ? t.getText().toString() : v instanceof EditText && t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!text.isEmpty() || !id.isEmpty()) sb.append('\n').append(id).append(text).append(v.isEnabled() ? "" : " (disabled)");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    View find(View v, String key) {
        if (!v.isShown()) return null;
        // Matches an app resource name first, then exact text, depth first. The first hit wins,
        // and hidden views are skipped along with their children.
        if (v.getId() > 0 && v.getId() >>> 24 == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(key)) return v;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(key)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        return null;
    }

    String notifications() {
        StringBuilder sb = new StringBuilder();
        for (StatusBarNotification s : nm.getActiveNotifications()) {
            Notification n = s.getNotification();
            // One line per notification: "title: text", followed by each action title in brackets.
            sb.append("\n   ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null) for (Notification.Action act : n.actions) sb.append(" [").append(act.title).append(']');
        }
        return sb.toString();
    }

    /** The device's part: its GPS, system settings, keys, launcher, notification shade and clock. */
    boolean device(String[] w, String line) throws Exception {
        // The top controller, or null when no activity is left.
        ActivityController<? extends Activity> c = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (w[0].equals("gps") && w.length == 3) {
            a.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
        } else if (w[0].equals("gps") && w.length == 2) {
            a.gps(w[1].equals("on"));
        } else if (w[0].equals("result") && w.length == 2 && settings != null && c != null) {
            c.pause();
            shadowOf(c.get()).receiveResult(settings.intent, w[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            c.resume();
            settings = null;
        } else if (w[0].equals("back") && c != null && !stopped) {
            Dialog shown = null;
            // The last showing dialog gets Back; with none, the top activity does.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown = d;
            if (shown != null) shown.onBackPressed();
            else top().onBackPressed();
        } else if (w[0].equals("home") && c != null && !stopped) {
            // The root activity goes through App.home, which also unbinds the service; other
            // activities are only paused and stopped.
            if (c == a.ac) a.home();
            else c.pause().stop();
            stopped = true;
        } else if (w[0].equals("open")) {
            if (c == null) {
                a.launch();
                activities.add(a.ac);
            } else if (stopped) {
                // With no activity left the app is launched anew; from the launcher the top
                // activity restarts.
                c.restart().resume();
            }
            stopped = false;
        } else if (w[0].equals("notification")) {
            // "notification" has 12 letters, so substring(12) is the rest of the line, trimmed.
            String key = line.substring(12).trim();
            for (StatusBarNotification s : nm.getActiveNotifications()) {
                Notification n = s.getNotification();
                if (n.actions != null) for (Notification.Action act : n.actions)
                    if (act.title.toString().equals(key)) {
                        act.actionIntent.send();
                        return true;
                    }
                if (key.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && n.contentIntent != null) {
                    n.contentIntent.send();
                    // Auto-cancel is applied here after the content intent is sent.
                    if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(s.getTag(), s.getId());
                    return true;
                }
            }
            System.out.println("? " + line);
        } else if (w[0].equals("wait") && w.length == 2) {
            // "wait 5" gives 5000 ms. Alarms due by then fire first, then the looper runs that
            // long and pump delivers what followed.
            long ms = 1000 * Long.parseLong(w[1]);
            a.alarms(System.currentTimeMillis() + ms);
            a.idleFor(ms);
        } else {
            return false;
        }
        return true;
    }

    void command(String line) throws Exception {
        // The split limit of 3 keeps the text of "type ID TEXT" whole, spaces included.
        String[] w = line.split(" ", 3);
        if (device(w, line)) return;
        View target = null;
        List<View> roots = roots();
        // For tap the key is everything after the word, so visible text with spaces can be tapped;
        // for type it is the second word.
        String key = w[0].equals("tap") ? line.substring(3).trim() : w.length > 1 ? w[1] : "";
        for (int i = roots.size() - 1; i >= 0 && target == null; i--) target = find(roots.get(i), key);
        if (target == null) {
            System.out.println("? " + line);
        } else if (w[0].equals("tap")) {
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
        } else if (w[0].equals("type") && w.length == 3) {
            // On a RatingBar the text is parsed as a float number of stars.
            if (target instanceof RatingBar) ((RatingBar) target).setRating(Float.parseFloat(w[2]));
            else ((TextView) target).setText(w[2]);
        }
    }

    String shot(String name) {
        View decor = top().getWindow().getDecorView();
        // At least 1x1, as createBitmap rejects a zero width or height.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        for (View root : roots()) {
            canvas.save();
            // The decor view is drawn at the origin and each dialog is centred over it.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // Numbered in order: "_RootServicio / FragEsperaServicio" as the third shot gives
        // "03-_RootServicio-FragEsperaServicio.png".
        File f = new File(dir, String.format("%02d-%s.png", ++shots, name.replace(" / ", "-")));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // The error text is printed in place of the path.
            return e.toString();
        }
        return f.getPath();
    }
}
