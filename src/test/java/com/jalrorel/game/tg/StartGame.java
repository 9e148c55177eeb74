package com.jalrorel.game.tg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The start command (see README): runs the game under Robolectric and plays a script.
 *
 *   mvn -q test -Dtest=StartGame [-Dscript=FILE]
 *
 * Script lines: "tap X Y", "key CODE" (an Android key name such as DPAD_CENTER, BACK, 5, or a
 * number), "wait MS", "shot NAME" (saved as target/shots/NAME.png, a showing form drawn over the
 * view), "sms" (prints the last SMS the device sent, as Robolectric's SmsManager recorded it),
 * "dialog NAME" (saves the latest dialog box the app opened, a window of its own over the game, as
 * target/shots/NAME.png), "browser NAME" (prints the address the app asked the platform to open
 * and saves that page as target/shots/NAME.html); for a form (a dialog with text fields) "type TEXT" (into its focused,
 * else first empty field) and "button ok|cancel" (its positive or negative button); '#' starts a
 * comment. Without
 * a script it waits 4 s and saves target/shots/start.png. It is the host only: it drives the
 * activity's view and dialogs as a device's user would and knows nothing of the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartGame.DeviceClock.class)
public class StartGame {
    /**
     * Robolectric's paused clock turns SystemClock.sleep on any thread into a jump of the clock, so
     * a thread that polls with it races the clock ahead. On a device it sleeps: here too, off the
     * main thread.
     */
    @Implements(SystemClock.class)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** How long a key stays down: a few game ticks, so the game's poll sees it. */
    private static final int PRESS_MS = 200;

    /**
     * How long a tap stays down at most: a finger's tap, seen by two or three game ticks (40 ms)
     * but shorter than the four after which the game takes a held touch as a second one.
     */
    private static final int TAP_MS = 100;

