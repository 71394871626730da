package com.dordator.bleeboylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dordator.bleeboylight.activity.Activity_Room_Edit;
import com.dordator.bleeboylight.activity.Activity_color_setting;
import com.dordator.bleeboylight.activity.Activity_crop_image;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.adapter.RoomAdapter;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboyligt.tool.BitmapUtils;
import com.dordator.bleeboyligt.tool.OperateHardware;
import com.dordator.bleeboyligt.tool.Util;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The LED tab, run from the app's start: rooms, their pictures, pages, dragging lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LedTabTest {
    private static final String A = "C8:0F:10:00:00:0A", B = "C8:0F:10:00:00:0B";
    /**
     * Fetched once per test instance; it stays valid across restarts because LaunchApp resets the
     * same singleton in place.
     */
    private final State state = State.getState();
    private MainActivity main;
    /**
     * Down time of the current gesture; every event of one gesture must carry the same value.
     */
    private long t;

    private void start(StandInLight... lights) throws Exception {
        main = LaunchApp.start(lights);
        idle();
    }

    private void restart(StandInLight... lights) throws Exception {
        // The old activity is destroyed first; files the app wrote are kept, so what follows reads
        // the stored rooms.
        LaunchApp.controller.pause().stop().destroy();
        start(lights);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 400 x 300 PNG of one colour, so any pixel of a picture decoded from it tells which file
     * was used.
     */
    private static File write(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The tile showing this room, its page brought up first. */
    private View tile(Room room) {
        // Walks the pages' adapters in order; the index of the adapter that holds the room is the
        // pager page to show.
        List<RoomAdapter> adapters = state.getRoomAdapterList();
        for (int p = 0; p < adapters.size(); p++) {
            for (int i = 0; i < adapters.get(p).getCount(); i++) {
                if (adapters.get(p).getItem(i) == room) {
                    ((ViewPager) main.findViewById(R.id.vp_bg)).setCurrentItem(p, false);
                    // Idling after the page switch without animation lets that page's grid lay out
                    // before its child is read; child i is taken to be item i.
                    idle();
                    return adapters.get(p).getGridView().getChildAt(i);
                }
            }
        }
        throw new AssertionError("no tile for " + room.getRoomNameString());
    }

    /** The screen the app started last (for a result: its request); older ones are dropped. */
    private Intent started(boolean forResult) {
        Object next = forResult ? shadowOf(main).getNextStartedActivityForResult() : shadowOf(main).getNextStartedActivity();
        // Older starts are cleared, so the next call sees only screens started after this one.
        shadowOf(main).clearNextStartedActivities();
        // Starts made for a result come wrapped in IntentForResult, while plain starts are already
        // Intents.
        return next instanceof Intent ? (Intent) next : ((ShadowActivity.IntentForResult) next).intent;
    }

    private Room plus() {
        List<Room> rooms = state.getRoomList();
        // The last room is taken to be the plus room that adds new rooms.
        return rooms.get(rooms.size() - 1);
    }

    /** The image dialog, then the other program (camera or gallery) hands back its picture. */
    private Intent pickImage(Activity from, boolean camera) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the camera and item 1 the gallery, in the dialog's order.
        shadowOf(dialog).clickOnItem(camera ? 0 : 1);
        Intent request = started(true);
        Intent result = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The picture is written to the path the camera was told to use, as a camera app
            // would.
            write(new File(out.getPath()), Color.BLUE);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            // The gallery's answer carries the picked file as its data.
            result.setData(Uri.fromFile(write(new File(main.getCacheDir(), "garden.png"), Color.GREEN)));
        }
        // Delivering the result to the screen that opened the dialog makes it start the crop
        // screen read below.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
        // The crop screen: Complete saves the crop and returns its file.
        Intent crop = started(true);
        Activity_crop_image c = Robolectric.buildActivity(Activity_crop_image.class, crop).setup().get();
        c.findViewById(R.id.txv_complete).performClick();
        idle();
        assertTrue(c.isFinishing());
        // The crop screen's own result intent is passed back, as Android would after the crop
        // finishes.
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        return crop;
    }

    private Activity_Room_Edit save(Activity_Room_Edit edit, String name) {
        ((EditText) edit.findViewById(R.id.et_room_name)).setText(name);
        edit.findViewById(R.id.bt_save).performClick();
        idle();
        return edit;
    }

    /**
     * Adds a room the way a user does: tap the plus tile's picture, pick from the gallery, crop,
     * then fill in the editor, which is started without asking for a result.
     */
    private Room addRoom(String name) throws Exception {
        tile(plus()).findViewById(R.id.iv_room_bg).performClick();
        pickImage(main, false);
        Intent next = started(false);
        Activity_Room_Edit edit = Robolectric.buildActivity(Activity_Room_Edit.class, next).setup().get();
        int rooms = state.getRoomList().size();
        // A blank name is refused: the editor stays open, shows no_name and adds no room.
        assertFalse(save(edit, " ").isFinishing());
        assertEquals(main.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        assertEquals(rooms, state.getRoomList().size());
        assertTrue(save(edit, name).isFinishing());
        // The new room sits where the plus room was; e.g. with one room plus the plus room, size
        // 2, it lands at index 1.
        return state.getRoomList().get(rooms - 1);
    }

    private static int pixel(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void touch(View v, int action, int x, int y) {
        // The same down time t is used for the whole gesture, with the event time set to now and
        // meta state 0.
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the view to (x, y) on the page (page coordinates; y past the page is the light list). */
    private void drag(View v, int x, int y) {
        // Moves get 90 dp added to y, while drawn reads the overlay at the plain (x, y), so the
        // two are taken to differ by that height.
        int title = OperateHardware.dip2px(main, 90);
        t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // Four moves with 20 ms of looper time between them, each a quarter of the way; e.g.
        // towards (200, 100) the first move goes to (50, (100 + title) / 4).
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(v, MotionEvent.ACTION_MOVE, x * i / 4, (y + title) * i / 4);
        }
        assertNotEquals(0, drawn(x, y)); // the dragged light is drawn under the finger
        touch(v, MotionEvent.ACTION_UP, x, y + title);
        idle();
        // After the finger lifts, the overlay is clear at that point; pixel 0 is fully
        // transparent.
        assertEquals(0, drawn(x, y));
    }

    private int drawn(int x, int y) {
        View drag = main.findViewById(R.id.drag_view);
        Bitmap b = Bitmap.createBitmap(drag.getWidth(), drag.getHeight(), Bitmap.Config.ARGB_8888);
        drag.draw(new Canvas(b));
        // A nonzero value means something was drawn at (x, y) of the drag overlay.
        return b.getPixel(x, y);
    }

    private static int centreX(View v) {
        return v.getLeft() + v.getWidth() / 2;
    }

    private static int centreY(View v) {
        return v.getTop() + v.getHeight() / 2;
    }

    @Test
    public void addRoomThroughGalleryAndCropAndKeepItAfterRestart() throws Exception {
        start();
        Room garden = addRoom("Garden");
        assertEquals("Garden", garden.getRoomNameString());
        assertEquals(Color.GREEN, pixel(garden.getRoomBg()));
        // The picture is stored as a PNG named by the room's id under Eboy on external storage.
        File saved = new File(Environment.getExternalStorageDirectory() + "/Eboy/" + garden.getID() + ".png");
        assertTrue(saved.exists());

        restart();
        // Index 1 is the room after the starting room, which the other tests read at index 0.
        Room again = state.getRoomList().get(1);
        assertEquals(garden.getID(), again.getID());
        assertEquals("Garden", again.getRoomNameString());
        assertEquals(Color.GREEN, pixel(again.getRoomBg()));

        // a picture that can't be read: saving asks for one
        File text = new File(main.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A text file is handed in as the picture URI, so saving must fail with no_image and leave
        // three rooms: the starting room, Garden and the plus room.
        Activity_Room_Edit edit = Robolectric.buildActivity(Activity_Room_Edit.class, new Intent(main, Activity_Room_Edit.class)
                .putExtra(Activity_Room_Edit.TYPE, Activity_Room_Edit.TYPE_URI).setData(Uri.fromFile(text))).setup().get();
        assertFalse(save(edit, "Hall").isFinishing());
        assertEquals(main.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
        assertEquals(3, state.getRoomList().size());
    }

    private View listRow(int i) {
        return ((ViewGroup) main.findViewById(R.id.list_horizontal)).getChildAt(i);
    }

    private void tap(View v, long ms) {
        t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        // How long the finger stays down decides between a tap and a long press; the 500 ms
        // afterwards let pending click handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dragLightsBetweenListAndRoomsTapAndLongPress() throws Exception {
        StandInLight bulb = new StandInLight(A);
        start(bulb, new StandInLight(B));
        Room bedroom = state.getRoomList().get(0);
        Light light = state.getFragment1LightAdapter().getItem(0);
        View bed = tile(bedroom);
        // The first list row goes onto the bedroom tile, which leaves one light in the list.
        drag(listRow(0), centreX(bed), centreY(bed));
        assertEquals(1, state.getFragment1LightAdapter().getCount());
        assertEquals(List.of(light), bedroom.getLight());

        // A quick tap leaves the bulb off; holding for 1000 ms instead opens the colour settings
        // screen for a result.
        tap(light.getView(), 0);
        assertFalse(bulb.on);
        tap(light.getView(), 1000);
        assertEquals(Activity_color_setting.class.getName(), started(true).getComponent().getClassName());
        // Each click on the room picture is followed by a check of the bulb: off after the first
        // click, on after the second.
        bed.findViewById(R.id.iv_room_bg).performClick();
        assertFalse(bulb.on);
        bed.findViewById(R.id.iv_room_bg).performClick();
        assertTrue(bulb.on);

        // Kitchen is added straight to State with the bedroom's picture, skipping the editor.
        Room kitchen = new Room(bedroom.getRoomBg(), "Kitchen");
        state.addRoom(kitchen);
        idle();
        View k = tile(kitchen);
        // Dragging the light's own view moves it from one room to another.
        drag(light.getView(), centreX(k), centreY(k));
        assertEquals(List.of(), bedroom.getLight());
        assertEquals(List.of(light), kitchen.getLight());
        bed = tile(bedroom);
        // The remaining list light goes to the bedroom, which empties the list before the new
        // light appears.
        drag(listRow(0), centreX(bed), centreY(bed));
        // A light found meanwhile; then the light leaves its room for the list.
        new StandInLight("C8:0F:10:00:00:0C").advertise();
        idle();
        // A y below the page height lands in the light list, so the light leaves its room and is
        // appended after the newly found light.
        drag(light.getView(), 100, state.viewPageHeight + 50);
        assertEquals(List.of(), kitchen.getLight());
        assertSame(light, state.getFragment1LightAdapter().getItem(1));

        // Its place is kept: after a restart the light goes back where it was left when it is found.
        restart(bulb, new StandInLight(B));
        // After the restart the kitchen at index 1 is still empty, and A is back at the head of
        // the list.
        assertEquals(List.of(), state.getRoomList().get(1).getLight());
        assertEquals(A, state.getFragment1LightAdapter().getItem(0).getAddress());
        k = tile(state.getRoomList().get(1));
        drag(listRow(0), centreX(k), centreY(k));
        // Once A has been dropped in the kitchen, a restart with only A advertising leaves the
        // list empty and puts A in the kitchen.
        restart(bulb);
        assertEquals(0, state.getFragment1LightAdapter().getCount());
        assertEquals(A, state.getRoomList().get(1).getLight().get(0).getAddress());
    }

    @Test
    public void editRoomByCameraThenDeleteItsLightsGoBackToTheList() throws Exception {
        start(new StandInLight(A));
        Room bedroom = state.getRoomList().get(0);
        // (100, 100) is expected to fall on the bedroom tile, the first on the page; the delete
        // step later relies on it.
        drag(listRow(0), 100, 100);
        View bed = tile(bedroom);
        // A long press shows the edit and delete layer whose parts are clicked next.
        bed.findViewById(R.id.iv_room_bg).performLongClick();
        bed.findViewById(R.id.layout_edit).performClick();
        Activity_Room_Edit edit = Robolectric.buildActivity(Activity_Room_Edit.class, started(false)).setup().get();
        edit.findViewById(R.id.room_set_bg).performClick();
        // The image dialog is opened from the editor, so its results go back to the editor.
        pickImage(edit, true);
        save(edit, "Master");
        assertEquals("Master", bedroom.getRoomNameString());
        assertEquals(Color.BLUE, pixel(bedroom.getRoomBg()));

        // The new name and the camera picture must survive a restart.
        restart(new StandInLight(A));
        bedroom = state.getRoomList().get(0);
        assertEquals("Master", bedroom.getRoomNameString());
        assertEquals(Color.BLUE, pixel(bedroom.getRoomBg()));

        assertEquals(1, bedroom.getLight().size());
        bed = tile(bedroom);
        bed.findViewById(R.id.iv_room_bg).performLongClick();
        bed.findViewById(R.id.layout_delete).performClick();
        idle();
        // Deleting leaves only the plus room, sends the room's light back to the list and removes
        // its picture file.
        assertEquals(List.of(plus()), state.getRoomList());
        assertEquals(A, state.getFragment1LightAdapter().getItem(0).getAddress());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/Eboy/" + bedroom.getID() + ".png").exists());
    }

    /** Rooms on each page, then the pager's page count. */
    private String pages() {
        // E.g. "41/2" means four rooms on the first page, one on the second, and two pages in the
        // pager.
        StringBuilder s = new StringBuilder();
        for (RoomAdapter a : state.getRoomAdapterList()) {
            s.append(a.getCount());
        }
        return s + "/" + ((ViewPager) main.findViewById(R.id.vp_bg)).getAdapter().getCount();
    }

    @Test
    public void pagesHoldFourRoomsAsRoomsAreAddedAndRemoved() throws Exception {
        start();
        List<Room> rooms = state.getRoomList();
        String[] grow = {"11/2", "3/1", "4/1", "41/2", "42/2", "43/2", "44/2", "441/3"};
        for (String expected : grow) {
            // Only the first array element is the same reference as grow[0], so the state at start
            // is checked before any room is added.
            if (expected != grow[0]) {
                // rooms is the live room list, so its size names each new room.
                state.addRoom(new Room(rooms.get(0).getRoomBg(), "R" + rooms.size()));
                idle();
            }
            assertEquals(expected, pages());
        }
        // With nine rooms in pages of four, index 8 is the first room on the third page.
        assertSame(rooms.get(8), state.getRoomAdapterList().get(2).getItem(0));
        for (String expected : new String[]{"44/2", "43/2", "42/2", "41/2", "4/1", "3/1", "11/2", "1/1"}) {
            // Removing the first room each time undoes the growth step by step until only the plus
            // room is left.
            state.removeRoom(rooms.get(0));
            idle();
            assertEquals(expected, pages());
        }
        assertTrue(rooms.get(0).isRoomPlus());
    }

    @Test
    public void aLightOnALaterPageLeavesAndComesBackToItsRoom() throws Exception {
        start(new StandInLight(A));
        // Four more rooms push the last of them onto the second page, so tile has to turn the
        // pager to reach it.
        for (int i = 1; i <= 4; i++) {
            state.addRoom(new Room(state.getRoomList().get(0).getRoomBg(), "R" + i));
            idle();
        }
        Room r4 = state.getRoomList().get(4);
        Light light = state.getFragment1LightAdapter().getItem(0);
        View v = tile(r4);
        drag(listRow(0), centreX(v), centreY(v));
        assertEquals(List.of(light), r4.getLight());
        drag(light.getView(), 100, state.viewPageHeight + 50);
        assertEquals(List.of(), r4.getLight());
        drag(listRow(0), centreX(v), centreY(v));
        restart(new StandInLight(A));
        assertEquals(A, state.getRoomList().get(4).getLight().get(0).getAddress());
        // After the restart the light is found in room 4 again, and the first room stays empty.
        assertEquals(List.of(), state.getRoomList().get(0).getLight());
    }

    @Test
    public void lightListScrollsAndPictureAndColourToolsKeepTheirRules() throws Exception {
        start(new StandInLight("C8:0F:10:00:00:01"), new StandInLight("C8:0F:10:00:00:02"),
                new StandInLight("C8:0F:10:00:00:03"), new StandInLight("C8:0F:10:00:00:04"),
                new StandInLight("C8:0F:10:00:00:05"), new StandInLight("C8:0F:10:00:00:06"));
        View list = main.findViewById(R.id.list_horizontal);
        assertEquals(6, ((ViewGroup) list).getChildCount());
        View last = listRow(5);
        // Six rows are wider than the list, so the list can scroll.
        assertTrue(last.getRight() > list.getWidth());
        t = SystemClock.uptimeMillis();
        // One gesture from x = 250 to 0 in steps of 50 drags the content left; the assert then
        // expects the offset to be clamped so that the last row ends at the list's right edge.
        for (int x = 250; x >= 0; x -= 50) {
            touch(list, x == 250 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 50);
        }
        touch(list, MotionEvent.ACTION_UP, 0, 50);
        idle();
        assertEquals(list.getWidth(), last.getRight());

        // A missing file makes openInputStream fail, so sizeBitmap returns null.
        assertEquals(null, BitmapUtils.sizeBitmap(Uri.fromFile(new File(main.getCacheDir(), "none.png")), 100, 100, main));
        assertEquals("#000000", Util.toHexEncoding(Color.BLACK));
    }
}
