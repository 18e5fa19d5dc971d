/*
 * Runs the measurement sketch screen: it opens a scene passed in the intent, restores its drawn
 * objects onto a LoCanvas, and lets the user draw lines and text blocks in a chosen color.
 * Distance readings arrive from a BLE device through userCallback. They are turned into text in
 * mReceivedData and shown either in the measure box or in the length field of the line-edit dialog
 * that onLineClick opens. On leaving, the canvas objects are saved through an async task and a
 * screenshot of the screen is written to storage. The toolbar can slide mostly off-screen and
 * back.
 */
package com.Bralatro.iMeter.sketch3;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BleCallbackActivity;
import com.MelbeVik.Mc_AsyncTask2;
import com.MelbeVik.Mc_AsyncTask3;
import com.MelbeVik.Mc_AsyncTask5;
import com.Bralatro.iMeter.sketch3.bean.SketchInfo;
import com.Bralatro.iMeter.sketch3.db.DAOConfig;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.ACSUtility;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.MeasureData;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertViewCustom;
import com.bumptech.glide.Glide;
import com.selvobex.loAndroid.drawingboard.ICanvasCallBack;
import com.selvobex.loAndroid.drawingboard.LoCanvas;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;
import com.selvobex.loAndroid.drawingboard.TextsPaint;
import com.selvobex.loAndroid.utils.Rog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测量ACTIVITY
 */
public class MeasureActivity1 extends BleCallbackActivity implements android.view.View.OnClickListener, ICanvasCallBack {

	/**
	 * Taken from the system Bluetooth service in onCreate; if it is null the activity finishes at
	 * once.
	 */
	private BluetoothAdapter adapter;
	private BluetoothManager bluetoothManager;

	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_SEARCH_DEVICE = 0;

	private static final int REQUEST_SELECT_NO = 2;
	private static final int REQUEST_SELECT_PHOTO = 3;
	private static final int REQUEST_SELECT_CAMERA = 4;
	private static final int REQUEST_CHANGE_BACKGROUND = 5;

	private static final int REQUEST_PATH_PHOTO = 6;
	private static final int REQUEST_PATH_CAMERA = 7;

	private static final int RESULT_SUCCESS_CODE = 1;
	private static final int RESULT_FIAL_CODE = -1;

	/************** 课件 属性 ************************/

	// 底部 工具区 位置
	private LinearLayout sideHolder;
	private TextView slideBg;
	private LinearLayout toolBar;

	private TextView sketchNameView = null; // 场景名称
	private ImageView blueToothView = null;
	private MaterialDialog dialog;
	
	private boolean showDrawColor; // 显示笔刷颜色选择

	// 画笔 颜色
	private LinearLayout lineColor;

	// 画笔
	private ImageView headPenView = null;

	private ImageButton eyeBtn = null;
	// 添加直线方法
	private ImageButton lineBtn = null;
	private ImageButton line1Btn = null;
	// 添加文本框
	private ImageButton noteBtn = null;
	private ImageButton note1Btn = null;

	private ImageButton undoBtn = null; // 回退
	private ImageButton shareBtn = null; // 保存

	/************** 画板 属性 ************************/
	private LoCanvas m_sketchPad = null; // 画板

	/**
	 * Read-out box for the device; error readings and the cleared state on disconnect are written
	 * here by updateUiObject.
	 */
	private MeasureData measure_text = null; // 测量框

	/*****************************************/
	private List<Mc_Object> obs;
	/**
	 * Passed to the load and save tasks and used directly by changeSketchName to rename the scene
	 * row.
	 */
	private DBOpenHelper dbOpenHelp;
	/**
	 * Scene being edited, deserialized from the "Mc_Scene" extra; its id keys the restored objects
	 * and the rename update, and its image file name forms the screenshot path.
	 */
	private Mc_Scene mc_scene;// 场景
	private SketchInfo sketchInfo;
	private boolean showSilderHolder = true;
	/**
	 * Connection state as last seen by updateUiObject; didClosePort reads it to pick which toast
	 * to show before it is refreshed.
	 */
	private boolean blueToothFlag = false; // 蓝牙按钮的
	/**
	 * Read from the "isBmpSketch" intent extra in onCreate.
	 */
	private boolean isBmpSketch = true; // 场景的类型， true => 图片； false => 空白场景
	private Uri picOutPutUri = Uri.parse("");

