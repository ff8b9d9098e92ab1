/*
 * Keeps a stack of activity controllers whose top is the visible screen, and a map of started
 * services keyed by class name. Each action line is parsed by run, applied to the top dialog or
 * activity, and followed by step, which drains the queues of started and stopped services and
 * activities, pops finishing activities and idles the main looper. Focus, screen text and shots
 * all read from the top dialog first, then from the top activity.
 */
package org.zalvonor.sotv.host;

/*
 * Stand-in for the Android host (launcher, activity manager, input and window system) under
 * Robolectric. It launches MainActivity as a TV launcher would (out of touch mode, as on a device
 * with no touch screen, so the D-pad focus lands where it does on a TV), then does the host's part and no
 * more: it launches the activities the app starts, creates the services it starts, finishes
 * activities that finish, moves focus for D-pad keys nothing handled (as the view root does),
 * sends the broadcasts and memory calls the system sends, and runs user actions given one a line
 * (see README.md).
 */

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvonor.sotv.Activity.MainActivity;

import com.android.tvremoteime.server.RemoteServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private Intent lastIntent;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** Launches MainActivity with the launcher's intent, on a TV (no touch screen: windows are out of touch mode). */
    public Host launch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        intent.setClassName(app(), MainActivity.class.getName());
        activities.push(Robolectric.buildActivity(MainActivity.class, intent).setup());
        step(0);
        return this;
    }

    public Activity activity() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** The dialog on top: the last shown one that is still showing (one shown later may be gone). */
    public Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The view that has the focus in the open dialog or else the current activity; null for none. */
    public View focused() {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : activity() != null ? activity().getWindow().getDecorView() : null;
        return root == null ? null : root.findFocus();
    }

    public Intent lastIntent() {
        return lastIntent;
    }

    /** Lets real time pass in steps, running the main looper and the host's part between them. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step(50);
        } while (System.currentTimeMillis() < end);
    }

    private void step(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(ms, 1)));
        ShadowApplication sa = shadowOf(app());
        Intent started;
        while ((started = sa.getNextStartedService()) != null) {
            lastIntent = started;
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                ServiceController<? extends Service> c = Robolectric.buildService(componentClass(name, Service.class), started).create();
                services.put(name, c);
            }
            // Every start passes flags 0 and startId 1, unlike Android, which gives each new start
            // of a running service a higher startId.
            services.get(name).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = sa.getNextStoppedService()) != null) {
            // A stopped service is destroyed at once, unlike Android, which keeps a service alive
            // while clients are still bound to it.
            ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        while ((started = sa.getNextStartedActivity()) != null) {
            lastIntent = started;
            // Implicit intents are not resolved here, unlike Android, which looks up a matching
            // activity for them; such an intent is only recorded in lastIntent.
            if (started.getComponent() == null) continue; // an installer or viewer the host lacks
            // The old activity is paused and stopped before the new one is created, whereas
            // Android stops it only after the new activity has resumed.
            if (!activities.isEmpty()) activities.peek().pause().stop();
            activities.push(Robolectric.buildActivity(componentClass(started.getComponent().getClassName(), Activity.class), started).setup());
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            // The finished activity is destroyed before the one below it resumes, whereas Android
            // resumes that activity before stopping and destroying the finished one.
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) activities.peek().restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one action line; returns false once the app has no activity left. */
    public boolean run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "key":
                int n = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + w[1]);
                for (int i = 0; i < n; i++) key(code);
                break;
            case "click":
                click(w[1]);
                break;
            case "type":
                ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "focus":
                view(w[1]).requestFocus();
                break;
            case "phone":
                phone("text", "text=" + URLEncoder.encode(Base64.encodeToString(
                        line.substring(6).getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"));
                break;
            case "phone-key":
                phone("key", "code=" + w[1] + "&action=" + KeyEvent.ACTION_DOWN);
                break;
            case "wait":
                waitFor(Long.parseLong(w[1]));
                return !activities.isEmpty();
            case "back":
                if (dialog() != null) dialog().onBackPressed();
                else activity().onBackPressed();
                break;
            case "show":
                show();
                break;
            case "network":
                app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "usb":
                if (!w[1].matches("connected|disconnected")) throw new IllegalArgumentException("usb connected or usb disconnected");
                app().sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE")
                        .putExtra("connected", w[1].equals("connected")));
                break;
            case "low-memory":
                memory(-1);
                break;
            case "trim":
                memory(Integer.parseInt(w[1]));
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                out.println("unknown action: " + line);
        }
        step(50);
        return !activities.isEmpty();
    }

    /** What the system calls on the app's parts: onLowMemory for level -1, else onTrimMemory(level). */
    private void memory(int level) {
        List<ComponentCallbacks2> parts = new ArrayList<>();
        parts.add(app());
        for (ActivityController<? extends Activity> c : activities) parts.add(c.get());
        for (ServiceController<? extends Service> c : services.values()) parts.add(c.get());
        for (ComponentCallbacks2 part : parts) {
            if (level < 0) part.onLowMemory();
            else part.onTrimMemory(level);
        }
    }

    /** A key press; a D-pad key nothing handled moves the focus, as the view root does. */
    public void key(int code) {
        Dialog d = dialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            boolean handled = d != null ? d.dispatchKeyEvent(event) : activity().dispatchKeyEvent(event);
            int direction = direction(code);
            if (!handled && action == KeyEvent.ACTION_DOWN && direction != 0) {
                View root = d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
                View focused = root.findFocus();
                View next = focused != null ? focused.focusSearch(direction) : null;
                if (next != null) next.requestFocus(direction);
            }
            step(10);
            if (activities.isEmpty()) return;
        }
    }

    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    public void click(String id) {
        Dialog d = dialog();
        boolean button = id.equals("ok") || id.equals("cancel");
        if (button && d == null) throw new IllegalStateException("no open dialog");
        int which = id.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        if (button && d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else if (button && d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            view(id).performClick();
        }
    }

    /** A view by its id name, in the open dialog first, then in the current activity. */
    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View v = null;
        if (dialog() != null) v = dialog().findViewById(id);
        if (v == null) v = activity().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    /** What a phone's browser sends to the input server of the app. */
    private void phone(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RemoteServer.DEFAULT_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes("UTF-8"));
        }
        out.println("phone: HTTP " + c.getResponseCode());
        c.disconnect();
    }

    /** The current screen as text. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(activity() == null ? "none" : activity().getClass().getSimpleName()).append('\n');
        if (activity() != null) texts(activity().getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog:\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        if (lastIntent != null) sb.append("intent: ").append(lastIntent).append('\n');
        return sb.toString();
    }

    private void show() {
        out.print(screen());
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(v.isFocused() ? "  *" : "   ").append(t.toString().replace('\n', ' ')).append('\n');
        } else if (v instanceof WebView) {
            sb.append("   [page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("]\n");
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** A PNG of the current window, with the open dialog drawn over it. */
    public void shot(String file) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("shot: " + file);
    }

    /** Ends every activity and service the host still holds. */
    public void close() {
        while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's activity or service class of that name. */
    private static <T> Class<? extends T> componentClass(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
