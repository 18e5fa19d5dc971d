/*
 * Main menu screen that asks for storage, camera and phone-call permissions on Android 6 and
 * later, then sends each of four menu tiles to its own screen. onCreate requests the permissions,
 * builds the tiles and creates the SketchXmlTools instance that onDestroy later uses to switch
 * Bluetooth status off. onStart makes sure the icon and picture folders under Constant.SDCARD
 * exist. An activity result with RESULT_OK empties both folders and closes the menu. The
 * permission callback shows at most one toast, however many permissions were denied.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.ServerNetTools;
import com.Bralatro.iMeter.sketch3.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import java.io.File;

import org.cocos2dx.cpp.AppActivity;

public class ActivityStart extends Activity implements View.OnClickListener {
    // 权限请求码
    private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * Tiles are indexed 0..3 in the order cad, shijing, excel, services; the activity itself is
	 * their shared click listener and tells them apart by view id.
	 */
	private RelativeLayout[] mainMenuViews;
	/**
	 * Keeps the last permission toast so a new permission result can cancel it before reporting,
	 * instead of stacking messages.
	 */
	private Toast toast;
	/**
	 * Assigned in onCreate; onDestroy dereferences it, so it must be set before the activity can
	 * be destroyed.
	 */
	private SketchXmlTools tools;

	/**
	 * 在运行时请求权限
	 */
	private void requestRuntimePermissions() {

		// 判断当前Android版本是否需要运行时权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// 需要申请的运行时权限
			int write_external_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			// All three states are read before deciding; if any one is missing, all three are
			// requested again together under PERMISSION_REQUEST_CODE.
			int call_phone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

			// 判断三个权限是否均被用户授予
			if (write_external_storage != PackageManager.PERMISSION_GRANTED ||
					camera != PackageManager.PERMISSION_GRANTED ||
					call_phone != PackageManager.PERMISSION_GRANTED) {

				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				}

				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

				}

				// 请求权限
				ActivityCompat.requestPermissions(this, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE},
						PERMISSION_REQUEST_CODE);
			}
		}
	}

	/**
	 * 请求权限回调
	 *
	 * @param requestCode  申请码
	 * @param permissions  申请的权限
	 * @param grantResults 结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (toast != null) {
			toast.cancel();
		}

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE: {
				// An empty result array means the request was cancelled, so nothing is reported.
				if (grantResults.length == 0) {
					break;
				}
				// Indexes follow the order of the request array: 0 storage, 1 camera, 2 call
				// phone. Each denial assigns the same message, so one denial or three still end in
				// a single toast.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					toast = Toast.makeText(this, R.string.asdasdasda, Toast.LENGTH_SHORT);
				}
				if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {

					toast = Toast.makeText(this, R.string.asdasdasda, Toast.LENGTH_SHORT);
				}
				if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {

					toast = Toast.makeText(this, R.string.asdasdasda, Toast.LENGTH_SHORT);
				}
				if (toast != null)
					toast.show();
				break;
			}

			default:

				break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Trace.i("ActivityStart onCreate!");

    	super.onCreate(savedInstanceState);

	    // 申请运行时权限
	    requestRuntimePermissions();
        // The permission request returns at once and the answer arrives later in
        // onRequestPermissionsResult, so the menu is built whatever the user chooses.
        setContentView(R.layout.main_menu2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The array size must match the four tiles looked up below.
        mainMenuViews = new RelativeLayout[4];
    	mainMenuViews[0] = (RelativeLayout)findViewById(R.id.md_cad);
    	mainMenuViews[1] = (RelativeLayout)findViewById(R.id.md_shijing);
    	mainMenuViews[2] = (RelativeLayout)findViewById(R.id.md_excel);
    	mainMenuViews[3] = (RelativeLayout)findViewById(R.id.md_services);
    	
    	mainMenuViews[0].setOnClickListener(this);
    	mainMenuViews[1].setOnClickListener(this);
    	mainMenuViews[2].setOnClickListener(this);
    	mainMenuViews[3].setOnClickListener(this);
    	tools = new SketchXmlTools(this);

		Trace.i("ActivityStart onCreate End!");
    }

	@Override
	public void onStart(){
    	Trace.i("ActivityStart onStart!");

		super.onStart();
		// 创建sdcard文件
		if (ServerNetTools.checkSDCard()) {
			// Constant.SDCARD is joined directly to the folder name, so it has to end with a path
			// separator; mkdirs also creates any missing parents. This runs on every onStart, so a
			// missing folder is recreated whenever the menu becomes visible again.
			File fileicon = new File(Constant.SDCARD+"icon");
			if (!fileicon.exists()) {
				fileicon.mkdirs();
			}
			File filepicture = new File(Constant.SDCARD+"picture");
			if (!filepicture.exists()) {
				filepicture.mkdirs();
			}
		}
	}

	@Override
	public void onDestroy() {
    	Trace.i("ActivityStart onDestroy!");
		super.onDestroy();
		tools.set_bluetooth_status(false);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case launches with startActivity and no request code, so these launches never
		// deliver a result to onActivityResult.
		case R.id.md_cad: {
			Intent intent = new Intent(ActivityStart.this, AppActivity.class);
			startActivity(intent);
		} break;

		case R.id.md_shijing: {
				Intent intent = new Intent(ActivityStart.this, SketchGridViewActivity1.class);
				Bundle bundle = new Bundle();
				// The flag travels in the extras bundle and is read by SketchGridViewActivity1
				// from its intent.
				bundle.putBoolean("isBmpSketch", true);
				intent.putExtras(bundle);
				startActivity(intent);
		} break;

		case R.id.md_excel: {
				Intent intent = new Intent(ActivityStart.this, ExcelModelListActivity.class);
				startActivity(intent);
		} break;

		case R.id.md_services: {
				Intent intent = new Intent(ActivityStart.this, ServiceMainActivity.class);
				startActivity(intent);
		} break;

		default:
		    break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked and requestCode is ignored, so any RESULT_OK result empties
		// both folders and finishes the menu.
		if (RESULT_OK == resultCode) {
			// 清空数据
			if (ServerNetTools.checkSDCard()) {
				File dirFile = new File(Constant.SDCARD + "icon");
				if (dirFile.exists() && dirFile.isDirectory()) {
					// Only direct entries are deleted by name; File.delete returns false for a
					// non-empty subfolder, so nested content stays.
					String[] tmplist = dirFile.list();
					for (String str:tmplist) {
						File delfile = new File(Constant.SDCARD + "icon/" + str);
						delfile.delete();
					}
				}
				dirFile = new File(Constant.SDCARD + "picture");
				if (dirFile.exists() && dirFile.isDirectory()) {
					String[] tmplist = dirFile.list();
					for (String str:tmplist) {
						File delfile = new File(Constant.SDCARD + "picture/" + str);
						delfile.delete();
					}
				}
			}
			// finish() runs even without an SD card, so the menu closes whether or not anything
			// was deleted.
			finish();
		}
	}
	
	/**
	 * Builds an alert titled with R.string.tips and the service_exception message; its OK button
	 * dismisses the dialog and finishes this activity.
	 */
	protected void confirm() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		Trace.i("in confirm");
		dialog.setMessage(getString(R.string.service_exception));
		dialog.setTitle(getString(R.string.tips));
		dialog.setPositiveButton(getString(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}
				);
		dialog.create().show();
	}
}