	int mHeight;
	int mWidth;

	/************ * PATH属性 *********************/
	private ImageView deletePathView = null;
	private ImageView editPathView = null;
	private ImageView photoPathView = null;
	private ImageView cameraPathView = null;
	private ImageView pathImageView = null;

	/************ * 直线属性 *********************/
	private ImageView deleteLineView = null;
	private ImageView okLineView = null;

	private EditText lengthLineText = null;
	private Button measLineBtn = null;

	/**************************/

	public class measureOnTouch implements View.OnTouchListener {


		/**
		 * Consumes every touch on the measure box by returning true, so the box itself never
		 * receives the event.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			final int head_height = findViewById(R.id.tutorial_head).getHeight();

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			final float x = event.getRawX();
			// Raw screen Y shifted up by the header height plus a fixed 50 px.
			final float y = event.getRawY() - head_height - 50;
			return true;
		}

	}

	

	/************************************************/
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String DEVICE_NAME = "device_name";

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler

	public static final String TOAST = "toast";

	/**
	 * Latest reading as text; each packet replaces it wholly, and updateUiObject decides where it
	 * goes by its content.
	 */
	private String mReceivedData="";

	/**
	 * Forwards raw bytes into the same parsing path as packets from the BLE utility, with no port
	 * object.
	 */
	public void handleData(byte[] data) {

		if (userCallback != null) {
			userCallback.didPackageReceived(null, data);
		}
	}

	/**
	 * Reports an opened port through the shared callback with isReOpen false, so it shows the
	 * connected toast and refreshes the UI.
	 */
	public void didOpenPort() {
		if (userCallback != null) {
			userCallback.didOpenPort(null, false);
		}
	}

	/**
	 * Single point where connection state and the latest reading reach the UI; each callback path
	 * ends here. Any open progress dialog is dismissed and cleared in both branches.
	 */
	private void updateUiObject() {
		if (getPF5BleApplication().isConnected()) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			blueToothFlag = true;
			// "error" is checked first, so a reading such as "error258" goes to the measure box
			// and never into the length field.
			if (mReceivedData.contains("error")) {
				measure_text.put(mReceivedData);
			} else if (mReceivedData.contains("ft") || mReceivedData.contains("m")
					|| mReceivedData.contains("in") || mReceivedData.contains("mm")) {
				// Any text containing "m" matches, which already covers "mm"; e.g. "1.234m" is
				// passed on and lands in lengthLineText if the line dialog has been opened.
				onlineMeasClickCallBack(mReceivedData);
			}
		} else {
			// On disconnect the read-out is blanked and blueToothFlag drops to false.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			blueToothFlag = false;
			measure_text.setText("");
		}
	}

