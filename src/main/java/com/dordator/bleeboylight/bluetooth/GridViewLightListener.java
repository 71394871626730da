/*
 * Handles taps and long presses on a grid of scene lights. A tap posts a ColorChang event that
 * flips the light's on state, then updates State and the adapter with that same flipped value. A
 * long press opens Activity_color_setting with the light's address and color, and expects a result
 * under request code 4.
 */
package com.dordator.bleeboylight.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.activity.Activity_color_setting;
import com.dordator.bleeboylight.adapter.SceneLightAdapter;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.model.Light;

import de.greenrobot.event.EventBus;

public class GridViewLightListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Activity activity;
    private State state;
    /**
     * The activity that receives the color-picker result must check for this request code.
     */
    private static final int COLOR_REQUEST_CODE = 4;

    public GridViewLightListener(Activity activity) {
        state=State.getState();
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SceneLightAdapter adapter = (SceneLightAdapter) parent.getAdapter();
        Light light = adapter.getItem(position);
        EventBus.getDefault().post(new ColorChang(light.getAddress(), light.getColor(), !light.isTurnOn));
        // The -1 goes in the color slot and the flipped isTurnOn goes in the on-state slot,
        // matching the event posted above. DragControl passes the same -1 for a single tap.
        state.updateViewColor(light.getAddress(), -1, !light.isTurnOn);
        adapter.changLight(light);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Light light = (Light) parent.getAdapter().getItem(position);
        Intent colorPickerIntent = new Intent(activity, Activity_color_setting.class);
        colorPickerIntent.putExtra(State.ADDRESS, light.getAddress());
        colorPickerIntent.putExtra(State.COLOR, light.getColor());
        activity.startActivityForResult(colorPickerIntent, COLOR_REQUEST_CODE);


        // Returning true consumes the long press, so Android does not also deliver an item click
        // for the same touch.
        return true;
    }
}
