/*
 * Drives the scene tab of MainActivity under Robolectric, with two StandInLight bulbs whose public
 * fields show what each scene command did to them. The helpers switch to the tab, take the next
 * started Intent, and feed touches into a grid. Each test builds the screens the app starts
 * (Activity_Scene_Edit, Activity_Scene_Info) from those intents and works them. It then checks the
 * bulbs, the scene grid, State and the scenes file read back by JsonUtils. Five scenes exist at
 * launch, so a newly saved scene is expected at position 5.
 */
package com.dordator.bleeboylight.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordator.bleeboylight.LaunchApp;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.model.Scene;
import com.dordator.bleeboyligt.tool.BitmapUtils;
import com.dordator.bleeboyligt.tool.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The scene tab: apply, add, edit and delete scenes, run from the app's start with two stand-in lights. */
@RunWith(RobolectricTestRunner.class)
public class SceneTabTest {
    /**
     * Each test gets fresh bulbs that start on, white and in colour mode, so an expected change
     * shows against those values.
     */
    private StandInLight a, b;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        a = new StandInLight("C8:0F:10:00:00:01");
        b = new StandInLight("C8:0F:10:00:00:02");
        main = LaunchApp.start(a, b);
    }

    /**
     * Selects the tab host's second tab and idles the main looper so the grid's children exist
     * before a test touches them. Clearing the started activities afterwards means started()
     * returns only an Intent caused by the test's own clicks.
     */
    private GridView scenes() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main.findViewById(R.id.gridView_scene);
    }

    /**
     * Emptying the queue after taking the Intent stops a later call from returning the same one
     * again.
     */
    private Intent started(Activity activity) {
        Intent it = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return it;
    }

    /** A finger on the picture of a grid's item i for ms milliseconds. */
    private void press(GridView grid, int i, long ms) {
        View c = grid.getChildAt(i);
        // The touch lands at the child's horizontal middle, 10 pixels below its top, which is on
        // the picture rather than further down the item.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper clock runs for ms while the finger is down: 50 gives a tap, while 1000 lets
        // the platform's long-press timeout fire first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The up event is stamped t + ms, matching the time already idled.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second more lets work posted on the up event run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tapAppliesTheSceneColourToEveryLight() {
        GridView grid = scenes();
        assertEquals(5, grid.getAdapter().getCount());
        Scene s = (Scene) grid.getAdapter().getItem(1);
        // Color.rgb gives opaque ints with 0xFF in the top byte, so the dominant colour is forced
        // opaque before it is compared with the bulb's colour.
        int c = BitmapUtils.getDominantColor(s.getBitmap()) | 0xFF000000;
        // Bulbs start white, so without this check the test could pass without the tap doing
        // anything.
        assertNotEquals(c, a.color);
        press(grid, 1, 50);
        assertEquals(c, a.color);
        assertEquals(c, b.color);
        assertTrue(a.on && b.on);
        // assertSame needs the very object the scene returns to be the fragment background, not an
        // equal copy.
        assertSame(s.getBackGroundBitmap(main), ((ImageView) main.findViewById(R.id.imageView_fragment_background)).getDrawable());
    }

    @Test
    public void addSceneWithItsOwnColoursAndFindItAfterARestart() throws Exception {
        GridView grid = scenes();
        main.findViewById(R.id.bar_right_button).performClick();
        Activity_Scene_Edit ed = Robolectric.buildActivity(Activity_Scene_Edit.class, started(main)).setup().get();
        ed.findViewById(R.id.bt_save).performClick();
        // Saving without a name must show the no_name toast, keep the editor open and add nothing
        // to the grid.
        assertEquals(main.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        assertFalse(ed.isFinishing());
        assertEquals(5, grid.getAdapter().getCount());

        ((EditText) ed.findViewById(R.id.et_scene_name)).setText("Night");
        ((CheckBox) ed.findViewById(R.id.cb_unify_color)).setChecked(false);
        GridView lights = ed.findViewById(R.id.gv_scene_light);
        ((CheckBox) lights.getChildAt(0).findViewById(R.id.checkBox_light)).setChecked(true);
        // A short tap on the first light in the editor switches bulb a off, since it started on.
        press(lights, 0, 50);
        assertFalse(a.on);
        press(lights, 0, 1000);
        // A long press opens the colour screen instead, with request code 4; the reply names the
        // light by ADDRESS and gives the chosen COLOR.
        ShadowActivity.IntentForResult colour = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(4, colour.requestCode);
        shadowOf(ed).receiveResult(colour.intent, Activity.RESULT_OK,
                new Intent().putExtra("ADDRESS", a.address).putExtra("COLOR", Color.RED));
        ed.findViewById(R.id.bt_save).performClick();
        assertTrue(ed.isFinishing());

        // Scene 1 first gives b a known colour. The new scene at position 5 must then turn a on
        // and red, although the editor switched it off, and leave unselected b at that colour.
        grid.performItemClick(null, 1, 1);
        int other = b.color;
        grid.performItemClick(null, 5, 5);
        assertEquals(Color.RED, a.color);
        assertTrue(a.on);
        assertEquals(other, b.color);

        // Tearing the activity down and launching again makes the scene come back from storage
        // rather than from memory.
        LaunchApp.controller.pause().stop().destroy();
        main = LaunchApp.start(a, b);
        grid = scenes();
        assertEquals(6, grid.getAdapter().getCount());
        Scene s = (Scene) grid.getAdapter().getItem(5);
        assertEquals("Night", s.getSceneName());
        assertFalse(s.isUnifyColor());
        assertTrue(s.isSelected(a.address));
        assertFalse(s.isSelected(b.address));
        // Applying scene 0 in between means the red must come from the reloaded scene, not from
        // the bulb's leftover colour.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 5, 5);
        assertEquals(Color.RED, a.color);
    }

    @Test
    public void aNewPictureGivesTheSceneItsColour() throws Exception {
        GridView grid = scenes();
        main.findViewById(R.id.bar_right_button).performClick();
        Activity_Scene_Edit ed = Robolectric.buildActivity(Activity_Scene_Edit.class, started(main)).setup().get();
        ed.findViewById(R.id.iv_scene_image).performClick();
        // The second item of the dialog shown for the picture starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(ed).getNextStartedActivityForResult();
        // Every pixel of the 50 by 50 picture is red, so whatever colour the app takes as dominant
        // must be red.
        File f = new File(Environment.getExternalStorageDirectory(), "red.png");
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The crop screen answers with the Uri of the picture it saved.
        ShadowActivity.IntentForResult crop = shadowOf(ed).getNextStartedActivityForResult();
        // The picker's reply leads to a crop screen started with request code 3.
        assertEquals(3, crop.requestCode);
        shadowOf(ed).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(Activity_crop_image.IMAGE, Uri.fromFile(f)));
        ((EditText) ed.findViewById(R.id.et_scene_name)).setText("Red");
        ed.findViewById(R.id.bt_save).performClick();
        grid.performItemClick(null, 5, 5);
        assertEquals(Color.RED, a.color);
        assertEquals(Color.RED, b.color);
    }

    @Test
    public void editAndDeleteFromTheDetails() {
        GridView grid = scenes();
        Scene s = (Scene) grid.getAdapter().getItem(2);
        // A long press on scene 2 opens its details screen.
        press(grid, 2, 1000);
        ActivityController<Activity_Scene_Info> info =
                Robolectric.buildActivity(Activity_Scene_Info.class, started(main)).setup();
        TextView name = info.get().findViewById(R.id.tv_scene_info_name);
        assertEquals(s.getSceneName(), name.getText().toString());

        info.get().findViewById(R.id.bt_scene_edit).performClick();
        Activity_Scene_Edit ed = Robolectric.buildActivity(Activity_Scene_Edit.class, started(info.get())).setup().get();
        GridView lights = ed.findViewById(R.id.gv_scene_light);
        ((CheckBox) lights.getChildAt(0).findViewById(R.id.checkBox_light)).setChecked(true);
        // Checking a light in the editor changes the same Scene object at once.
        assertTrue(s.isSelected(a.address));
        ed.onBackPressed();
        // Leaving with back must undo that unsaved change on that object.
        assertFalse(s.isSelected(a.address));

        info.get().findViewById(R.id.bt_scene_edit).performClick();
        ed = Robolectric.buildActivity(Activity_Scene_Edit.class, started(info.get())).setup().get();
        ((EditText) ed.findViewById(R.id.et_scene_name)).setText("Party");
        ed.findViewById(R.id.bt_save).performClick();
        // The name is read again only after the details screen pauses and resumes, so the saved
        // name is expected once the screen is back in front.
        info.pause().resume();
        assertEquals("Party", name.getText().toString());
        assertEquals("Party", JsonUtils.parseScene(main).get(2).getSceneName());

        info.get().findViewById(R.id.bt_scene_delete).performClick();
        // Deleting must remove the scene from State by its ID, from the grid and from the scenes
        // file, leaving four of the five.
        assertNull(State.getState().getScene(s.getID()));
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(4, JsonUtils.parseScene(main).size());
    }
}
