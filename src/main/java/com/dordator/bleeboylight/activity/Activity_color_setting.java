/*
 * Lets the user choose a colour or a cold/warm balance for one light or for all lights, previews
 * it, and sends it to the lights as EventBus events. Three tabs (a 12-slot colour wheel, an RGB
 * ring image and a cold/warm bar) each feed the shared ColorBarView `bar`. The bar's change
 * listener redraws the preview through dragLight, which stores mColor, and then calls writeColor
 * or writeColdWarm. Those two methods schedule delayed writes on one Timer and share the
 * isTimeColorChange gate, so at most one write is pending at a time. Complete returns the address
 * and colour to MainActivity, plus the cold and warm degrees after a cold/warm write; Cancel and
 * Back ask State to restore the original colour.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anupcowkur.wheelmenu.WheelMenu;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.control.event.SelfChangingFind;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.view.ColorBarView;
import com.dordator.bleeboyligt.tool.Util;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_color_setting extends Activity {
	private static final String TAG = "Activity_color_setting";
	private State state = State.getState();
	/**
	 * Starts on the colour tab, which matches onResume selecting buttonColors when no tab button
	 * is selected. selectMenu compares against this value to skip switching to the tab already
	 * shown.
	 */
	private int current_menu = MENU_color;
	private static final int MENU_color = 1;
	private static final int MENU_rgb = 2;
	private static final int MENU_coldHot = 3;
	/**
	 * Delay in milliseconds before a scheduled write runs, and so also the length of the throttle
	 * window.
	 */
	private static final long ColorPeriod = 100;

	private Button buttonColors;
	private Button buttonRGB;
	private Button buttonColdHot;
	private Button buttonComplete;
	private Button buttonCancel;
	private View layoutLight;
	private View layoutDegree;

	private WheelMenu wheelMenu;
	private EditText et_light_name;
	private ImageView view_light;
	private ImageView iv_rgb_select_handle;
	private ColorBarView view_coldHot_bar;
	private ColorBarView bar;

	private String mDeviceAddress;
	private Light light;
	/**
	 * 是否为全部灯光
	 */
	private boolean isAllLight;
	/**
	 * The latest colour drawn by dragLight. The write tasks read it when they run, not when they
	 * are scheduled, and Complete returns it.
	 */
	private int mColor;
	private int mCold;
	/**
	 * 第一次进入该界面时，灯光的颜色
	 */
	private int primaryColor;
	private ImageView iv_color_box;
	private ImageView iv_rgb_tab;
	private List<Light> lightState = null;
	/**
	 * True while no write is pending. The scheduling methods clear it, and the task sets it back
	 * on the Timer thread when it runs.
	 */
	private boolean isTimeColorChange = true;
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Static, so it outlives this activity. Each Complete resets it to false and sets it to true
	 * only when the last write was cold/warm.
	 */
	public static boolean isColdWarmOne = false;
	private boolean isColdWarm = false;
	/**
	 * Both values lie in 0..255 and are computed in writeColdWarm from the two bars.
	 */
	private int coldDegree;
	private int warmDegree;
	private int turnColdWarm;
	private TextView tv_warm;
	private TextView tv_cold;
	private Bitmap rgbCache;
	/** 上一个点的颜色（点到黑色时沿用） */
	private int upperColor;

	/**
	 * Twelve entries, one for each wheel division set by setDivCount(12). The wheel's
	 * selectedPosition indexes this array directly.
	 */
	private int[] colors = new int[] { 0xFFFEFEFE, 0xFFA363EA, 0xFF61328E,
			0xFF2D579D, 0xFF94CAFD, 0xFFFFED8B, 0xFFFFE03A, 0xFFFFB135,
			0xFF6CDD52, 0xFFFF6EB9, 0xFFFF5757, 0xFFAF3131 };

	private TextView tvEboyLightSelfchanging = null;
	private boolean mSwitchOn = false;

	/**
	 * Decodes the resource at half size in RGB_565, re-encodes it losslessly as PNG, and folds the
	 * PNG bytes into one int with toInt.
	 */
	private static int readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inSampleSize = 2;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bReArr = baos.toByteArray();
		return toInt(bReArr);
	}

	/**
	 * Adds the bytes little-endian, so {0x01, 0x02} gives 0x0201. Java reduces an int shift
	 * distance mod 32, so byte 4 shifts by 0 again and lands on the lowest byte.
	 */
	private static int toInt(byte[] bReArr) {
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bReArr.length; i++) {
			bLoop = bReArr[i];
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_color_setting);
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		lightState = new ArrayList<Light>();

		Intent intent = getIntent();
		// The intent must carry ADDRESS, because equals is called on it below. COLOR defaults to
		// white when absent.
		mDeviceAddress = intent.getStringExtra(State.ADDRESS);
		mColor = intent.getIntExtra(State.COLOR, Color.WHITE);
		primaryColor = mColor;

		
		// 判断是否为全部灯光
		isAllLight = mDeviceAddress.equals(State.ALL_DEVICE);
		// In all-lights mode light stays null, so every later use of it is guarded by !isAllLight.
		if (!isAllLight)
			light = state.getLight(mDeviceAddress);
		initView();
		setListener();

		// The list handed to State holds the same Light objects as state.getAllLight(), not
		// copies.
		for (Light light : state.getAllLight()) {
			lightState.add(light);
		}
		state.setLightState(lightState);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		et_light_name = (EditText) findViewById(R.id.tx_light);
		// Enter and DPAD-centre hide the keyboard on key-up. Both the down and up events return
		// true, so neither reaches the field.
		et_light_name.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v
									.getApplicationWindowToken(), 0);
						}
					}
					result = true;//事件消耗，不再传递
				}
				return result;
			}
		});
		// With all lights there is no single name to edit, so the field is disabled and Complete
		// skips renaming.
		if (isAllLight) {
			et_light_name.setText(R.string.all_light);
			et_light_name.setEnabled(false);
		} else {
			et_light_name.setEnabled(true);
			et_light_name.setText(light.getName());
		}
		tv_warm = (TextView) findViewById(R.id.textView_warm);
		tv_cold = (TextView) findViewById(R.id.textView_cold);
		view_coldHot_bar = (ColorBarView) findViewById(R.id.view_coldHot_bar);
		view_coldHot_bar.setColor(0xFFFFFF00, false);
		bar = (ColorBarView) findViewById(R.id.view_color_bar);
		wheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
		wheelMenu.setDivCount(12);
		wheelMenu.setWheelImage(R.drawable.bg_set_color);
		layoutLight = findViewById(R.id.layout_Light);
		layoutDegree = findViewById(R.id.layout_degree);
		view_light = (ImageView) findViewById(R.id.img_light_big);

		iv_color_box = (ImageView) findViewById(R.id.color_select_box);

		iv_rgb_tab = (ImageView) findViewById(R.id.iv_rgb);
		iv_rgb_select_handle = (ImageView) findViewById(R.id.rgb_select_handle);

		buttonColors = (Button) findViewById(R.id.bt_colors_setting);
		buttonRGB = (Button) findViewById(R.id.bt_rgb_setting);
		buttonColdHot = (Button) findViewById(R.id.bt_coldHot_setting);
		buttonCancel = (Button) findViewById(R.id.bt_cancel);
		buttonComplete = (Button) findViewById(R.id.bt_complete);
		// 设置自变
		tvEboyLightSelfchanging = (TextView) findViewById(R.id.eboy_light_selfchanging);
		tvEboyLightSelfchanging
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Marks the option active and posts one SelfChangingFind per known light
						// address.
						tvEboyLightSelfchanging
								.setTextColor(Color.GREEN);

						for (Light light : state.getAllLight()) {
							eventBus.post(new SelfChangingFind(light
									.getAddress()));
						}
					}

				});

		// 关/开所有灯
		final TextView tv_switch = (TextView) findViewById(R.id.tv_switch);
		tv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSwitchOn starts false, so the first tap takes the else branch, turns the lights
				// on and relabels the button turn_off_all.
				if (mSwitchOn) {
					tv_switch.setText(R.string.turn_on_all);
					// 关闭所有灯
					for (Light l : state.getAllLight()) {
						Log.e(TAG, "---关闭Light222---" + l.getAddress() + "---"
								+ l.isColdWarmRgb());
						// Cold/warm lights get their cold value and 255 minus it as the pair, e.g.
						// cold 100 sends 100 and 155. RGB lights get their stored colour with the
						// on flag false.
						if (l.isColdWarmRgb()) {
							EventBus.getDefault().post(
									new ColdPassChange(l.getAddress(),
											l.getCold(), 255 - l.getCold()));
						} else {
							eventBus.post(new ColorChang(l.getAddress(), l
									.getColor(), false));
						}
					}
					state.updateViewColor(State.ALL_DEVICE, -1, false);
				} else {
					tv_switch.setText(R.string.turn_off_all);
					// 打开所有灯
					for (Light l : state.getAllLight()) {
						Log.e(TAG, "---打开Light222---" + l.getAddress() + "---" + l.isColdWarmRgb());
						if (l.isColdWarmRgb()) {
							eventBus.post(new ColorColdChange(
									l.getAddress(), l.getCold(), 255 - l.getCold()));
						} else {
							eventBus.post(new ColorChang(l.getAddress(), l.getColor(), true));
						}
					}
					state.updateViewColor(State.ALL_DEVICE, -1, true);
				}
				mSwitchOn = !mSwitchOn;
			}
		});
	}

	/**
	 * 监听
	 */
	private void setListener() {
		wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {
			@Override
			public void onSelectionChange(int selectedPosition) {
				// A wheel change only moves the bar; the bar's own listener then previews and
				// writes.
				bar.setColor(colors[selectedPosition]);
			}

		});

		iv_rgb_tab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Builds the cache on the first touch, when the view already has a width. It is
				// scaled to width × width so that touch coordinates index it directly.
				if(rgbCache == null){
					rgbCache = BitmapFactory.decodeResource(getResources(), R.drawable.bg_set_rgb);
					int w = iv_rgb_tab.getWidth();
					rgbCache = Bitmap.createScaledBitmap(rgbCache, w, w, false);
				}
				Point center = new Point(iv_rgb_tab.getWidth()/2, iv_rgb_tab.getHeight()/2);
				// Example: width 400 and handle width 40 give handleRadius 20, radiusBig 200-20 =
				// 180 and radiusSmall 100.
				int handleRadius = iv_rgb_select_handle.getWidth()/2; 			// 滑块圈圈的半径
				int radiusBig = rgbCache.getHeight()/2 - handleRadius; 			// 颜色区段的外半径
				int radiusSmall = rgbCache.getHeight()/2/2; 			// 中心白圆的半径
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
					// 颜色取值
					int x = (int) event.getX();
					int y = (int) event.getY();
					int x2center = x-center.x;
					int y2center = y-center.y;
					int circleSize = x2center*x2center+y2center*y2center;
					// Only touches in the ring between the two radii are used. With the radii
					// above, (200, 50) is 150 from the centre: 22500 lies between 10000 and 32400,
					// so it is accepted.
					boolean isOut = circleSize > radiusBig*radiusBig; 			// 是否出界
					boolean isIn = circleSize < radiusSmall*radiusSmall; 	// 是否在白圆内
					if(!isIn && !isOut){
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_rgb_select_handle.getLayoutParams();
					// 实现滑块跟随功能
					int color = 0;
					
					// Coordinates outside the cached bitmap fall back to white instead of calling
					// getPixel.
					if (x < rgbCache.getWidth() && x > 0 && y < rgbCache.getHeight() &&  y > 0) {
						color = rgbCache.getPixel(x, y);
					} else {
						color = Color.WHITE;
					}
					// A pure-black sample keeps the previous colour. upperColor starts at 0, so
					// black hit before any other colour stays 0.
					if(Util.toHexEncoding(color).equals("#000000")){
						Log.e(TAG, "---此时的RGB颜色为---" + Util.toHexEncoding(color)+ "---" + Util.toHexEncoding(upperColor));
						color = upperColor;
					}
					// Offsetting by the handle radius puts the handle's centre, not its corner, on
					// the touch point.
					lp.setMargins(x - handleRadius, y - handleRadius, 0, 0);
					iv_rgb_select_handle.setLayoutParams(lp);
					upperColor = color;
					Log.e(TAG, "---RBG的颜色为---" + Util.toHexEncoding(color)+ "---" + Util.toHexEncoding(upperColor)+ "---" + upperColor + "---" + x + "----" + y + "---" + color);
					bar.setColor(color);
					}
				}
				// Returning true for every action consumes ACTION_DOWN, which keeps the MOVE
				// events coming to this listener.
				return true;
			}

		});

		bar.setOnBarChangedListenner(new ColorBarView.OnBarChangedListener() {

			@Override
			public void onBarChanged(int color) {
				if (current_menu == MENU_coldHot) {
					// In cold/warm mode the bar acts as brightness: its red channel becomes the
					// preview's alpha, and the cold/warm values are recomputed from both bars.
					int per = Color.red(bar.getCurrentColor());
					dragLight(Color.argb(per, Color.red(color), Color
							.green(color), Color.blue(color)));
					// 冷暖光的改变
					writeColdWarm();
					Log.e(TAG, "---true---" + color);
				} else {
					dragLight(color);
					writeColor(color);
					Log.e(TAG, "---false---" + color);
				}
			}

		});
		view_coldHot_bar.setOnBarChangedListenner(new ColorBarView.OnBarChangedListener() {

			@Override
			public void onBarChanged(int color) {
				Log.e(TAG, "---" + color);
				// Same as the cold/warm branch of the bar listener: bar's red channel sets the
				// preview alpha, then both bars are turned into degrees.
				int per = Color.red(bar.getCurrentColor());
				dragLight(Color.argb(per, Color.red(color), Color.green(color),
						Color.blue(color)));
				writeColdWarm();
			}
		});

		buttonRGB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(MENU_rgb);
			}
		});
		buttonColors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(MENU_color);
			}
		});
		buttonColdHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(MENU_coldHot);
			}
		});
		buttonComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isColdWarmOne = false;
				if (!isAllLight) {
					// The trimmed name is stored on the shared Light object before the result is
					// sent.
					light.setName(et_light_name.getText().toString().trim());
				}
				Intent intent = new Intent(Activity_color_setting.this, MainActivity.class);
				intent.putExtra(State.ADDRESS, mDeviceAddress);
				intent.putExtra(State.COLOR, mColor);
				// COLD and WARM are added only when the last write was cold/warm.
				if (isColdWarm) {
					isColdWarmOne = true;
					intent.putExtra(State.ISCOLDWARM, isColdWarm);
					intent.putExtra(State.COLD, coldDegree);
					intent.putExtra(State.WARM, warmDegree);
				}
				// The result carries mColor as last previewed, which may differ from what the last
				// write sent if a write is still pending.
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void cancel() {
		Intent intent = new Intent(this, MainActivity.class);
		// The result is set before State restores each light's original colour and the activity
		// finishes.
		setResult(RESULT_CANCELED, intent);
		// 还原颜色
		state.backPrimaryColor(mDeviceAddress);

		finish();
	}

	@Override
	public void onBackPressed() {

		cancel();
		// cancel() sets the result first; super then handles the back press.
		super.onBackPressed();
	}

	private void selectMenu(int menu) {
		if (current_menu == menu)
			return;
		// The old tab's views are hidden by divVisibleView before current_menu changes, since that
		// method switches on the tab being left.
		divVisibleView(current_menu);
		current_menu = menu;
		switch (current_menu) {
		case MENU_color:
			wheelMenu.setVisibility(View.VISIBLE);
			iv_color_box.setVisibility(View.VISIBLE);
			tvEboyLightSelfchanging.setVisibility(View.VISIBLE);
			buttonColors.setSelected(true);
			break;
		case MENU_rgb:
			iv_rgb_select_handle.setVisibility(View.VISIBLE);
			iv_rgb_tab.setVisibility(View.VISIBLE);
			tvEboyLightSelfchanging.setVisibility(View.GONE);
			buttonRGB.setSelected(true);
			break;
		case MENU_coldHot:
			// Moves the preview to the top to make room for the cold/warm bar and degree labels;
			// divVisibleView restores CENTER.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutLight.getLayoutParams();
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			layoutLight.setLayoutParams(lp);

			view_coldHot_bar.setVisibility(View.VISIBLE);
			// Resets the brightness bar to white when entering cold/warm mode.
			bar.setColor(Color.WHITE, false);
			layoutDegree.setVisibility(View.VISIBLE);
			tvEboyLightSelfchanging.setVisibility(View.GONE);
			buttonColdHot.setSelected(true);
			break;
		}
	}

	private void divVisibleView(int menu) {
		switch (menu) {
		case MENU_color:
			wheelMenu.setVisibility(View.GONE);
			iv_color_box.setVisibility(View.GONE);
			buttonColors.setSelected(false);
			break;
		case MENU_rgb:
			iv_rgb_select_handle.setVisibility(View.GONE);
			iv_rgb_tab.setVisibility(View.GONE);
			buttonRGB.setSelected(false);
			break;
		case MENU_coldHot:
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutLight.getLayoutParams();
			lp.gravity = Gravity.CENTER;
			layoutLight.setLayoutParams(lp);
			view_coldHot_bar.setVisibility(View.GONE);
			layoutDegree.setVisibility(View.GONE);
			buttonColdHot.setSelected(false);
			break;
		}
	}

	/**
	 * 灯光背后的阴影效果
	 */
	private void dragLight(int color) {
		// The bitmap is square at the view's width. That width is zero before layout, which is why
		// onWindowFocusChanged triggers the first draw.
		int w = view_light.getWidth();
		Bitmap LEDLight = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
		Canvas canvasTemp = new Canvas(LEDLight);
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		canvasTemp.drawCircle(w / 2, w / 2, w / 2, p);
		// The second pass paints a radial fade from the colour to transparent over the solid disc
		// drawn just before.
		int[] colors = { color, Color.TRANSPARENT };
		RadialGradient mRadialGradient = new RadialGradient(w / 2, w / 2, w / 2,
				colors, null, Shader.TileMode.REPEAT);
		p.setShader(mRadialGradient);
		canvasTemp.drawCircle(w / 2, w / 2, w / 2, p);

		view_light.setImageBitmap(LEDLight);
		// Storing the colour here is what the write tasks and Complete later read.
		mColor = color;
	}

	/**
	 * bar 中的颜色发生改变时，会回调该方法 将RGB写入灯中
	 */
	private void writeColor(final int color) {
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread. The gate reopens first, so changes arriving after this
				// point schedule a new write.
				isTimeColorChange = true;
				Log.e(TAG, "i write color1 " + color);
				// allDevice covers the all-lights case and returns true; otherwise only the
				// selected address is written.
				if (!allDevice(mDeviceAddress, mColor)) {
					Log.e(TAG, "i write color3 " + color);
					
					eventBus.post(new ColorChang(mDeviceAddress, mColor, true));
					for (Light light : state.getAllLight()) {
						// Clearing the flag on the matching light makes the on/off switch send it
						// ColorChang instead of cold/warm events.
						if (light.getAddress().equals(mDeviceAddress))
							light.setIsColdWarmRgb(false);
					}
				}
				isColdWarm = false;
			}
		};

		// Same throttle as writeColdWarm. The task sends mColor, the latest colour (dragLight set
		// it), so the last change within the 100 ms window is the one that reaches the light.
		if (isTimeColorChange == true) {
			timer.schedule(task, ColorPeriod);
			isTimeColorChange = false;
		}
	}

	/**
	 * 将冷暖数据写入灯中
	 */
	private synchronized void writeColdWarm() {
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				isTimeColorChange = true;
				Log.e(TAG, "---冷---" + coldDegree + "---暖---" + warmDegree);
				// In all-lights mode every light is flagged cold/warm and gets the same pair;
				// otherwise only the light with a matching address does.
				if (mDeviceAddress.equals(State.ALL_DEVICE)) {
					for (Light light : state.getAllLight()) {
						light.setIsColdWarmRgb(true);
						eventBus.post(new ColorColdChange(light.getAddress(),
								coldDegree, warmDegree));
					}
				} else {
					for (Light light : state.getAllLight()) {
						if (light.getAddress().equals(mDeviceAddress)) {
							light.setIsColdWarmRgb(true);
							eventBus.post(new ColorColdChange(mDeviceAddress,
									coldDegree, warmDegree));
						}
					}
				}
				// Tells Complete to add the cold and warm extras to its result.
				isColdWarm = true;
			}
		};

		// The values are computed on every change, before the task is scheduled, so the task sends
		// what the bars show when it runs.
		int currentColor = view_coldHot_bar.getCurrentColor();
		int r = Color.red(currentColor);
		// Maps the red channel to warm and clamps it to 0..255. For r = 123 warm is 123; for r =
		// 255 it is 123+187 = 310, clamped to 255; for r = 0 it is 123-174 = -51, clamped to 0.
		int warm = 123 + ((r - 123) * 255 / 180);
		if (warm >= 255)
			warm = 255;
		if (warm <= 0)
			warm = 0;
		int cold = 255 - warm;
		tv_warm.setText(warm + "");
		tv_cold.setText(cold + "");
		// Brightness scale from the main bar's red channel.
		int per = Color.red(bar.getCurrentColor());
		int g = 0;
		g++;
		Log.w("TIME", "time" + g);
		// Scales both parts by brightness. For per 255 and warm 123: cold 132 gives coldDegree 132
		// and warmDegree 123; for per 128 they become 66 and 61.
		coldDegree = per * cold / 255;
		warmDegree = per * warm / 255;
		Log.w("TIME", "time" + (g + 1));
		// Values from 236 upward snap to full 255.
		if (coldDegree >= 236)
			coldDegree = 255;
		if (warmDegree >= 236)
			warmDegree = 255;
		// Throttle: one write is scheduled per 100 ms window, and changes arriving while a task is
		// pending only update the values it sends. The flag is shared with writeColor, so a pending
		// colour write also blocks a cold/warm write, and the reverse.
		if (isTimeColorChange == true) {
			timer.schedule(task, ColorPeriod);
			isTimeColorChange = false;
		}
	}

	/**
	 * 对所有设备的操作
	 */
	private boolean allDevice(String mDeviceAddress, int color) {
		// Returns false without doing anything unless the address is ALL_DEVICE. Otherwise it
		// clears each light's cold/warm flag and posts the colour to every light.
		if (mDeviceAddress.equals(State.ALL_DEVICE)) {
			for (Light light : state.getAllLight()) {
				light.setIsColdWarmRgb(false);
				eventBus.post(new ColorChang(light.getAddress(), color, true));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_rgb_select_handle
				.getLayoutParams();
		// Places the RGB handle from State.viewPageWidth each time the activity resumes, so an
		// earlier drag position is reset.
		lp.setMargins(state.viewPageWidth / 2, state.viewPageWidth / 8, 0, 0);
		iv_rgb_select_handle.setLayoutParams(lp);
		if (!buttonColors.isSelected() && !buttonRGB.isSelected()
				&& !buttonColdHot.isSelected()) {
			buttonColors.setSelected(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Draws the initial preview of mColor once the window has focus and view_light has been
		// measured.
		dragLight(mColor);

	}

	/**
	 * One background thread shared by writeColor and writeColdWarm; their tasks run on it, not on
	 * the UI thread.
	 */
	private final Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		// Cancelling drops any pending write and ends the Timer thread, so no event is posted
		// after the activity is destroyed.
		timer.cancel();
		timer.purge();
		super.onDestroy();
	}

}
