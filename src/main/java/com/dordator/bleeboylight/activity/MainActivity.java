/*
 * Hosts the four-tab main screen and owns BLE scanning for the app. onCreate checks for BLE
 * support, creates the scan callback that fits the SDK level, and binds BluetoothLeService. Once
 * the service connects, scanning starts; onPause stops it and onResume starts it again. Scan hits
 * are not handled here but posted to the default EventBus as DeviceResult (SDK 20 and up) or
 * DeviceFind (older). The action bar's right button acts on the current tab's fragment, fetched
 * from the shared State singleton, and its icon follows the selected tab.
 */
package com.dordator.bleeboylight.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.bluetooth.BluetoothLeService;
import com.dordator.bleeboylight.control.event.DeviceFind;
import com.dordator.bleeboylight.control.event.DeviceResult;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/************************************** 變數設定 **********************************************/
	/**
	 * 初始化標題列
	 */
	private ActionBar actionBar;
	/**
	 * Assigned in setUpIntent before its tab loop, which getTabItemView depends on.
	 */
	private LayoutInflater layoutInflater;
	private int i = 0;
	private final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * 藍芽搜索
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager bluetoothManager;
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Only one of the two callbacks gets created, chosen by the same SDK 20 threshold that
	 * controlDeviceScan uses, so the branch that scans always finds its own callback.
	 */
	private ScanCallback mFiveScanCallback;
	private static final long SCAN_PERIOD = 10000;// 10 sec
	/**
	 * Bound from checkBluetooth. Scanning cannot start until this sets mBluetoothLeService,
	 * because controlDeviceScan returns early while it is null.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG,"onServiceConnected ");
			// The scan request in onResume usually arrives before the asynchronous bind completes
			// and does nothing, so this call is what starts the first scan. If initialize then
			// fails, the activity finishes.
			controlDeviceScan(true);
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.i(TAG,"onServiceDisconnected ");
			// With the field null again, controlDeviceScan ignores requests until the service
			// reconnects.
			mBluetoothLeService = null;
		}
	};
	/**
	 * 初始化Fragment陣列
	 */
	private FragmentTabHost mTabHost;
	/**
	 * Index-aligned with mTabIconArray and mTabTextArray: tab i uses entry i of each, so all three
	 * need the same length and order. The positions 0 to 3 (led, scene, music, setting) are also
	 * the case values in onTabChanged and onClick.
	 */
	private Class<?>[] fragmentArray = new Class<?>[] { Fragment_Led.class, Fragment_Scene.class, Fragment_Music.class,
			Fragment_Setting.class };

	// 定義可被改變的圖片(上方導航)
	private int[] mTabIconArray = new int[] { R.drawable.navigation_led_selector, R.drawable.navigation_scene_selector,
			R.drawable.navigation_music_selector, R.drawable.navigation_setting_selector };

	// 上方導航文字
	private int[] mTabTextArray = new int[] { R.string.navigation_led, R.string.navigation_scene,
			R.string.navigation_music, R.string.navigation_setting };

	/************************************** 變數設定 **********************************************/

	/** 蓝芽连线 **/
	private boolean mScanning = false;
	private Handler mHandlers = new Handler();
	private BluetoothLeService mBluetoothLeService = null;

	/**
	 * Starts true and is cleared by checkBluetooth when the BLE feature or the adapter is missing.
	 * When false, it blocks every scan request.
	 */
	private boolean isSupportBLE = true;
	/**
	 * Shared singleton that supplies the live fragment instances used by onClick and handles
	 * persistence on pause and cleanup on destroy.
	 */
	private State state = State.getState();
	private HashSet<String> hashAddresSet = null;
	private EventBus eventBus = EventBus.getDefault();

	private BluetoothLeScanner mBluetoothLeScanner = null;

	private static final String PACKAGE_NAME = "com.blelight_lamp.bleeboylight";

	private static final String VERSION_KEY = "VERSION_KEY";

	private long HOME_INTERVAL = 2 * 1000;
	private long homeFirstTime = -1;
	private long homeLastTime = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state.setActivity_Fragment_Size(getApplicationContext(), this);
		setContentView(R.layout.activity_main);

		// 透明狀態列
		
		if (Build.VERSION.SDK_INT >= 19) {
			// These translucent window flags exist only from API 19, hence the version check.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		hashAddresSet = new HashSet<String>();
		
		// Creates the scan callback and starts binding the service; the rest of the scan start-up
		// is driven from onServiceConnected.
		checkBluetooth();

		initActionBar();

		// 設置導航
		setUpIntent();

		this.findViewById(R.id.bar_right_button).setOnClickListener(this);
		this.findViewById(R.id.bar_left_button).setOnClickListener(this);

	}

	/**
	 * On SDK below 19 the unsupported message gets a suffix. On Android 4.3, for example, it reads
	 * ble_not_supported, a newline, sdkVersion, "4.3,", then updateSDK. bluetoothStatus calls this
	 * again on each scan start when not already scanning, so the callback is recreated and
	 * bindService is called again each time.
	 */
	@TargetApi(18)
	private void checkBluetooth() {
		Boolean isLowVersionSDK = Build.VERSION.SDK_INT < 19;
		String SDKupdate = "";

		// android 4.3以下更新sdk
		if (isLowVersionSDK) {
			SDKupdate = "\n" + getResources().getString(R.string.sdkVersion) + Build.VERSION.RELEASE + ","
					+ getResources().getString(R.string.updateSDK);
		}
		// 手机是否可以支援ble
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			isSupportBLE = false;

			dialog(getResources().getString(R.string.ble_not_supported) + SDKupdate);

		} else {
			// Initializes Bluetooth adapter.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (isSupportBLE != true || mBluetoothAdapter == null) {
				isSupportBLE = false;
				dialog(getResources().getString(R.string.ble_not_supported) + SDKupdate);

			} else {

				// SDK 20 and up uses the BluetoothLeScanner API with ScanCallback; older devices
				// use the adapter's LeScanCallback.
				if (Build.VERSION.SDK_INT >= 20) {
					createFiveScanCallBack();
				} else {
					createScanCallBack();
				}

				Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
				bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

			}
		}

	}

	/**
	 * Plain notice with one confirm button that only dismisses it.
	 */
	protected void dialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str).setTitle(R.string.prompt)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create().show();
	}


	// 初始化標題列
	private void initActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// onTabChanged later looks up bar_right_button inside this custom view, so this layout
		// must contain that id.
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}


	/**
	 * 設置Fragment上方導航列圖案
	 */
	private void setUpIntent() {

		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; realtabcontent is the container where the selected
		// fragment is shown.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		final int fragmentCount = fragmentArray.length;
		for (int i = 0; i < fragmentCount; ++i) {
			// 建立選項標籤
			TabHost.TabSpec spec = mTabHost.newTabSpec(getResources().getString(mTabTextArray[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(spec, fragmentArray[i], null);
		}

		// 當選項標籤被選取時，執行此動作
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 選取哪個分頁

				int currentTab = mTabHost.getCurrentTab();
				ImageView rightButton = (ImageView) actionBar.getCustomView().findViewById(R.id.bar_right_button);
				int drawableID = 0;
				// The setting tab (3) has no case, so drawableID stays 0 and the button's image
				// resource is set to 0.
				switch (currentTab) {
					case 0:
						drawableID = R.drawable.multi_bulbs;
						break;
					case 1:
						drawableID = R.drawable.btn_add;
						break;
					case 2:
						drawableID = R.drawable.btn_musiclist;
						break;

				}
				rightButton.setImageResource(drawableID);
			}
		});

	}

	/**
	 * Builds the indicator for tab index from the icon selector and label at the same index.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		imageView.setImageResource(mTabIconArray[index]);
		textView.setText(mTabTextArray[index]);
		return view;
	}


	/**
	 * Runs only while not scanning. It re-checks Bluetooth support and, if the adapter is off,
	 * asks the user through the system enable dialog, using request code REQUEST_ENABLE_BT.
	 */
	private void bluetoothStatus() {

		if (!mScanning) {

			checkBluetooth();

			if (!mBluetoothAdapter.isEnabled() || mBluetoothAdapter==null) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}

		}
	}

	/**
	 * 開始或停止藍芽掃描
	 * 
	 * @param enable
	 */
	@TargetApi(21)
	public void controlDeviceScan(boolean enable) {
		
	
		// Does nothing until BLE support is confirmed and the service is bound. For example, on
		// SDK 23 with enable true, it calls bluetoothStatus, fetches the scanner and starts a scan
		// only if both the scanner and the callback exist.
		if (isSupportBLE && mBluetoothLeService!=null) {

			if (Build.VERSION.SDK_INT >= 20) {

				Log.e("此为android5.0以上的扫描---版本", "" + Build.VERSION.SDK_INT);
				if (enable) {

					bluetoothStatus();

					// getBluetoothLeScanner returns null while Bluetooth is off, which is why the
					// start and stop paths both null-check it.
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

					if(mBluetoothLeScanner!=null && mFiveScanCallback!=null){
						
					mBluetoothLeScanner.startScan(mFiveScanCallback);

					}
					// Set whether or not startScan actually ran, so bluetoothStatus skips its
					// checks until a stop clears the flag.
					mScanning = true;

				} else {
					if (mBluetoothLeScanner != null && mFiveScanCallback != null) {
						mBluetoothLeScanner.stopScan(mFiveScanCallback);
					}

					mScanning = false;
				}
			} else {

				if (enable) {

					bluetoothStatus();

					Log.e("此为android5.0以下的扫描---版本", "" + Build.VERSION.SDK_INT);
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					mScanning = true;

				} else {
					Log.i(TAG,"stop Scan");
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}

			}

		}

	}


	@TargetApi(21)
	private void createFiveScanCallBack() {
		mFiveScanCallback = new ScanCallback() {

			@Override
			public void onScanResult(int callbackType, ScanResult result) {

				// Each advertisement is posted as-is with no filtering or de-duplication. Batch
				// results and scan failures only go to the empty base methods and are not posted.
				eventBus.post(new DeviceResult(result));

			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				super.onBatchScanResults(results);
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);
			}
		};

	}

	/**
	 * Android 4.3版本的扫描
	 */
	@TargetApi(18)
	private void createScanCallBack() {
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				// Posting from the main thread means subscribers using EventBus's default
				// posting-thread mode get DeviceFind on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						eventBus.post(new DeviceFind(device, scanRecord));

					}
				});
			}
		};

	}


	/**
	 * Only bar_right_button has a case, and it acts for tabs 0 to 2: it opens color setting for
	 * all devices (State.ALL_DEVICE, -1), adds a scene, or opens the music list.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
			case R.id.bar_right_button:
				int currentTab = mTabHost.getCurrentTab();
				switch (currentTab) {
					case 0:
						Fragment_Led fragment_led = state.getFragment_led();
						fragment_led.startSetColorActivity(State.ALL_DEVICE, -1);

						break;

					case 1:
						Fragment_Scene fragment_scene = state.getFragment_scene();
						fragment_scene.startSceneAdd();

						break;

					case 2:
						Fragment_Music fragment_music = state.getFragment_music();
						fragment_music.startMusicList();

						break;
				}

				break;
		}

	}

	/**
	 * Compares the installed versionCode with the one stored under VERSION_KEY, which defaults to
	 * 0. For example, with 0 stored and 3 installed, it saves 3, opens the how-to screen and
	 * returns true; the next call sees 3 > 3 is false and returns false. If PACKAGE_NAME is not
	 * found, it returns true without saving or launching.
	 */
	public boolean firstLoad() {

		boolean first_times = true;

		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			int currentVersion = info.versionCode;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			int lastVersion = prefs.getInt(VERSION_KEY, 0);
			if (currentVersion > lastVersion) {
				prefs.edit().putInt(VERSION_KEY, currentVersion).commit();
				Log.i(TAG,"first load");
				
				Intent launch = new Intent(this, Activity_HowTO.class);
				startActivity(launch);

				first_times = true;
			} else {
				first_times = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG,"first load "+e.toString());

		}
		return first_times;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the scan again.
		controlDeviceScan(false);

		try{
			// Failures while saving are only logged, so pausing always continues.
			state.saveData();
		}catch(Exception e){
			e.printStackTrace();
		}

		Log.e(TAG, "暂停");

	}

	@Override
	protected void onResume() {

		Log.e(TAG, "恢复");

		super.onResume();


		// Runs after super.onResume. It pairs with the stop in onPause, so scanning only runs
		// while the activity is in the foreground.
		controlDeviceScan(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "重启");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "销毁");

  // unbindService throws IllegalArgumentException when the service was never bound, for example on
  // a device without BLE; catching it lets destruction go on to clear the rooms.
  try{

	  unbindService(mServiceConnection);
	  mBluetoothLeService = null;
		}catch(Exception e){

			e.printStackTrace();
			Log.e(TAG,e.toString());
		}

		state.removeAllLightInRoom();

		// Only a hint to the runtime; it has no effect on the cleanup before it.
		System.gc();
		super.onDestroy();

	}

}
