/*
 * Lets the user add a scene or edit a stored one through the shared State. onCreate reads the
 * action and id from the intent, loads the stored scene or builds a new one with a default
 * picture, and points the shared SceneLightAdapter grid at that scene object. Because the grid
 * works on the scene itself while editing, cancelling an edit puts back the light list saved in
 * primaryLights, while an unsaved new scene is simply dropped. A picture comes from the picker or
 * camera and goes through a 1:1 crop before it is shown. Save needs a non-empty trimmed name.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.adapter.SceneLightAdapter;
import com.dordator.bleeboylight.bluetooth.GridViewLightListener;
import com.dordator.bleeboylight.control.ImageSelectDialog;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Scene;
import com.dordator.bleeboyligt.tool.OperateHardware;

import java.io.File;

/**
 * Adds a scene (SCENE_ACTION 1) or edits the one named by SCENE_ID: name, picture, one colour for
 * all lights or each light its own, and the lights with their colours.
 */
public class Activity_Scene_Edit extends Activity {
	public static final String TAG = "Activity_Scene_Edit";

	public static final String SCENE_ACTION = "SCENE_ACTION";
	public static final String SCENE_ID = "SCENE_ID";
	/**
	 * Any other SCENE_ACTION value, including a missing extra (read as 0), opens the editor on an
	 * existing scene.
	 */
	public static final int ACTION_ADD = 1;
	/**
	 * The colour screen's request code; the gallery (0), camera (1) and crop (3) use bare numbers
	 * in onActivityResult and startPhotoZoom.
	 */
	private static final int COLOR_REQUEST_CODE = 4;

	private Button bt_save;
	private Button bt_cancel;
	private EditText et_sceneName;
	private ImageView sceneImage;
	private CheckBox cb_unifyColor;
	private GridView gv_light;
	private SceneLightAdapter sceneLightAdapter;
	private Bitmap bitmap;

	private Scene scene;
	/**
	 * Copies of the edited scene's lights, put back when the editor is left without saving.
	 */
	private Scene primaryLights;
	/**
	 * Decides whether cancel restores lights and whether save calls editScene or addScene.
	 */
	private boolean isEdit;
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

		setContentView(R.layout.activity_scene_edit);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		et_sceneName = (EditText) findViewById(R.id.et_scene_name);
		sceneImage = (ImageView) findViewById(R.id.iv_scene_image);
		cb_unifyColor = (CheckBox) findViewById(R.id.cb_unify_color);
		gv_light = (GridView) findViewById(R.id.gv_scene_light);

		Intent intent = getIntent();
		isEdit = intent.getIntExtra(SCENE_ACTION, 0) != ACTION_ADD;
		if (isEdit) {
			Log.i(TAG, "onCreate  isEdit");
			// A scene must exist for SCENE_ID; its bitmap and name seed the views.
			scene = state.getScene(intent.getStringExtra(SCENE_ID));
			bitmap = scene.getBitmap();
			et_sceneName.setText(scene.getSceneName());
			// Only the light list is kept here, so cancel can restore the same set; the name and
			// picture given to the constructor are not used.
			primaryLights = new Scene(null, null);
			for (Light l : scene.getAllLight()) {
				primaryLights.addLight(l);
			}
		} else {
			Log.i(TAG, "onCreate  not isEdit");
			// A new scene starts with the first default picture until another one is chosen.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mode1);
			scene = new Scene("", bitmap);
		}
		sceneImage.setImageBitmap(bitmap);
		// The check box starts from the stored flag and is written back only on save.
		cb_unifyColor.setChecked(scene.isUnifyColor());

		// The grid shows every found light; its check boxes add lights to or remove them from the
		// scene.
		sceneLightAdapter = state.getSceneLightAdapter();
		// The adapter comes from State, so it is pointed at this scene each time the editor opens.
		sceneLightAdapter.setScene(scene);
		gv_light.setAdapter(sceneLightAdapter);
		setListener();
	}

	private void setListener() {
		// One listener handles both taps and long presses on the light grid.
		GridViewLightListener lightListener = new GridViewLightListener(this);
		gv_light.setOnItemClickListener(lightListener);
		gv_light.setOnItemLongClickListener(lightListener);
		bt_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				action_save();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});
		sceneImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImageSelectDialog.buildDialog(Activity_Scene_Edit.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Both the cancel button and the back key end here; clearing and then re-adding restores the
	 * list in its original order.
	 */
	private void cancel() {
		if (isEdit) {
			scene.getAllLight().clear();
			for (Light l : primaryLights.getAllLight()) {
				scene.addLight(l);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera, crop or colour screen leaves the scene unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 0:
			// 返回所选图片的 Uri
			startPhotoZoom(data.getData());
			break;
		case 1:
			// 调取相机.存储卡
			if (OperateHardware.existSDcard()) {
				// The photo is read from the fixed DCIM file named by Activity_Room_Edit.TEMP, not
				// from data.
				File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File temp = new File(dcim, Activity_Room_Edit.TEMP + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, R.string.no_sd, Toast.LENGTH_LONG).show();
			}
			break;
		case 3:
			// 裁剪结果
			getImageToView(data);
			break;
		case COLOR_REQUEST_CODE:
			// The colour screen has already sent the colour to the light; the scene keeps it.
			String address = data.getStringExtra(State.ADDRESS);
			// The light's cold/warm flag and levels, then its colour (white if absent), are stored
			// in State by address, and the grid cell is refreshed from the updated light.
			state.setColdWarm(address, data.getBooleanExtra(State.ISCOLDWARM, false),
					data.getIntExtra(State.COLD, 0), data.getIntExtra(State.WARM, 0));
			state.updateViewColor(address, data.getIntExtra(State.COLOR, Color.WHITE), true);
			sceneLightAdapter.changLight(state.getLight(address));
			break;
		default:
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(getApplicationContext(),
				Activity_crop_image.class);
		intent.putExtra(Activity_crop_image.IMAGE, uri);
		intent.putExtra(Activity_crop_image.RATIO_X, 1);
		intent.putExtra(Activity_crop_image.RATIO_Y, 1);
		// The crop result returns under request code 3 and goes to getImageToView; a 1:1 ratio
		// gives a square picture.
		startActivityForResult(intent, 3);
	}

	private void getImageToView(Intent data) {
		// The crop screen returns its picture as a Uri under the same IMAGE key used to send one.
		Uri result_uri = (Uri) data.getParcelableExtra(Activity_crop_image.IMAGE);
		// If opening the stream throws, bitmap keeps its previous value and an error toast is
		// shown.
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(result_uri));
			sceneImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	private void action_save() {
		String sceneName = et_sceneName.getText().toString().trim();
		// A name of only spaces counts as empty, and the editor stays open.
		if (sceneName.equals("")) {
			Toast.makeText(this, R.string.no_name, Toast.LENGTH_SHORT).show();
		} else {
			scene.setSceneName(sceneName);
			// The flag is set before the bitmap, so setBitmap takes the shared colour from it.
			scene.setUnifyColor(cb_unifyColor.isChecked());
			// A new scene that never got another picture keeps the default one chosen in onCreate.
			scene.setBitmap(bitmap);
			if (isEdit) {
				state.editScene(scene);
			} else {
				state.addScene(scene);
			}
			// Called after either branch, then the editor closes.
			state.saveScene();
			finish();
		}
	}

}