    /**
     * Starts the activity as the device's launcher would. Robolectric's media player accepts no
     * sound file it has not been told about; here every file plays as a one-second sound, as a
     * device with a decoder would accept the game's MIDI files. A looping sound starts again
     * from 0 when it ends: Robolectric's own restart runs inside its end event, after which it
     * schedules the next end again, so every loop doubled the pending events (about a million
     * after 20 s of music, and the game thread stalled in the main queue).
     */
    static void start() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            info.events.clear();
            info.scheduleEventAtOffset(1000, (mp, player) -> {
                player.doStop();
                if (mp.isLooping()) {
                    player.setCurrentPosition(0);
                    new Handler(Looper.getMainLooper()).post(player::doStart);
                } else {
                    player.invokeCompletionListener();
                }
            });
            return info;
        });
        Robolectric.buildActivity(Application.class).setup();
    }

    /**
     * Ends a test's game: destroyApp, then the OK of the licence warning, which the game answers
     * by ending the app. Its defence thread waits for that OK; left waiting, it would wake when
     * the next game in this sandbox replaces the box, and end that game. A form closed since
     * (the login) may be a later dialog than the box, so the last one still showing is taken.
     */
    static void stop() throws InterruptedException {
        if (Main.self != null) Main.self.destroyApp(true);
        for (int t = 0; t < 5000 && ShadowAlertDialog.getLatestAlertDialog() == null; t += 20) {
            Thread.sleep(20);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                Thread.sleep(200);
                break;
            }
        }
    }

    @Test
    public void run() throws Exception {
        start();
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            waitMs(4000);
            shot("start");
            return;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+");
                switch (w[0]) {
                    case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "key": key(w[1]); break;
                    case "wait": waitMs(Integer.parseInt(w[1])); break;
                    case "shot": shot(w[1]); break;
                    case "sms": sms(); break;
                    case "dialog": dialog(w[1]); break;
                    case "type": type(line.substring(4).trim()); break;
                    case "button": button(w[1]); break;
                    case "browser": browser(w[1]); break;
                    default: throw new IllegalArgumentException("unknown script line: " + line);
                }
            }
        }
    }

    /** Real time for the game thread, and the same time for the main looper and its clock. */
    static void waitMs(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static View view() {
        View v = AppCtrl.midletview;
        if (v == null) throw new IllegalStateException("no game view");
        return v;
    }

    static void tap(int x, int y) throws Exception {
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
        // Up once the game has read the touch (Game.pRepeat counts the reads of a held touch): a
        // thread held up for a moment, as by a garbage collection, then still lifts the finger
        // before the game's fifth read, which would take the touch again.
        long end = System.nanoTime() + TAP_MS * 1000000L;
        while ((Integer) field("pRepeat") == 0 && System.nanoTime() < end) {
            Thread.sleep(2);
        }
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A static field of Game, private ones too. */
    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void key(String name) throws InterruptedException {
        int code = name.matches("\\d{2,}") ? Integer.parseInt(name) : KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key: " + name);
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        waitMs(PRESS_MS);
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Prints the last text message handed to the device's SmsManager: number and text. */
    static void sms() {
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        System.out.println(p == null ? "sms: none" : "sms: to " + p.getDestinationAddress() + ": " + p.getText());
    }

    /**
     * Prints the address the app last asked the platform to open (a started ACTION_VIEW activity,
     * as Robolectric recorded it) and saves that page, fetched as a browser would, as
     * target/shots/NAME.html; or prints "browser: none".
     */
    static void browser(String name) throws IOException {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || i.getData() == null) {
            System.out.println("browser: none");
            return;
        }
        System.out.println("browser: " + i.getDataString());
        File f = new File("target/shots/" + name + ".html");
        f.getParentFile().mkdirs();
        try (InputStream in = new URL(i.getDataString()).openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("page: " + f.getAbsolutePath());
    }

    /** Saves the latest AlertDialog's window as the screen would show it, and prints its buttons. */
    static void dialog(String name) throws IOException {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            System.out.println("dialog: none");
            return;
        }
        View v = d.getWindow().getDecorView();
        System.out.println("dialog: buttons [" + d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]["
                + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        save(v, name);
    }

    /** The form showing now: the last shown dialog that is still showing and has text fields. */
    static Dialog form() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !fields(d.getWindow().getDecorView(), new ArrayList<>()).isEmpty()) return d;
        }
        return null;
    }

    static List<EditText> fields(View v, List<EditText> to) {
        if (v instanceof EditText) to.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), to);
        return to;
    }

    /** Types into the form's focused field, else its first empty one, as a keyboard would. */
    static void type(String text) throws InterruptedException {
        Dialog d = form();
        if (d == null) throw new IllegalStateException("no form showing");
        List<EditText> f = fields(d.getWindow().getDecorView(), new ArrayList<>());
        EditText target = null;
        for (EditText e : f) if (e.hasFocus()) target = e;
        for (EditText e : f) if (target == null && e.getText().length() == 0) target = e;
        if (target == null) throw new IllegalStateException("no empty field in the form");
        target.requestFocus();
        target.getText().append(text);
        target.clearFocus();
        waitMs(PRESS_MS);
    }

    /** Presses the form's OK (positive) or cancel (negative) button. */
    static void button(String which) throws InterruptedException {
        Dialog d = form();
        if (!(d instanceof AlertDialog)) throw new IllegalStateException("no form showing");
        int b = which.equals("ok") ? DialogInterface.BUTTON_POSITIVE : which.equals("cancel") ? DialogInterface.BUTTON_NEGATIVE : 0;
        if (b == 0) throw new IllegalArgumentException("unknown button: " + which);
        ((AlertDialog) d).getButton(b).performClick();
        waitMs(PRESS_MS);
    }

    /** Draws the view into a bitmap, as the screen would show it, and saves it as a PNG. */
    static File shot(String name) throws IOException {
        return save(view(), name);
    }

    private static File save(View v, String name) throws IOException {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(b);
        v.draw(c);
        Dialog d = form();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.save();
            c.translate((v.getWidth() - dv.getWidth()) / 2f, (v.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        File f = new File("target/shots/" + name + ".png");
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + f.getAbsolutePath());
        return f;
    }
}
