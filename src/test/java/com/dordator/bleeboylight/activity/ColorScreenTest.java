package com.dordator.bleeboylight.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.LaunchApp;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.bluetooth.BluetoothLeService;
import com.dordator.bleeboylight.control.LightViewHolder;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.model.Light;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The colour screen, opened from the app's start for one light (long press) or for all (right button). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorScreenTest {
    private final StandInLight l1 = new StandInLight("C8:0F:10:00:00:01");
    private final StandInLight l2 = new StandInLight("C8:0F:10:00:00:02");
    private MainActivity main;
    private Activity_color_setting screen;
    /**
     * The intent the screen was started with, kept so close can answer that same request.
     */
    private Intent asked;

    /** Starts the app and opens the screen: for one light by a long press on it in the list, or for all. */
    private void open(StandInLight light) throws Exception {
        main = LaunchApp.start(l1, l2);
        if (light == null) {
            main.findViewById(R.id.bar_right_button).performClick();
        } else {
            // Only a DOWN is sent; a second of looper time lets the long-press timeout fire.
            touch(row(light), MotionEvent.ACTION_DOWN, 10, 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Both paths start the screen for a result; its intent is taken from the shadow and the
        // activity is built here.
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        asked = r.intent;
        screen = Robolectric.buildActivity(Activity_color_setting.class, asked).setup().windowFocusChanged(true).get();
    }

    private View row(StandInLight light) {
        // Matches rows by the address of the light in each row's LightViewHolder tag, and fails
        // the test if no row matches.
        ViewGroup list = main.findViewById(R.id.list_horizontal);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((LightViewHolder) list.getChildAt(i).getTag()).light.getAddress().equals(light.address))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + light.address);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void tab(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Puts a bar's handle where its current colour's red channel is {@code red}. */
    private void slide(int bar, int red) {
        View v = view(bar);
        // The handle track runs from half the bar's height in from each end: red 0 sits at x =
        // h/2, red 255 at w - h/2 and 128 about midway; y is 1.
        touch(v, MotionEvent.ACTION_DOWN, v.getHeight() / 2f + red / 255f * (v.getWidth() - v.getHeight()), 1);
    }

    /** Turns the wheel a quarter clockwise: division 9 comes to the top. */
    private void turnWheel() {
        View w = view(R.id.wheelMenu);
        // Down at top centre, drag to the right edge at mid height and lift there, a 90° clockwise
        // turn about the centre.
        touch(w, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, 1);
        touch(w, MotionEvent.ACTION_MOVE, w.getWidth() - 1, w.getHeight() / 2f);
        touch(w, MotionEvent.ACTION_UP, w.getWidth() - 1, w.getHeight() / 2f);
    }

    /** The screen writes through a 100 ms timer: waits until the light shows the change. */
    private static void until(BooleanSupplier done) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 s, sleeping so the timer can run and idling so its
        // posts run; a final check fails the test if still not done.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void close(int button) {
        view(button).performClick();
        // The screen was built apart from main, so its result code and intent are delivered to
        // main's onActivityResult by hand with the original request.
        shadowOf(main).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Light light(StandInLight l) {
        return State.getState().getLight(l.address);
    }

    private static boolean near(int a, int b) {
        // Each channel may differ by at most 17.
        return Math.abs(Color.red(a) - Color.red(b)) <= 17 && Math.abs(Color.green(a) - Color.green(b)) <= 17
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 17;
    }

    private void coldWarm(StandInLight l, int cold, int warm) throws Exception {
        // Waits until the light is in cold/warm mode, switched on and at both exact levels.
        until(() -> l.mode == BluetoothLeService.MODE_COLD_WARM && l.on && l.cold == cold && l.warm == warm);
    }

    @Test
    public void wheelColourReachesTheLightAndCompleteAppliesIt() throws Exception {
        open(l1);
        turnWheel();
        // The quarter turn gives 0xFFFF6EB9; only l1, the light the screen opened for, takes it,
        // and l2 stays white.
        until(() -> l1.color == 0xFFFF6EB9);
        assertEquals(Color.WHITE, l2.color);
        close(R.id.bt_complete);
        // Complete stores the colour in the model and redraws the row's icon, whose centre pixel
        // must be near it.
        assertEquals(0xFFFF6EB9, light(l1).getColor());
        ImageView icon = row(l1).findViewById(R.id.hv_item_led);
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertTrue(near(0xFFFF6EB9, b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    @Test
    public void allLightsFollowTheWheelAndCancelRestoresThem() throws Exception {
        open(null);
        turnWheel();
        until(() -> l1.color == 0xFFFF6EB9 && l2.color == 0xFFFF6EB9);
        // Cancel sends both lights back to white.
        close(R.id.bt_cancel);
        until(() -> l1.color == Color.WHITE && l2.color == Color.WHITE);
        assertEquals(Color.WHITE, light(l2).getColor());
    }

    @Test
    public void allLightsLeaveColdWarmForTheWheelColourOnComplete() throws Exception {
        open(null);
        tab(R.id.bt_coldHot_setting);
        slide(R.id.view_coldHot_bar, 128);
        // Moving the cold/warm bar switches both lights into cold/warm mode before the wheel is
        // used.
        until(() -> l1.mode == BluetoothLeService.MODE_COLD_WARM && l2.mode == BluetoothLeService.MODE_COLD_WARM);
        tab(R.id.bt_colors_setting);
        turnWheel();
        until(() -> l1.color == 0xFFFF6EB9 && l2.color == 0xFFFF6EB9);
        close(R.id.bt_complete);
        // Complete after the wheel clears cold/warm state in both models.
        assertFalse(light(l1).isInColdWarmState || light(l2).isInColdWarmState);
        assertEquals(0xFFFF6EB9, light(l2).getColor());
    }

    @Test
    public void ringColourAndBrightnessReachTheLightAndBackRestoresIt() throws Exception {
        open(l1);
        tab(R.id.bt_rgb_setting);
        View ring = view(R.id.iv_rgb);
        int w = ring.getWidth();
        // The expected colour is read from the ring image scaled to the view's width, at the top
        // centre a sixteenth of the width down.
        int c = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(screen.getResources(), R.drawable.bg_set_rgb),
                w, w, false).getPixel(w / 2, w / 16);
        // the inner edge of the band the ring takes touches on gives the ring's colour too
        touch(ring, MotionEvent.ACTION_DOWN, w / 2, w / 4);
        until(() -> l1.color == c);
        // a drag: the light ends at where the handle stops
        slide(R.id.view_color_bar, 200);
        // The handle first goes to 200, then is moved to the bar's middle: w/2 = h/2 + r/255 × (w
        // - h) gives r = 127.5, half brightness, so each channel of c is halved and rounded.
        touch(view(R.id.view_color_bar), MotionEvent.ACTION_MOVE, view(R.id.view_color_bar).getWidth() / 2f, 1);
        int half = Color.rgb(Math.round(Color.red(c) * .5f), Math.round(Color.green(c) * .5f), Math.round(Color.blue(c) * .5f));
        until(() -> l1.color == half);
        // Back returns l1 to white.
        screen.onBackPressed();
        until(() -> l1.color == Color.WHITE);
    }

    @Test
    public void coldWarmReachesTheLightAndCompleteKeepsIt() throws Exception {
        open(l1);
        tab(R.id.bt_coldHot_setting);
        slide(R.id.view_coldHot_bar, 128);
        slide(R.id.view_color_bar, 128);
        // The bar at 128 shows warm 130 and cold 125 = 255 - 130; brightness 128 scales them by
        // 128/255 to 65.25 and 62.7, kept as 65 and 62.
        coldWarm(l1, 62, 65);
        assertEquals("130", ((TextView) view(R.id.textView_warm)).getText().toString());
        assertEquals("125", ((TextView) view(R.id.textView_cold)).getText().toString());
        close(R.id.bt_complete);
        assertTrue(light(l1).isInColdWarmState);
        assertEquals(62, light(l1).getCold());
        assertEquals(65, light(l1).getWarm());
    }

    /** Warm from the cold/warm bar's red channel, cold = 255 - warm, both scaled by the brightness; 236 and up snaps to 255. */
    @Test
    public void coldWarmRule() throws Exception {
        open(l1);
        tab(R.id.bt_coldHot_setting);
        slide(R.id.view_coldHot_bar, 203);
        // Red 203 gives warm 236, which snaps to 255, and cold 255 - 236 = 19.
        coldWarm(l1, 19, 255);
        assertEquals("236", ((TextView) view(R.id.textView_warm)).getText().toString());
        slide(R.id.view_coldHot_bar, 202);
        // 202 gives warm 234, below the snap, and cold 21.
        coldWarm(l1, 21, 234);
        slide(R.id.view_coldHot_bar, 0);
        // Red 0 is fully cold.
        coldWarm(l1, 255, 0);
        slide(R.id.view_coldHot_bar, 203);
        slide(R.id.view_color_bar, 128);
        // At brightness 128, 236 and 19 scale to about 118.5 and 9.5, kept as 118 and 9; the snap
        // tests the scaled value, so 118 stays.
        coldWarm(l1, 9, 118);
    }

    @Test
    public void selfChangingReachesTheLights() throws Exception {
        open(l1);
        // Though the screen opened for l1, the self-changing button switches both lights.
        view(R.id.eboy_light_selfchanging).performClick();
        until(() -> l1.mode == BluetoothLeService.MODE_SELF_CHANGING && l2.mode == BluetoothLeService.MODE_SELF_CHANGING);
    }

    @Test
    public void switchTurnsAllLightsOnThenOff() throws Exception {
        open(l1);
        l1.on = l2.on = false;
        view(R.id.tv_switch).performClick();
        until(() -> l1.on && l2.on);
        assertEquals(main.getString(R.string.turn_off_all), ((TextView) view(R.id.tv_switch)).getText().toString());
        view(R.id.tv_switch).performClick();
        until(() -> !l1.on && !l2.on);
        // The second click turns both off, in the model as well.
        assertFalse(light(l1).isTurnOn || light(l2).isTurnOn);
    }

    @Test
    public void renameReachesTheList() throws Exception {
        open(l1);
        ((TextView) view(R.id.tx_light)).setText(" Desk ");
        // Complete saves the name without its surrounding spaces, in the model and in l1's list
        // row.
        close(R.id.bt_complete);
        assertEquals("Desk", light(l1).getName());
        assertEquals("Desk", ((TextView) row(l1).findViewById(R.id.hv_item_name)).getText().toString());
    }
}