	/**
	 * Receives BLE events; every event that changes state ends by calling updateUiObject so the
	 * screen matches the connection.
	 */
	private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {

		// Devices whose name lacks "D8" send readings as text and are used as is. "D8" devices
		// send a binary packet that must hold at least four bytes, or the indexing throws.
		@Override
		public void didPackageReceived(ACSUtility.blePort port, byte[] packageToSend) {

			if (!getPF5BleApplication().getDeviceName().contains("D8")) {
				mReceivedData = new String(packageToSend);
			} else {
				float temp = 0;

				// A fixed two-byte marker at the start flags an error packet; bytes 2 and 3 then
				// form a 16-bit code.
				if ((packageToSend[0] == 0x65) && (packageToSend[1] == 0x72)) {
					mReceivedData = "error";
					// Big-endian code: bytes 0x01 and 0x02 give 258, so the reading becomes
					// "error258".
					temp = ((packageToSend[2] << 8) & 0xff00)
							| (packageToSend[3] & 0x00ff);

					mReceivedData = mReceivedData + String.valueOf((int) temp);
				} else {
					// Otherwise the four bytes form a big-endian 32-bit value in thousandths of a
					// metre.
					temp = ((packageToSend[0] << 24) & 0xff000000)
							| ((packageToSend[1] << 16) & 0x00ff0000)
							| ((packageToSend[2] << 8) & 0x0000ff00)
							| (packageToSend[3] & 0x000000ff);
					// E.g. bytes 00 00 04 D2 give 1234, divided here to 1.234, stored as "1.234m".
					temp /= 1000;

					mReceivedData = String.valueOf(temp);
					mReceivedData = mReceivedData + "m";
				}

			}
			Rog.e("asdasd", mReceivedData);
			Trace.i("接收数据为++++++++++++++++++" + mReceivedData);

			// Runs the routing above for the new reading.
			updateUiObject();

		}

		/*
		 * 关闭端口
		 */
		@Override
		public void didClosePort(ACSUtility.blePort port) {
			// A drop while the last refresh still saw a connection is reported as a timeout;
			// otherwise it is a plain disconnect.
			if (blueToothFlag) {
				Toast.makeText(MeasureActivity1.this,
						getString(R.string.conect_outtime), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(MeasureActivity1.this,
						getString(R.string.disconnetive), Toast.LENGTH_SHORT)
						.show();
			}
			updateUiObject();
		}

		/**
		 * 打开端口
		 */
		@Override
		public void didOpenPort(ACSUtility.blePort port, Boolean isReOpen) {
			// Shows the connected toast; updateUiObject then marks blueToothFlag true if the
			// application reports a connection.
			Toast.makeText(MeasureActivity1.this,
					getString(R.string.connetive), Toast.LENGTH_SHORT).show();
			updateUiObject();
		}

		@Override
		public void didFoundPort(ACSUtility.blePort port) {

		}

		@Override
		public void utilReadyForUse() {

		}

		public void didFinishedEnumPorts() {
		}

		public void didPackageSended(boolean isSuccess) {

		}

		public void heartbeatDebug() {
		}
	};

	/**
	 * Needs extras holding an Mc_Scene under "Mc_Scene"; without them the bundle or scene access
	 * throws. Views and listeners are wired before the Bluetooth checks, which may finish the
	 * activity.
	 */
	@SuppressLint({ "NewApi", "ShowToast" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_main1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Both extras are read before the canvas is set up, since the canvas needs the scene's
		// image URL.
		Bundle bundle = getIntent().getExtras();
		mc_scene = (Mc_Scene) bundle.getSerializable("Mc_Scene");
		isBmpSketch = bundle.getBoolean("isBmpSketch");

		// 获取LoCanvas对象
		m_sketchPad = (LoCanvas) findViewById(R.id.lo_canvas);
		// 设置画笔颜色
		LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF8000");
		// 初始化画板
		m_sketchPad.setBitmapUrl(mc_scene.getS_img_url());

		// 设置 事件回调
		m_sketchPad.setListener(this);

		// Helper made before the Bluetooth checks; the success branch creates another one and
		// assigns it to the same field.
		dbOpenHelp = new DBOpenHelper(MeasureActivity1.this);

		sideHolder = (LinearLayout) findViewById(R.id.silde);
		sideHolder.setOnClickListener(this);

		toolBar = (LinearLayout) findViewById(R.id.tool_bar);

		lineColor = (LinearLayout) findViewById(R.id.text_bottom);

		// All seven color swatches share this activity as listener; onClick tells them apart by
		// id.
		lineColor.findViewById(R.id.c1).setOnClickListener(this);
		lineColor.findViewById(R.id.c2).setOnClickListener(this);
		lineColor.findViewById(R.id.c3).setOnClickListener(this);
		lineColor.findViewById(R.id.c4).setOnClickListener(this);
		lineColor.findViewById(R.id.c5).setOnClickListener(this);
		lineColor.findViewById(R.id.c6).setOnClickListener(this);
		lineColor.findViewById(R.id.c7).setOnClickListener(this);

		// 创建对象
		headPenView = (ImageView) findViewById(R.id.pen);

		eyeBtn = (ImageButton) findViewById(R.id.EyeBtn);
		lineBtn = (ImageButton) findViewById(R.id.LineBtn);
		line1Btn = (ImageButton) findViewById(R.id.Line1Btn);

		noteBtn = (ImageButton) findViewById(R.id.noteBtn);
		note1Btn = (ImageButton) findViewById(R.id.note1Btn);
		undoBtn = (ImageButton) findViewById(R.id.undoBtn);
		shareBtn = (ImageButton) findViewById(R.id.share);
		// 保存截图
		shareBtn.setVisibility(View.VISIBLE);

		slideBg = (TextView) findViewById(R.id.side_bg);

		headPenView.setVisibility(View.VISIBLE);
		headPenView.setOnClickListener(this);

		// 按下 监听
		eyeBtn.setOnClickListener(this);
		lineBtn.setOnClickListener(this);
		line1Btn.setOnClickListener(this);
		noteBtn.setOnClickListener(this);
		note1Btn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		// 默认
		undoBtn.setEnabled(true);

		// The touch listener on the box returns true for every event, so the box receives none of
		// them itself.
		measure_text = (MeasureData) super.findViewById(R.id.editMeasure);

		// 数据 显示 框 监听

		measure_text.setOnTouchListener(new measureOnTouch());

		// 初始化 蓝牙设备
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();

		// Without an adapter or BLE support, finish is called and the title, back and Bluetooth
		// views below are never wired.
		if (adapter == null) {// 如果手机不支持蓝牙
			Toast toast = Toast.makeText(this, "手机不支持蓝牙", Toast.LENGTH_LONG);
			toast.show();
			MeasureActivity1.this.finish();
		} else if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {// 如果手机不支持ble
			// Shown when the package manager does not report the BLE feature.
			Toast toast = Toast.makeText(this, "手机不支持BLE设备", Toast.LENGTH_LONG);
			toast.show();
			MeasureActivity1.this.finish();
		} else {// 其他的时候是OK的

			// Only this branch sets the scene name, back handling, Bluetooth toggle and object
			// loading.
			sketchNameView = (TextView) findViewById(R.id.sketchNameView);
			sketchNameView.setText(mc_scene.getS_name());
			sketchNameView.setOnClickListener(this);
			TextView backView = (TextView) findViewById(R.id.backId);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createDialog();
				}
			});
			blueToothView = (ImageView) findViewById(R.id.blooth);
			blueToothView.setVisibility(View.VISIBLE);
			blueToothView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchBluetoothDevice();
				}
			});
			// 读数据库
			dbOpenHelp = new DBOpenHelper(MeasureActivity1.this);

			// Starts loading the scene's stored objects in the background; onPostExecute treats an
			// ArrayList result as those objects.
			new Mc_AsyncTask2(MeasureActivity1.this, dbOpenHelp, mc_scene)
					.execute();
		}

	}

	/**
	 * Dispatches async results by their runtime class: only a plain ArrayList restores the canvas,
	 * matched by simple name, so other List types fall through. Result must be non-null, since
	 * getClass is called on it.
	 */
	public <T> void onPostExecute(T result, int type) {
		if (result.getClass().getSimpleName().equals("ArrayList")) {
			obs = (ArrayList<Mc_Object>) result;
			m_sketchPad.restore(obs, mc_scene.getID());
			Rog.e("----------------->对象数据:", "场景id:" + mc_scene.getID()
					+ ",对象数据: " + obs.size());

		} else if (type == 1) {
			// parseBoolean takes the string form, so only "true" in any letter case triggers the
			// save-and-quit path.
			if (Boolean.parseBoolean("" + result)) {
				saveAndQuit();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Trace.i("onResume");
		// Refreshes the Bluetooth icon on each return to the screen, since the connection may have
		// changed while away.
		bleMenuStatus(getPF5BleApplication().isConnected());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees Glide's in-memory image cache, which the canvas background images may have filled.
		Glide.get(this).clearMemory();
	}

	/**
	 * Hands the possibly renamed scene back to the caller with RESULT_OK, then leaves without
	 * saving again.
	 */
	private void saveAndQuit() {
		Intent intent = new Intent();
		intent.putExtra("Mc_Scene", mc_scene);
		setResult(RESULT_OK, intent);
		onBack(false);
	}

	// ---------------------------
	private void save() {
		/*
		 * 此时有了底图，有了对象集。
		 */

		List<Mc_Object> tempObs = m_sketchPad.save();
		// Gives the task both the list loaded at start and the canvas's current objects.
		new Mc_AsyncTask3(MeasureActivity1.this, dbOpenHelp).execute(obs,
				tempObs);

	}

	/**
	 * With flag true and unsaved edits it only starts the save and does not finish. Otherwise a
	 * screenshot is taken if none exists for this scene, and the activity finishes.
	 */
	private void onBack(boolean flag) {

		if (flag && m_sketchPad.modify) {
			save();
		} else {
			// An existing screenshot file is kept; this path never overwrites it.
			if (!new File(getSaveImagePath()).exists()) {
				saveShotToFile();
			}
			finish();
		}
	}

	/**
	 * Shared by the back view and the back key: it only asks about saving when the canvas reports
	 * changes.
	 */
	private void createDialog() {
		// The dialog has only a positive button; choosing it runs onBack(true), which starts the
		// save.
		if (m_sketchPad.modify) {
			new MaterialDialog.Builder(MeasureActivity1.this)
					.content(R.string.need_save)
					.positiveText(R.string.yes)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,
								@NonNull DialogAction which) {
							onBack(true);
						}
					}).show();
		} else {
			// No edits, so nothing to save; onBack(false) may still write a missing screenshot.
			onBack(false);
		}
	}

	// ************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to createDialog, and false is returned for it; other keys keep the
		// default handling.
		boolean flg = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			createDialog();
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		WindowManager wm = (WindowManager) getSystemService(MeasureActivity1.WINDOW_SERVICE);
	}


	/**
	 * Swaps the Bluetooth icon between its connected and unconnected images.
	 */
	@Override
	public void bleMenuStatus(boolean isConnected) {
		if (isConnected) {
			blueToothView.setImageResource(R.drawable.bluetooth_a);
		} else {
			blueToothView.setImageResource(R.drawable.bluetooth);
		}
	}

	/**
	 * Acts as a toggle: when connected it marks the application disconnected and clears
	 * blueToothFlag; otherwise it opens the scan window to pick a device.
	 */
	private void switchBluetoothDevice() {

		if (getPF5BleApplication().isConnected()) {
			Trace.i("click close blue tooth");
			getPF5BleApplication().setConnected(false);
			blueToothFlag = false;
		} else {
			getPF5BleApplication().openScanWindow(this);
		}

	}

	@Override
	public void onClick(View v) {

		Log.e("onclick", "" + v);

		// Swatches c1 to c7 each set the shared static pen color, switch to line painting and
		// close the palette.
		switch (v.getId()) {
		case R.id.silde:
			showSidleHolder();
			break;
		// The eye button shows or hides the color palette, with showDrawColor tracking which.
		case R.id.EyeBtn:
			if (showDrawColor) {
				showDrawColor = false;
				lineColor.setVisibility(View.GONE);
			} else {
				showDrawColor = true;
				lineColor.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.LineBtn:
		case R.id.Line1Btn:
			onLineBtnClick(v);
			break;
		case R.id.noteBtn:
		case R.id.note1Btn:
			// 添加文本框
			onNoteBtnClick(v);
			break;
		case R.id.undoBtn:
			onUndoClick(v); // 回退一步
			break;

		// 选择画笔颜色
		case R.id.c1:
			// E.g. c1 sets "#FF8000", the same default color onCreate sets; the icon is changed to
			// show the pick.
			eyeBtn.setImageResource(R.drawable.draw_c1);
			// CanvasViewConfig.color is static, so the choice applies to what the canvas draws
			// next.
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF8000");
			showDrawColor = false;
			switchToLinePaint();
			lineColor.setVisibility(View.GONE);
			break;

		case R.id.c2:
			eyeBtn.setImageResource(R.drawable.draw_c2);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF0000");
			showDrawColor = false;
			switchToLinePaint();
			lineColor.setVisibility(View.GONE);
			break;

		case R.id.c3:
			eyeBtn.setImageResource(R.drawable.draw_c3);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#FFBC00");
			showDrawColor = false;
			switchToLinePaint();
			lineColor.setVisibility(View.GONE);
			break;

		case R.id.c4:
			eyeBtn.setImageResource(R.drawable.draw_c4);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#0FD301");
			showDrawColor = false;
			lineColor.setVisibility(View.GONE);
			switchToLinePaint();
			break;

		case R.id.c5:
			eyeBtn.setImageResource(R.drawable.draw_c5);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#0080FF");
			showDrawColor = false;
			lineColor.setVisibility(View.GONE);
			switchToLinePaint();
			break;

		case R.id.c6:
			eyeBtn.setImageResource(R.drawable.draw_c6);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#FFFFFF");
			showDrawColor = false;
			switchToLinePaint();
			lineColor.setVisibility(View.GONE);
			break;

		case R.id.c7:
			eyeBtn.setImageResource(R.drawable.draw_c7);
			LoCanvas.CanvasViewConfig.color = Color.parseColor("#000000");
			switchToLinePaint();
			showDrawColor = false;
			lineColor.setVisibility(View.GONE);
			break;

		case R.id.sketchNameView:
		case R.id.pen: {
			onSketchNameClick(v);
			break;
		}

		// The share button runs Mc_AsyncTask5 with the scene name.
		case R.id.share:
			onChoosePictureClick(v);
			break;

		}
	}

	/**
	 * OK handler of the rename dialog; holds the EditText so the typed name can be read when the
	 * button is pressed.
	 */
	public class DlgNameClickOk implements DialogInterface.OnClickListener {

		private EditText editText;

		public DlgNameClickOk(EditText editText) {
			this.editText = editText;

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Cleaned with AlertViewCustom.replaceBlank, then trimmed at both ends.
			String Name = editText.getText().toString();
			Name = AlertViewCustom.replaceBlank(Name).trim();

			// Names are cut to 20 characters: a 25-character input keeps its first 20, and one of
			// exactly 20 is unchanged.
			if (Name.length() >= 20) {
				Name = Name.substring(0, 20);
			}

			// An empty result shows a toast and renames nothing; the dialog is dismissed in both
			// cases.
			if (!TextUtils.isEmpty(Name)) { // 现在需要改变的 编辑框中的存在的东西
				changeSketchName(Name);
				sketchNameView.setText(Name);
				
			} else {
				Toast.makeText(getBaseContext(), R.string.empty_name,
						Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();

		}

	}

	/**
	 * Opens a dialog with an empty text field; OK goes to DlgNameClickOk and cancel does nothing.
	 */
	private void onSketchNameClick(View v) {
		final EditText editText = new EditText(this);
		editText.setText("");
		new AlertDialog.Builder(this)
				.setTitle(R.string.new_sketchname)
				.setView(editText)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DlgNameClickOk(editText))
				.setNegativeButton(R.string.alert_dialog_cancel, null).show();
	}

	/**
	 * Used after a color pick so new strokes use it: the same state as pressing LineBtn, with line
	 * mode on and the note pair reset.
	 */
	private void switchToLinePaint() {
		m_sketchPad.setPaintType(LoCanvas.PaintType.LINE_PAINT);
		line1Btn.setVisibility(View.VISIBLE);
		lineBtn.setVisibility(View.GONE);
		noteBtn.setVisibility(View.VISIBLE);
		note1Btn.setVisibility(View.GONE);
	}

	/**
	 * LineBtn and Line1Btn form one toggle, with only one of them visible. LineBtn starts line
	 * painting and shows Line1Btn; Line1Btn returns to no painting. Both reset the note pair so
	 * only one mode looks active.
	 */
	protected void onLineBtnClick(View v) {

		if (v.getId() == R.id.LineBtn) {
			// 给 这个绘图方式 添加了 切换前景的操作
			m_sketchPad.setPaintType(LoCanvas.PaintType.LINE_PAINT);
			line1Btn.setVisibility(View.VISIBLE);
			lineBtn.setVisibility(View.GONE);
			noteBtn.setVisibility(View.VISIBLE);
			note1Btn.setVisibility(View.GONE);
		} else if (v.getId() == R.id.Line1Btn) {
			m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
			lineBtn.setVisibility(View.VISIBLE);
			line1Btn.setVisibility(View.GONE);
			noteBtn.setVisibility(View.VISIBLE);
			note1Btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the button pair visibility to the idle look only; the canvas paint type is not
	 * changed here.
	 */
	public void resetToolButtons() {

		lineBtn.setVisibility(View.VISIBLE);
		line1Btn.setVisibility(View.GONE);
		noteBtn.setVisibility(View.VISIBLE);
		note1Btn.setVisibility(View.GONE);
	}

	/**
	 * Same toggle scheme as the line buttons: noteBtn starts text placement, note1Btn stops it,
	 * and the line pair is reset either way.
	 */
	protected void onNoteBtnClick(View v) {
		// 文本框
		if (v.getId() == R.id.noteBtn) {
			m_sketchPad.setPaintType(LoCanvas.PaintType.TEXT_PAINT);
			note1Btn.setVisibility(View.VISIBLE);
			noteBtn.setVisibility(View.GONE);

			lineBtn.setVisibility(View.VISIBLE);
			line1Btn.setVisibility(View.GONE);
		} else if (v.getId() == R.id.note1Btn) {
			m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
			lineBtn.setVisibility(View.VISIBLE);
			line1Btn.setVisibility(View.GONE);
			noteBtn.setVisibility(View.VISIBLE);
			note1Btn.setVisibility(View.GONE);
		}

	}

	/**
	 * Canvas callback for the line tool bar; opens the bottom line-edit dialog.
	 */
	@Override
	public void onUtilsBar() {
		onLineClick();
	}

	/**
	 * Canvas callback when a text block is placed: asks for its text, attaching it on OK or
	 * clearing the block on cancel.
	 */
	@Override
	public void onAddTextBlock(TextsPaint textsPaint) {

		final EditText editText = new EditText(MeasureActivity1.this);
		editText.setText("");
		new AlertDialog.Builder(MeasureActivity1.this)
				.setTitle(R.string.new_note)
				.setView(editText)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DlgNoteClickOk(editText, textsPaint))
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DlgNoteClickCancel(textsPaint)).show();
	}

	/**
	 * Any canvas state change brings the tool buttons back to their idle look.
	 */
	@Override
	public void onStateChange(int state) {
		resetToolButtons();

	}
	
	/**
	 * OK handler for a new note: passes the entered text, empty allowed, to the text block.
	 */
	public class DlgNoteClickOk implements DialogInterface.OnClickListener {

		private EditText editText;
		private TextsPaint textsPaint;

		public DlgNoteClickOk(EditText editText, TextsPaint textsPaint) {
			this.editText = editText;
			this.textsPaint = textsPaint;

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			textsPaint.attachRect(editText.getText().toString(), true);
			dialog.dismiss();
		}

	}
	
	/**
	 * Cancel handler for a new note: leaves text mode first, then clears the unfinished block.
	 */
	public class DlgNoteClickCancel implements DialogInterface.OnClickListener {

		private TextsPaint textsPaint;

		public DlgNoteClickCancel(TextsPaint textsPaint) {
			this.textsPaint = textsPaint;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
			textsPaint.onClear();
			dialog.dismiss();
		}

	}

	protected void onlineDeleteClick(View v) {
		m_sketchPad.deleteUtilsBarCaller();
	}

	/**
	 * Passes the dialog's text to the canvas unparsed, e.g. "1.234m" as received from the device.
	 */
	protected void onlineOkClick(String Length) {
		m_sketchPad.setMeasureValue(Length); // 设置测量值 ..
	}

	public LoCanvas getLoCanvas() {
		return m_sketchPad;
	}

	/**
	 * Called with device readings; it does nothing until onLineClick has set lengthLineText.
	 */
	protected void onlineMeasClickCallBack(String length) { // 设置 编辑框的
															// 值
		if (lengthLineText != null) {
			lengthLineText.setText(length);
		}
	}

	/**
	 * Builds a new bottom dialog each time and stores its views in activity fields, so device
	 * readings reach this dialog's length box. The fields stay set after it is dismissed.
	 */
	protected void onLineClick() {

		final Dialog dialog = new Dialog(this, R.style.DialogStyle);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.line_edit_dialog);
		// The delete and OK buttons close the dialog after acting; the measure button leaves it
		// open so the reply can fill the length box.
		deleteLineView = (ImageView) dialog.findViewById(R.id.line_edit_delete);
		okLineView = (ImageView) dialog.findViewById(R.id.line_edit_ok);
		lengthLineText = (EditText) dialog.findViewById(R.id.line_edit_length);
		measLineBtn = (Button) dialog.findViewById(R.id.line_edit_measure);

		deleteLineView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				onlineDeleteClick(v);
				dialog.dismiss();
			}
		});
		okLineView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				onlineOkClick(lengthLineText.getText().toString());
				dialog.dismiss();
			}
		});
		measLineBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				onMeasureClick(v);
			}
		});

		// No dimming, pinned to the bottom, no padding and full width, so the dialog sits under
		// the canvas like a bar.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount = 0;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 回退一步
	 * 
	 * @param v
	 */
	protected void onUndoClick(View v) {
		m_sketchPad.undo();
	}

	/**
	 * 测量距离监听事件
	 * 
	 * @param v
	 */
	protected void onMeasureClick(View v) {
		// Fixed command text ending in CR LF and a NUL, sent through the application's BLE link;
		// the reply comes back through didPackageReceived.
		String cmd = "dt\r\n\0";
		getPF5BleApplication().send(cmd);
	}

	/**
	 * Image selection (save and share)
	 * 
	 * @param v
	 */
	protected void onChoosePictureClick(View v) {
		// Runs the share-and-save task with the scene name.
		new Mc_AsyncTask5(this, mc_scene.getS_name()).execute();
	}

	/**
	 * Writes the new name to the scene row keyed by the scene id, only when it differs from the
	 * current name. The in-memory name and the modified flag change only if at least one row was
	 * updated.
	 */
	public void changeSketchName(String name) {

		if (!mc_scene.getS_name().equals(name)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("s_name", name);
			// The where clause is built by concatenation, e.g. "id = 12" for scene id 12.
			if (dbOpenHelp.update(DAOConfig.Mc_Scene_Table, contentValues,
					"id = ".concat("" + mc_scene.getID()), null) > 0) {
				m_sketchPad.modify = true;
				mc_scene.setS_name(name);
				m_sketchPad.modify = true;
			}

		}

	}

	/**
	 * Creates the ListShot directory under Constant.SDCARD if absent, then returns ListShot/<image
	 * file name>.jpg in it.
	 */
	private String getSaveImagePath() {
		String path;

		String strDir = Constant.SDCARD.concat("ListShot/");
		File file = new File(strDir);
		if (!file.exists())
			file.mkdirs();

		path = strDir.concat(mc_scene.getImageFileName()).concat(".jpg");

		return path;
	}

	/**
	 * Captures the screen before checking storage; the file is written only when external storage
	 * is mounted.
	 */
	public void saveShotToFile() {
		Bitmap bmp = BitmapUtil.myShot(MeasureActivity1.this);
		// 判断sdcard是否挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String fileFullName = getSaveImagePath();
			Log.e("---->", fileFullName);

			File file = new File(fileFullName);
			// Creation errors are only printed; the stream below then tries to open the file
			// anyway.
			if (!file.exists()) { // 文件不存在调用父类的 创建文件方法
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				if (fos != null) {
					// Encoded as PNG; Android's PNG encoder is lossless, so the quality of 100 has
					// no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				Log.e("--->", "" + e);
			}

		}
	}

	/**
	 * Toggles the toolbar: hiding slides it right and shows the unfold image, showing slides it
	 * back and shows the fold image.
	 */
	private void showSidleHolder() {
		if (showSilderHolder) {
			slideBg.setBackgroundResource(R.drawable.unfold);
			silderHideAimi();
			showSilderHolder = false;
		} else {
			slideBg.setBackgroundResource(R.drawable.fold);
			silderShowAimi();
			showSilderHolder = true;
		}
	}

	/**
	 * Slides the toolbar from the hidden offset back to 0 over 800 ms; runOnUiThread runs the
	 * animation at once when already on the UI thread.
	 */
	private void silderShowAimi() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ObjectAnimator anim = ObjectAnimator.ofFloat(toolBar,
						"translationX",
						new float[] { getTranslationX(), 0.0f });

				anim.setDuration(800);

				anim.start();

			}
		});

	}

	/**
	 * Reverse of silderShowAimi: slides from 0 to the hidden offset over 800 ms.
	 */
	private void silderHideAimi() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator anim = ObjectAnimator.ofFloat(toolBar,
						"translationX",
						new float[] { 0.0f, getTranslationX() });
				anim.setDuration(800);
				anim.start();

			}
		});

	}

	/**
	 * Offset that leaves a 45 dp strip of the toolbar on screen; e.g. a 1080 px screen with dip2px
	 * giving 135 px yields 945.
	 */
	private float getTranslationX() {
		float screenWidths = com.Bralatro.iMeter.sketch3.util.Utils.getScreenWidth(MeasureActivity1.this);
		return screenWidths - com.Bralatro.iMeter.sketch3.util.Utils.dip2px(MeasureActivity1.this, 45);
	}

}
