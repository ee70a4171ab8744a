package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.dialcoapp.bdd.Patient;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.Logger;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the stand-in server (stubs/server.js) on a free loopback port for each test, points the
 * app's Config at it through its settings file, and drives the main looper while the app waits for
 * answers.
 */
public abstract class AppTestBase {

    public static final String DEMO = "demo@example.org";
    public static final String DEMO_PASSWORD = "demo1234";

    protected Process server;
    protected int port;
    private final List<String> output = new ArrayList<>();

    /** The seed file the server starts with; a test may write another one before setUp. */
    protected String seedFile() {
        return "stubs/seed.json";
    }

    /** Robolectric keeps static fields from one test to the next: start each test as a new process would. */
    @Before
    public void freshProcess() throws Exception {
        for (Object[] field : new Object[][]{{EventBus.class, "defaultInstance"}, {Logger.class, "db"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void startServer() throws Exception {
        synchronized (output) {
            output.clear();
        }
        server = new ProcessBuilder("node", "stubs/server.js", "0", seedFile()).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (output) {
                        output.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        port = Integer.parseInt(serverLine("LISTENING http://127.0.0.1:(\\d+)").group(1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        writeConfig(port);
    }

    /** Points the app at a server on this machine through its settings file. */
    protected static void writeConfig(int port) throws IOException {
        File config = new File(Environment.getExternalStorageDirectory(), "patient_app_config.txt");
        config.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(config)) {
            w.write("protocol=http\nhost=127.0.0.1\nbaseUri=:" + port + "\n");
        }
    }

    @After
    public void stopServer() throws Exception {
        DialogHelper.dismissProgressDialog();
        server.destroyForcibly();
        server.waitFor(5, TimeUnit.SECONDS);
    }

    /** Stops or continues the server's process: while it is held, the app's requests wait for their answer. */
    protected void holdServer(boolean held) throws Exception {
        new ProcessBuilder("sh", "-c", "kill -" + (held ? "STOP " : "CONT ") + server.pid()).start().waitFor();
    }

    /** Waits for a line of the server's output that matches the pattern, and returns the match. */
    protected Matcher serverLine(String regex) {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (output) {
                for (String line : output) {
                    Matcher m = pattern.matcher(line);
                    if (m.find()) {
                        return m;
                    }
                }
            }
            idle();
        }
        fail("the server never printed " + regex + "; it printed " + output);
        return null;
    }

    protected boolean serverPrinted(String regex) {
        Pattern pattern = Pattern.compile(regex);
        synchronized (output) {
            return output.stream().anyMatch(l -> pattern.matcher(l).find());
        }
    }

    /** Runs what is due on the main looper, with a short pause for the background requests. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                Dialog d = ShadowDialog.getLatestDialog();
                fail("timed out waiting for " + what + (d == null || !d.isShowing() ? "" : "; the dialog shows: " + textOf(d.getWindow().getDecorView())));
            }
            idle();
        }
    }

    /** Waits until the progress dialog that a request shows has closed. */
    protected static void progressDone(String what) {
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The newest dialog showing that contains the given text, once there is one. */
    protected static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog showing \"" + text + "\"", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && textOf(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void press(Dialog dialog, int which) {
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    protected static void answer(String text, int which) {
        press(dialogWith(text), which);
    }

    /** All the text that a view and its children show, one piece a line. */
    protected static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) view;
                for (int i = 0; i < g.getChildCount(); i++) {
                    sb.append(textOf(g.getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        waitUntil(type.getSimpleName() + " to show", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return type.isInstance(f) && f.getView() != null;
        });
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the app starts an activity of the given class, and returns its intent. */
    protected static Intent started(Class<?> type) {
        return started(type.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    protected static Intent startedAction(String action) {
        return started(action, i -> action.equals(i.getAction()));
    }

    private static Intent started(String what, java.util.function.Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitUntil(what + " to be started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the activity that the app started last of that class, as Android would. */
    protected static <T extends Activity> T follow(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("view " + id + " can be clicked", v != null && v.isShown());
        v.performClick();
        idle();
    }

    /** Drags a finger up from the middle of the touched view, as a user scrolls a page, until the target is whole on screen. */
    protected static void dragIntoView(Activity activity, View touched, View target) {
        View window = activity.getWindow().getDecorView();
        Rect seen = new Rect();
        for (int drags = 0; !target.getGlobalVisibleRect(seen) || seen.height() < target.getHeight(); drags++) {
            assertTrue("a drag brings the view on screen", drags < 20 && touched.getGlobalVisibleRect(seen));
            float x = seen.exactCenterX(), y = seen.exactCenterY();
            long down = SystemClock.uptimeMillis();
            for (int step = 0; step <= 11; step++) {
                // ten moves of a fortieth of the window each, then the finger rests and lifts without a fling
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y - Math.min(step, 10) * window.getHeight() / 40f, 0);
                window.dispatchTouchEvent(event);
                event.recycle();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step == 10 ? 200 : 20));
            }
        }
    }

    /** The row of a list that shows the given text, once there is one. */
    protected static View rowWith(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        View[] found = new View[1];
        waitUntil("a row showing \"" + text + "\"", () -> {
            for (int i = 0; i < rows.getChildCount() && found[0] == null; i++) {
                if (textOf(rows.getChildAt(i)).contains(text)) {
                    found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks a drawer entry; they can be clicked without opening the drawer. */
    protected static void menu(Activity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Books, for the demo user, the first free slot of a receiver, and returns it as "yyyy-MM-dd HH:mm:ss". */
    protected static String bookFirstSlot(int receiverId, int purposeId) throws Exception {
        JSONObject days = new Request().getAvailability(DEMO, DEMO_PASSWORD, 3, receiverId, new Date(), purposeId, 1, "forward")
                .executeSynchronous();
        String slot = null;
        for (int d = 0; slot == null; d++) {
            JSONArray free = days.getJSONObject(String.valueOf(d)).getJSONArray("list_avail");
            if (free.length() > 0) {
                String[] date = days.getJSONObject(String.valueOf(d)).getString("date").split("-");
                slot = date[2] + "-" + date[1] + "-" + date[0] + " " + free.getString(0).substring(0, 5) + ":00";
            }
        }
        ArrayList<Patient> patients = new ArrayList<>();
        patients.add(new Patient(Patient.PatientType.USER));
        JSONObject booked = new Request().setAppointment(DEMO, DEMO_PASSWORD, receiverId, JSONHelper.dateTimeFormat.parse(slot), purposeId,
                patients, false, "").executeSynchronous();
        assertEquals("ok", booked.getString("response"));
        return slot;
    }

    /** Stores the demo account as a signed-in user, as a sign-in leaves it. */
    protected static PrefsHelper signedIn() {
        PrefsHelper prefs = PrefsHelper.init(RuntimeEnvironment.getApplication());
        prefs.setUsername(DEMO);
        prefs.setPassword(DEMO_PASSWORD);
        prefs.setFirstname("Marie");
        prefs.setLastname("Martin");
        prefs.setPhone("0612345678");
        prefs.setPhoneActivated(true);
        prefs.setEmailActivated(true);
        prefs.setRegistered(true);
        return prefs;
    }
}
