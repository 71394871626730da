package com.dordator.bleeboylight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.dordator.bleeboylight.activity.Activity_Guide;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.bluetooth.BluetoothLeService;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Room;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's start. Robolectric is the host here, so this plays the phone's part as Android
 * would: Bluetooth LE present and on, external storage mounted, the app's service bound, then the
 * manifest's launcher activity, its 3 s splash, and MainActivity. Run: mvn -q test-compile exec:java
 */
public class LaunchApp {

    /**
     * Kept static so callers can pause, stop and destroy the running MainActivity before calling
     * start again.
     */
    public static ActivityController<MainActivity> controller;

    /** A new start of the app (files and preferences stay, as on a phone), with these lights advertising. */
    public static MainActivity start(StandInLight... lights) throws Exception {
        // The reset comes first, because the State singleton and EventBus must look new before any
        // activity reads them.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binding to BluetoothLeService hands back this service's own binder, so the app talks to
        // the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));

        Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class).setup().get();
        Intent next = null;
        // The splash posts its delayed message from a thread of its own.
        for (int i = 0; next == null && i < 100; i++) {
            // Each try sleeps 10 ms of real time so the splash thread can post, then advances the
            // looper 100 ms; there are at most 100 tries, about 10 s of looper time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(guide).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Lights advertise only after MainActivity is set up, and the final idle delivers the
        // resulting events.
        for (StandInLight light : lights) {
            light.advertise();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Static state starts as in a new process. Asynchronous events run on the main looper's next idle:
     * on a phone they run later, on a thread of their own.
     */
    private static void newProcess() throws Exception {
        // A fresh State from its private constructor donates every instance field to the existing
        // singleton, so references to State.getState() held elsewhere see the reset; static
        // fields, such as the singleton reference itself, are left alone.
        Constructor<State> constructor = State.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        State fresh = constructor.newInstance();
        for (Field f : State.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(State.getState(), f.get(fresh));
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // EventBus.installDefaultEventBus throws when a default instance already exists, so the
        // static one is cleared first.
        bus.set(null, null);
        final Handler later = new Handler(Looper.getMainLooper());
        EventBus.builder().executorService(new AbstractExecutorService() {
            // Work the bus would hand to a background thread is posted to the main looper instead.
            public void execute(Runnable r) { later.post(r); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return null; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long l, TimeUnit u) { return true; }
        }).installDefaultEventBus();
    }

    public static void main(String[] args) {
        // Prints each failure's stack trace and exits with 1 on any failure, 0 otherwise.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the screenshot below needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            MainActivity main = start(new StandInLight("C8:0F:10:00:00:01"), new StandInLight("C8:0F:10:00:00:02"));
            State state = State.getState();
            TabHost tabs = main.findViewById(android.R.id.tabhost);
            StringBuilder s = new StringBuilder("Tabs:");
            for (int id : new int[]{R.string.navigation_led, R.string.navigation_scene,
                    R.string.navigation_music, R.string.navigation_setting}) {
                String tag = main.getString(id);
                // Only tabs present in the TabHost are listed, and the current one is bracketed.
                if (shadowOf(tabs).getSpecByTag(tag) != null) {
                    s.append(tag.equals(tabs.getCurrentTabTag()) ? " [" + tag + "]" : " " + tag);
                }
            }
            s.append("\nLights in the list:");
            for (int i = 0; i < state.getFragment1LightAdapter().getCount(); i++) {
                Light l = state.getFragment1LightAdapter().getItem(i);
                s.append("\n  ").append(l.getName()).append(' ').append(l.getAddress())
                        .append(l.isTurnOn ? " on " : " off ").append(String.format("#%06X", l.getColor() & 0xFFFFFF));
            }
            s.append("\nRooms:");
            for (Room r : state.getRoomList()) {
                // Rooms for which isRoomPlus holds are skipped; in the tests that room is the tile
                // that adds new rooms.
                if (!r.isRoomPlus()) {
                    s.append("\n  ").append(r.getRoomNameString()).append(", ").append(r.getLight().size()).append(" lights");
                }
            }
            System.out.println(s);

            View screen = main.getWindow().getDecorView();
            // Draws the whole decor view into a bitmap of its size and writes it as a PNG under
            // target, relative to the working directory.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        }
    }
}
