/*
 * Shows one scene read-only. onCreate only binds the views, keeps the id from SCENE_ID and sets
 * the listeners; onResume looks the scene up again and rebuilds its name, picture, colour mode and
 * one row per light. Edit opens Activity_Scene_Edit with the same id and no SCENE_ACTION, so the
 * editor treats it as an edit. Delete removes the scene from State, saves and closes. Since the
 * lookup repeats on every resume, the screen closes itself once the id no longer finds a scene.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightBitmapFactory;
import com.dordator.bleeboylight.model.Scene;
import com.dordator.bleeboyligt.tool.OperateHardware;

/**
 * Shows the scene named by SCENE_ID: its name, picture and lights. Edit opens the scene editor on
 * it; delete removes it.
 */
public class Activity_Scene_Info extends Activity {
	public static final String TAG = "Activity_Scene_Info";

	private TextView tv_sceneName;
	private TextView tv_unifyColor;
	private ImageView sceneImage;
	private LinearLayout layout_lights;
	private Button bt_edit;
	private Button bt_delete;

	private String sceneID;
	private Scene scene;
	private State state = State.getState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_scene_info);
		tv_sceneName = (TextView) findViewById(R.id.tv_scene_info_name);
		tv_unifyColor = (TextView) findViewById(R.id.tv_scene_info_unify);
		sceneImage = (ImageView) findViewById(R.id.iv_scene_info_image);
		layout_lights = (LinearLayout) findViewById(R.id.layout_scene_info_lights);
		bt_edit = (Button) findViewById(R.id.bt_scene_edit);
		bt_delete = (Button) findViewById(R.id.bt_scene_delete);

		// Only the id is kept; the scene object is fetched again in onResume.
		sceneID = getIntent().getStringExtra(Activity_Scene_Edit.SCENE_ID);
		setListener();
	}

	/**
	 * The views are filled on every resume, so changes made in the editor show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		scene = state.getScene(sceneID);
		// A null lookup closes the screen instead of showing empty views.
		if (scene == null) {
			finish();
			return;
		}
		tv_sceneName.setText(scene.getSceneName());
		sceneImage.setImageBitmap(scene.getBitmap());
		tv_unifyColor.setText(scene.isUnifyColor() ? R.string.scene_unify_color : R.string.scene_own_color);
		// Rows are rebuilt from scratch, so lights taken out in the editor disappear.
		layout_lights.removeAllViews();
		// Light icons are 40 dp wide, converted to pixels for this screen's density.
		int width = OperateHardware.dip2px(this, 40f);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Light l : scene.getAllLight()) {
			// Inflating with the parent but without attaching gives the row the container's layout
			// params; it is added below. A light that is off is drawn black.
			View item = inflater.inflate(R.layout.light_item, layout_lights, false);
			((ImageView) item.findViewById(R.id.hv_item_led)).setImageBitmap(
					LightBitmapFactory.getBitmap(l.isTurnOn ? l.getColor() : Color.BLACK, width));
			((TextView) item.findViewById(R.id.editText_light_name)).setText(l.getName());
			// The row's check box is hidden, as this list only shows the lights.
			item.findViewById(R.id.checkBox_light).setVisibility(View.GONE);
			layout_lights.addView(item);
		}
	}

	private void setListener() {
		bt_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(Activity_Scene_Info.this, Activity_Scene_Edit.class);
				it.putExtra(Activity_Scene_Edit.SCENE_ID, sceneID);
				startActivity(it);
			}
		});
		bt_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes the scene found in the last onResume.
				state.removeScene(scene);
				state.saveScene();
				finish();
			}
		});
	}

}
