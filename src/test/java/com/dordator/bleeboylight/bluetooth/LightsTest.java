/*
 * Checks the app's Bluetooth side end to end. StandInLight bulbs advertise and accept connections,
 * and LaunchApp starts MainActivity with them. Tests then inspect State's lights and rooms, the
 * horizontal LED list, or the bulb's own fields. Commands are posted as events on the default
 * EventBus and must reach a connected bulb as writes that StandInLight decodes. One test feeds a
 * raw advertisement straight to ParseUUID instead.
 */
package com.dordator.bleeboylight.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dordator.bleeboylight.LaunchApp;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.activity.Activity_color_setting;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.control.event.ColorMusicBytes;
import com.dordator.bleeboylight.control.event.SelfChangingFind;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.view.HorizontalListView;
import com.dordator.bleeboyligt.tool.JsonLightRoomUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    private static final String A = "C8:0F:10:00:00:01", B = "C8:0F:10:00:00:02";
    private final StandInLight a = new StandInLight(A), b = new StandInLight(B);
    private final State state = State.getState();

    /**
     * The adapter is fetched on each call, so a test sees the list's current entries.
     */
    private ListAdapter ledList(MainActivity main) {
        return ((HorizontalListView) main.findViewById(R.id.list_horizontal)).getAdapter();
    }

    @Test
    public void advertisingLightsShowInTheLedListWithTheirState() throws Exception {
        // b is set off and to its own colour before launch, so these values can reach the app only
        // through the state the bulb shows when it connects.
        b.on = false;
        b.color = Color.rgb(10, 20, 30);
        MainActivity main = LaunchApp.start(a, b);
        assertEquals(2, state.getAllLight().size());
        assertEquals(2, ledList(main).getCount());
        Light lb = state.getLight(B);
        assertEquals(B, lb.getAddress());
        assertFalse(lb.isTurnOn);
        assertEquals(Color.rgb(10, 20, 30), lb.getColor());
        assertTrue(state.getLight(A).isTurnOn);
    }

    @Test
    public void aLightThatDropsOffLeavesListAndRoomAndComesBack() throws Exception {
        // Saved lights are written before launch, so rooms and placements come from storage.
        Light placed = new Light(A, 0);
        placed.setRoomName("Bedroom");
        // B was in a second room, deleted while B was away
        Light gone = new Light(B, 0);
        gone.setRoomName("Attic");
        gone.setRoomNameId(1);
        JsonLightRoomUtils.writeLight(RuntimeEnvironment.getApplication(), Arrays.asList(placed, gone));
        MainActivity main = LaunchApp.start(a, b);
        Room bedroom = state.getRoomList().get(0);
        assertEquals(A, bedroom.getLight().get(0).getAddress());
        // With A placed in the bedroom, the LED list holds one entry.
        assertEquals(1, ledList(main).getCount());

        // Dropping both bulbs must empty the room, the LED list and State's lights.
        a.drop();
        b.drop();
        assertTrue(bedroom.getLight().isEmpty());
        assertEquals(0, ledList(main).getCount());
        assertTrue(state.getAllLight().isEmpty());

        // B in range again must be listed as the first entry.
        b.advertise();
        assertEquals(B, ((Light) ledList(main).getItem(0)).getAddress());
    }

    @Test
    public void scanningStopsWhileTheMainScreenIsAwayAndStartsAgainOnItsReturn() throws Exception {
        LaunchApp.start(a);
        // While the main screen is paused, b's advertisement must not add a light.
        LaunchApp.controller.pause();
        b.advertise();
        assertEquals(1, state.getAllLight().size());
        LaunchApp.controller.resume();
        b.advertise();
        // Idling runs work posted from the scan result before the lights are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, state.getAllLight().size());
    }

    @Test
    public void aRecordLengthWithItsHighBitSetEndsTheAdvertisement() throws Exception {
        // 26 bytes are 2 header bytes, the 16 UUID bytes sent least significant byte first as
        // Bluetooth does for 128-bit UUIDs, and 8 more. Length 17 counts one type byte plus the
        // UUID. The next length byte, 0xFF, is -1 as a Java byte and 255 unsigned, far past the
        // buffer's end.
        byte[] raw = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{17, 0x07})
                .putLong(BluetoothLeService.LIGHT_SERVICE.getLeastSignificantBits())
                .putLong(BluetoothLeService.LIGHT_SERVICE.getMostSignificantBits())
                .put(new byte[]{(byte) 0xFF, 0x09, 'L', 'E', 'D', 0, 0, 0}).array();
        // get waits at most ten seconds, so a parser that never finishes fails with a
        // TimeoutException instead of hanging the run; the only UUID expected is the light
        // service.
        FutureTask<List<UUID>> parse = new FutureTask<>(() -> ParseUUID.parseUUIDs(raw));
        new Thread(parse).start();
        assertEquals(Collections.singletonList(BluetoothLeService.LIGHT_SERVICE), parse.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aLightLostWhileItsColourScreenIsOpenIsLeftAloneOnCancel() throws Exception {
        MainActivity main = LaunchApp.start(a);
        state.getFragment_led().startSetColorActivity(A, Color.WHITE);
        Activity_color_setting colour = Robolectric.buildActivity(Activity_color_setting.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A drops while its colour screen is open; cancel must still finish the screen and must
        // not bring A back into State.
        a.drop();
        colour.findViewById(R.id.bt_cancel).performClick();
        assertTrue(colour.isFinishing());
        assertTrue(state.getAllLight().isEmpty());
    }

    @Test
    public void masterSwitchTurnsEveryLightOffAndOn() throws Exception {
        a.on = false;
        // b is off in cold-warm mode, so the switch is checked in more than colour mode.
        b.mode = BluetoothLeService.MODE_COLD_WARM;
        b.on = false;
        MainActivity main = LaunchApp.start(a, b);
        main.findViewById(R.id.imageView_switch).performClick();
        assertTrue(a.on && b.on);
        // Switching on must not change b's mode.
        assertEquals(BluetoothLeService.MODE_COLD_WARM, b.mode);
        main.findViewById(R.id.imageView_switch).performClick();
        assertFalse(a.on || b.on);
    }

    @Test
    public void aRenamedLightKeepsItsNameAfterARestart() throws Exception {
        MainActivity main = LaunchApp.start(a);
        state.getFragment_led().startSetColorActivity(A, Color.WHITE);
        Activity_color_setting colour = Robolectric.buildActivity(Activity_color_setting.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // a name of three-byte characters, so one of them straddles the 1024-byte reads of the file
        String name = "Desk" + "\u20AC".repeat(400);
        ((EditText) colour.findViewById(R.id.tx_light)).setText(name);
        // Completing saves the name; the full teardown and new launch make it come back from
        // storage.
        colour.findViewById(R.id.bt_complete).performClick();
        LaunchApp.controller.pause().stop().destroy();

        LaunchApp.start(a);
        assertEquals(name, state.getLight(A).getName());
    }

    @Test
    public void commandsFollowTheByteLayout() throws Exception {
        a.mode = BluetoothLeService.MODE_COLD_WARM;
        // 200 is -56 as a signed byte, so the test expects the app to read the state bytes as
        // unsigned.
        a.cold = 200;
        a.warm = 55;
        LaunchApp.start(a);
        Light found = state.getLight(A);
        assertTrue(found.isInColdWarmState() && found.isColdWarmRgb());
        assertEquals(200, found.getCold());
        assertEquals(55, found.getWarm());

        EventBus bus = EventBus.getDefault();
        // Blue 250 is -6 as a byte and must survive the write; the bulb must also switch to colour
        // mode.
        bus.post(new ColorChang(A, Color.rgb(1, 2, 250), true));
        assertEquals(BluetoothLeService.MODE_COLOR, a.mode);
        assertEquals(Color.rgb(1, 2, 250), a.color);
        // A cold-warm change must switch the bulb on, into cold-warm mode, with both values.
        bus.post(new ColorColdChange(A, 30, 225));
        assertTrue(a.on);
        assertEquals(BluetoothLeService.MODE_COLD_WARM, a.mode);
        assertEquals(30, a.cold);
        assertEquals(225, a.warm);
        // The same values as a ColdPassChange must switch it off.
        bus.post(new ColdPassChange(A, 30, 225));
        assertFalse(a.on);
        bus.post(new SelfChangingFind(A));
        assertTrue(a.on);
        assertEquals(BluetoothLeService.MODE_SELF_CHANGING, a.mode);
        // The three music bytes are expected as red, green and blue in that order.
        bus.post(new ColorMusicBytes(A, new byte[]{(byte) 200, 0, 9}));
        assertEquals(Color.rgb(200, 0, 9), a.color);

        // B was never passed to LaunchApp.start, so it has no connection; the post must leave it
        // on, as it started, and still red.
        b.color = Color.RED;
        bus.post(new ColorChang(B, Color.BLUE, false));
        assertTrue(b.on);
        assertEquals(Color.RED, b.color);
    }
}
