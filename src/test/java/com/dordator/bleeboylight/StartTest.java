/*
 * Checks how MainActivity starts the first time and the next time. On a first launch it builds the
 * four tabs, opens the Activity_HowTO guide and saves one default room and five scenes, which
 * JsonUtils reads back. The first activity is destroyed before a second launch, which opens no
 * guide and shows those saved items through State. The other test reads the version shown on the
 * settings tab and walks the guide from its settings link to its last page, whose button closes
 * it.
 */
package com.dordator.bleeboylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordator.bleeboylight.activity.Activity_HowTO;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboyligt.tool.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheGuideAndSavesDefaultsWhichTheNextStartLoads() throws Exception {
        MainActivity main = LaunchApp.start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Each tab is looked up by its label string used as the tag.
        for (int id : new int[]{R.string.navigation_led, R.string.navigation_scene,
                R.string.navigation_music, R.string.navigation_setting}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(main.getString(id)));
        }
        // Nothing is saved before the first start, and that start opens the guide.
        assertEquals(Activity_HowTO.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LaunchApp.controller.pause().stop().destroy();

        // Reads back what the first run saved, with main as the Context.
        List<Room> rooms = JsonUtils.parseRoom(main);
        assertEquals(1, rooms.size());
        assertEquals(main.getString(R.string.bedroom), rooms.get(0).getRoomNameString());
        assertEquals(5, JsonUtils.parseScene(main).size());

        main = LaunchApp.start();
        // The second start opens no guide.
        assertNull(shadowOf(main).getNextStartedActivity());
        List<String> names = new ArrayList<String>();
        for (Room r : State.getState().getRoomList()) {
            // Rooms for which isRoomPlus is true are recorded as +; the list is the saved bedroom
            // followed by one such entry.
            names.add(r.isRoomPlus() ? "+" : r.getRoomNameString());
        }
        assertEquals("[" + main.getString(R.string.bedroom) + ", +]", names.toString());
        names.clear();
        for (int i = 0; i < State.getState().getSceneAdapter().getCount(); i++) {
            names.add(State.getState().getSceneAdapter().getItem(i).getSceneName());
        }
        // The adapter lists the five saved scenes in this order.
        assertEquals("[Reading time, Cool, Captivate, Romantic, Bright]", names.toString());
    }

    @Test
    public void settingsShowTheVersionAndTheGuideClosesFromItsLastPage() throws Exception {
        MainActivity main = LaunchApp.start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(main.getString(R.string.navigation_setting));
        shadowOf(main.getMainLooper()).idle();
        TextView version = main.findViewById(R.id.textView_version);
        assertEquals("Version 1.0", version.getText().toString());

        // Drains the guide intent left by the first start, so the next read is the one the howTo
        // field starts.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.editText_howTo).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_HowTO.class.getName(), guide.getComponent().getClassName());

        // Built from the captured intent, since Robolectric records started activities without
        // creating them.
        Activity_HowTO howTo = Robolectric.buildActivity(Activity_HowTO.class, guide).setup().get();
        android.support.v4.view.ViewPager pager = howTo.findViewById(R.id.page_how_to);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, where start_use is clicked, and the click
        // finishes the guide.
        pager.setCurrentItem(3);
        shadowOf(howTo.getMainLooper()).idle();
        howTo.findViewById(R.id.start_use).performClick();
        assertEquals(true, howTo.isFinishing());
    }
}
