/*
 * Creates a new room or edits an existing one, where a room is a name plus a background bitmap
 * stored in State's room list. The TYPE extra picks the mode. ROOM_ID edits the room at index
 * "ID"; any other value creates a room from the image URI in the intent data, decoded to fit the
 * screen width. A picked or photographed image goes to Activity_crop_image with a 1:1 ratio under
 * request code 3, and the cropped result becomes the new bitmap. Saving checks for a name and an
 * image, scales the image, writes it to State and finishes.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.control.ImageSelectDialog;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboyligt.tool.BitmapUtils;
import com.dordator.bleeboyligt.tool.OperateHardware;

import java.io.File;
import java.io.InputStream;

public class Activity_Room_Edit extends Activity {
	public static final String TAG = "Activity_Room_Edit";

	/**
	 * Extra keys and values: TYPE holds the mode, and TYPE_ROOM_ID is the value that means edit.
	 */
	public static final String TYPE = "TYPE";
	public static final String TYPE_URI = "URI";
	public static final String TYPE_EXTRAS = "TYPE_EXTRAS";
	public static final String TYPE_ROOM_ID = "ROOM_ID";
	public static final String ROOM_NAME = "RoomName";
	public static final String TEMP = "temp";

	private int request;
	
	private Button bt_save;
	private Button bt_cancel;
	private Uri mUri;
	private EditText et_roomName;
	private ImageView roombg;
	private Bitmap bitmap;

	private int roomID;
	private int width;
	private boolean isEdit;
	/**
	 * Marks edit mode; it decides whether save updates the room at roomID or adds a new Room.
	 */
	private boolean isBitmap;

	private String roomName;
	private State state = State.getState();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_cropperroom);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		et_roomName = (EditText) findViewById(R.id.et_room_name);
		roombg = (ImageView) findViewById(R.id.room_set_bg);

		mContext = getApplicationContext();
		// Screen width is used for both bounds when decoding the incoming image.
		width = OperateHardware.getSreenWidth(mContext);
		// The keyboard is forced visible only when the name field actually takes focus.
		if (et_roomName.requestFocus()) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		Intent intent=getIntent();
		// Callers must supply a TYPE extra; ROOM_ID means edit, and any other string means create.
		isEdit = intent.getStringExtra(TYPE).equals(TYPE_ROOM_ID); 
		
		if (isEdit) {
			Log.i(TAG, "onCreate  isEdit");
			// ID defaults to 0 and is used directly as an index into State's room list.
			roomID =intent.getIntExtra("ID", 0);
			bitmap = state.getRoomList().get(roomID).getRoomBg();
			roomName = state.getRoomList().get(roomID).getRoomNameString();
		}else {
			Log.i(TAG, "onCreate  not isEdit");
			mUri =intent.getData();
			bitmap = BitmapUtils.sizeBitmap(mUri, width, width, getApplicationContext());		
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
		if (bitmap != null) {
			roombg.setImageBitmap(bitmap);
		}
		// In create mode roomName is still unset here, so the field starts empty.
		et_roomName.setText(roomName);
		setListener();
	}

	private void setListener() {
		bt_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				action_save();
			}
		});
		et_roomName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Enter and D-pad centre are consumed on both press and release; the keyboard is
				// hidden only on release.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);
						}
					}
					flag = true;// 截获系统跳转动作
				}
				return flag;
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		roombg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				ImageSelectDialog.buildDialog(Activity_Room_Edit.this);
					
				}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped before data is read, since data may then be absent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// Code 0 carries the chosen image's URI in data.
		case 0:
			// 返回所选图片的 Uri
			startPhotoZoom(data.getData());
			break;
		case 1:
			// 调取相机.存储卡
			if (OperateHardware.existSDcard()) {
				File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File temp = new File(dcim, TEMP + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, R.string.no_sd, Toast.LENGTH_LONG).show();
			}
			break;
		// Matches the request code passed in startPhotoZoom.
		case 3:
			// 裁剪结果
			getImageToView(data);
			break;
		default:
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(getApplicationContext(),
				Activity_crop_image.class);
		intent.putExtra(Activity_crop_image.IMAGE, uri);
		// A 1 by 1 ratio crops to a square, which fits the square scaling done on save.
		intent.putExtra(Activity_crop_image.RATIO_X, 1);
		intent.putExtra(Activity_crop_image.RATIO_Y, 1);
		startActivityForResult(intent, 3);
	}

	private void getImageToView(Intent data) {
		Log.i("IMAGE", "get image result");
		// The crop screen returns the result URI under the same IMAGE key used to send the input.
		Uri result_uri = (Uri) data.getParcelableExtra(Activity_crop_image.IMAGE);
		try {
			InputStream in = getContentResolver().openInputStream(result_uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			roombg.setImageBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			bitmap = BitmapFactory. decodeResource(getResources(), R.drawable.btn_takephoto); 
			roombg.setImageBitmap(bitmap);
		}
	}

	private void action_save() {
		roomName = et_roomName.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is rejected.
		if (roomName.equals("") || roomName == null) {
			Toast.makeText(this, R.string.no_name, Toast.LENGTH_SHORT).show();
		} else if (bitmap == null) {
			Toast.makeText(this, R.string.no_image, Toast.LENGTH_SHORT).show();
		} else {
			// It is scaled to a square half the pager width on each
			// side; for example, viewPageWidth 1080 gives 540x540.
			Bitmap roomBitmap = Bitmap.createScaledBitmap(bitmap,
					state.viewPageWidth/2, state.viewPageWidth/2, false);
			if (isEdit) {
				// Edit mode changes the existing Room object in place, then tells State which
				// index changed.
				state.getRoomList().get(roomID).setRoomBg(roomBitmap);
				state.getRoomList().get(roomID).setRoomNameString(roomName);
				state.editRoom(roomID);
			}else {
				Room room = new Room(roomBitmap, roomName);
 				// Create mode adds a new Room to State instead.
 				state.addRoom(room);
 				Log.i(TAG, "action_save bitmap "+roomBitmap.hashCode());
			}
			finish();
		}
	}

}
