/*
 * Shows one project's measurements as an editable grid, with column titles read from
 * excelModeTable for the project's model and rows read from excelLineTable, and saves the grid
 * back to excelLineTable on exit. Cells live in one flat list, and a cell at row r and column c
 * sits at index columeNumber*r+c. LineList holds the row ids in the same order, so every row added
 * must be pushed to both lists. setColumeName must run before any row is built, because it fixes
 * columeNumber. A measure command goes to the BLE device, and each package received is turned into
 * text and put in the focused cell. Leaving the screen also saves a PNG screenshot, and the share
 * button writes a PDF in the background and opens it.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.BleCallbackActivity;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.ACSUtility;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PDFWriterDemo;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExcelProjectActivity extends BleCallbackActivity{
	private String mReceivedData;
	private String project_id;
	private String project_name;
	private String model_id;
	/**
	 * Line ids in on-screen row order; entry i is the DB key used to save row i of columeList.
	 */
	private ArrayList<String> LineList=new ArrayList<String>();
	/**
	 * Every cell EditText, row after row; loading, saving and measurement filling all index it as
	 * columeNumber*row+column.
	 */
	private ArrayList<EditText> columeList=new ArrayList<EditText>();
	/**
	 * Header views, cut down in setColumeName to the first columeNumber entries so its size
	 * matches the row width.
	 */
	private ArrayList<TextView> titleList=new ArrayList<TextView>();
	private DBOpenHelper dbOpenHelp;
	private TextView backBtn;
	private TableLayout tableLayout;
	private TextView prjNameView;
	private ImageView addBtn;
	private ImageView shareBtn;
	private ImageView bleBtn;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter adapter;
	private Button measBtn;
    private static final int REQUEST_SEARCH_DEVICE = 0;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int RESULT_SUCCESS_CODE = 1;
    private static final int RESULT_FIAL_CODE = -1;
    /**
     * Number of header views in the layout and of colume fields read from each table row, starting
     * at cursor column 3.
     */
    private static final int COLUME_NUMBER = 7;
    /**
     * Cells per row, computed once in setColumeName; addRow, saving and loading all depend on it.
     */
    private int columeNumber=0;

	@Override
	protected void onResume() {
		super.onResume();
		bleMenuStatus(getPF5BleApplication().isConnected());
	}

	//创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_project2);
		Bundle bundle=this.getIntent().getExtras();
		project_id=bundle.getString("project_id");
		project_name=bundle.getString("project_name");
		model_id=bundle.getString("model_id");
		mReceivedData = new String();
		tableLayout = (TableLayout)findViewById(R.id.project_table);
		backBtn = (TextView)findViewById(R.id.backId);
		measBtn = (Button) findViewById(R.id.btnMeas);
		bleBtn=(ImageView) findViewById(R.id.blooth);
		addBtn =(ImageView)findViewById(R.id.refreshs);
		shareBtn =(ImageView)findViewById(R.id.share);
		bleBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		prjNameView = (TextView)findViewById(R.id.sketchNameView);
		// Must precede initProjectData: addRow builds columeNumber cells, and while it is still 0
		// rows would get no cells and the fill loop would do nothing.
		setColumeName();
		initProjectData();
		addBtn.setBackgroundResource(R.drawable.add_sketch);
		addBtn.setVisibility(View.VISIBLE);
		prjNameView.setText(project_name);
		//判断手机是否支持蓝牙
		bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		adapter= bluetoothManager.getAdapter();
		if(adapter == null){
			Toast toast = Toast.makeText(this,"手机不支持蓝牙",Toast.LENGTH_LONG);
			toast.show();
			finish();
		}else {
			//判断蓝牙是否支持BLE设备
			if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				Toast toast = Toast.makeText(this,"手机不支持BLE设备",Toast.LENGTH_LONG);
				toast.show();
				finish();
			}else {
				//返回
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving first reads the current cell texts into the database before the
						// activity finishes.
						saveProjectData();
						saveShotToFile();
						finish();
					}
				});
				//蓝牙开关
				bleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switchBluetoothDevice();
					}
				});
				//添加行
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// createNewLine inserts the DB row and appends its id, then addRow appends
						// the matching cells, keeping LineList and columeList aligned.
						createNewLine();
						addRow();
					}
				});
				//导出PDF文件
				shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new PdfExportTask().execute();
					}
				});
				//测量
				measBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Measure command text followed by CRLF and a trailing NUL character.
						String cmd = "dt\r\n" + "\0";
						getPF5BleApplication().send(cmd);
					}
				});
			}
		}
	}

	//设置蓝牙图标
	@Override
	public void bleMenuStatus(boolean flag) {
		if(flag){
			bleBtn.setImageResource(R.drawable.bluetooth_a);
		}else{
			bleBtn.setImageResource(R.drawable.bluetooth);
		}
	}

	//设置测量按钮是否可用，或将测量数据填入当前输入框
	private void updateUiObject(int type){
		// Type 0 enables the measure button only while connected; type 1 writes the text before
		// the first CR of mReceivedData into the focused cell, e.g. "1.234m\r\n" gives "1.234m".
		// If no cell has focus, nothing changes.
		if(type == 0){
			if(getPF5BleApplication().isConnected()){
				measBtn.setEnabled(true);
			}else{
				measBtn.setEnabled(false);
			}
		}else if(type == 1){
			if(getPF5BleApplication().isConnected()){
				for (int i=0;i<columeList.size();i++){
					if (columeList.get(i).hasFocus()){
						String []data=mReceivedData.split("\r");
						columeList.get(i).setText(data[0]);
					}
				}
			}
		}
	}

	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and takes a screenshot like the back button, then still passes the key on to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			saveProjectData();
			saveShotToFile();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//初始化
	private void initProjectData(){
		dbOpenHelp = new DBOpenHelper(this);
		LineList.clear();
		columeList.clear();
		String sql="select * from excelLineTable where project_id=?";
		Cursor cursor=dbOpenHelp.rawQuery(sql, new String[]{project_id});
		// Each DB row adds a table row, then fills its cells from cursor column 3 onward; j counts
		// rows, giving index columeNumber*j+i. A project with no rows gets one new row, so the
		// table never opens empty.
		if (cursor.getCount()>0){
			int j=0;
			while (cursor.moveToNext()) {
				addRow();
				// Cursor column 1 is the line id used later in the update's where clause.
				LineList.add(cursor.getString(1));
				for (int i=0;i<columeNumber;i++){
					columeList.get(columeNumber*j+i).setText(cursor.getString(i+3));
				}
				j++;
			}
		}else {
			createNewLine();
			addRow();
		}
		cursor.close();
	}

	//创建新行
	private void createNewLine(){
		dbOpenHelp = new DBOpenHelper(this);
		String sql="select * from excelLineTable where project_id=?";
		Cursor cursor=dbOpenHelp.rawQuery(sql, new String[]{project_id});
		String line_id="";//要创建的行的主键
		if (cursor.getCount() == 0){//该工程还没有行时
			line_id="line1";
		}else{
			// New id is the integer in column 0 of the last row plus one, e.g. 4 gives "line5"; a
			// project with no rows starts at "line1".
			cursor.moveToLast();
			Integer id=cursor.getInt(0)+1;
			line_id="line"+id.toString();
		}
		cursor.close();
		LineList.add(line_id);
		ContentValues values =new ContentValues();
		values.put("line_id",line_id);
		values.put("project_id",project_id);
		dbOpenHelp.insert("excelLineTable", null, values);
	}

	//保存工程数据
	private void saveProjectData(){
		dbOpenHelp = new DBOpenHelper(this);
		ContentValues values = new ContentValues();
		// The same ContentValues is reused, but each row rewrites all columeNumber keys, so no
		// values carry over; rows are matched by line_id and project_id.
		int N=LineList.size();
		for (int i=0;i<N;i++){
			for (int j=0;j<columeNumber;j++){
				values.put("colume"+(j+1),columeList.get(columeNumber*i+j).getText().toString());
			}
			dbOpenHelp.update("excelLineTable", values, "line_id=? and project_id=?", new String[]{LineList.get(i), project_id});
		}
	}

	//获取表头文字
	private void setColumeName(){
		for (int i=0;i<COLUME_NUMBER;i++){
			// Relies on the header ids following title_colume1 in sequence.
			TextView tvTitleTextView = (TextView)findViewById(R.id.title_colume1+i);
			titleList.add(tvTitleTextView);
		}
		dbOpenHelp = new DBOpenHelper(this);
		String sql="select * from excelModeTable where model_id=?";
		Cursor cursor=dbOpenHelp.rawQuery(sql, new String[]{model_id});
		// Each model row overwrites all seven titles, so the last row wins; with no row, the
		// layout texts stay.
		while (cursor.moveToNext()) {
			for (int i=0;i<COLUME_NUMBER;i++){
				titleList.get(i).setText(cursor.getString(i+3));
			}
		}
		//与默认列名不同的列才计入列数
		for (int i=0;i<COLUME_NUMBER;i++){
			if (!(titleList.get(i).getText().equals(getString(R.string.default_colume1+i)))){
				columeNumber++;
			}
		}
		// If every title is still its default, all seven columns are shown.
		if (columeNumber==0){
			columeNumber=COLUME_NUMBER;
		}

		// Hides and drops headers from the end until titleList holds columeNumber views.
		for (int i=0;i<COLUME_NUMBER-columeNumber;i++){
			titleList.get(titleList.size()-1).setVisibility(View.GONE);
			titleList.remove(titleList.size()-1);
		}

		cursor.close();
	}

	//添加行
	private void addRow2(){
		// Like addRow, but each cell is wrapped in an inflated edit_model_linelay container.
		TableRow row = new TableRow(this);
		for (int i=0;i<columeNumber;i++){
			LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			ViewGroup lineerView = (ViewGroup)inflater.inflate(R.layout.edit_model_linelay,null);
			EditText editView=new EditText(this);
			editView.setText("");
			editView.setTextSize(10);
			editView.setBackground(null);
			columeList.add(editView);
			lineerView.addView(editView);
			row.addView(lineerView);
		}
		tableLayout.addView(row);
	}

	//添加行
	private void addRow(){
		TableRow row = new TableRow(this);
		// Every row gets the same id 1.
		row.setId(1);
		for (int i=0;i<columeNumber;i++){
			EditText editView=new EditText(this);
			editView.setText("");
			editView.setTextSize(10);
			editView.setBackgroundResource(R.drawable.table_frame2);
			columeList.add(editView);
			row.addView(editView);
		}
		// Rows are laid out to fill the parent in both directions.
		tableLayout.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));//自动填满
	}

	/**
	 * Receives BLE events that the base class forwards through handleData and didOpenPort.
	 */
	private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback(){

		@Override
		public void didOpenPort(ACSUtility.blePort port, Boolean isOpen) {

			Toast.makeText(ExcelProjectActivity.this,getString(R.string.connetive)+getPF5BleApplication().getDeviceName(), Toast.LENGTH_SHORT).show();
			// updateUiObject changes views, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject(0);
				}
			});

		}

		@Override
		public void didClosePort(ACSUtility.blePort port) {

			updateUiObject(0);

		}

		@Override
		public void didFoundPort(ACSUtility.blePort port) {

		}

		@Override
		public void didFinishedEnumPorts() {

		}

		@Override
		public void didPackageReceived(ACSUtility.blePort port, byte[] packageToSend) {

			// Devices whose name lacks "D8" send text, taken as-is. D8 packages starting with
			// 'e','r' carry a big-endian 16-bit code, e.g. 0x01,0x02 gives "error258". Any other
			// package is a big-endian 32-bit count of thousandths, e.g. 00 00 04 D2 = 1234 gives
			// "1.234m".
			if(!getPF5BleApplication().getDeviceName().contains("D8")){
				mReceivedData = new String(packageToSend);
			}else {
				if(packageToSend[0] == 'e' && packageToSend[1] == 'r'){

					mReceivedData = "error";
					// The masks drop the sign extension that the byte-to-int cast adds.
					int errorCode = ((0xFF00 & (((int)packageToSend[2]) << 8)) | ((0xFF & (int)packageToSend[3])));
					mReceivedData += String.valueOf(errorCode);
				}else {
					int iList = (0xFF000000 & (((int)packageToSend[0]) << 24)) |(0xFF0000 & (((int)packageToSend[1]) << 16)) | (0xFF00 & (((int)packageToSend[2]) << 8)) | (0xFF & (int)packageToSend[3]);
					float fList = (float)iList / 1000.0f;
					mReceivedData = String.valueOf(fList);
					mReceivedData += "m";
				}
			}

			Trace.i("接收数据为++++++++++++++++++" + mReceivedData);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject(1);
				}
			});
		}

		@Override
		public void utilReadyForUse() {

		}

		@Override
		public void heartbeatDebug() {

		}

		@Override
		public void didPackageSended(boolean isSuccess) {

		}
	};

	@Override
	public void handleData(byte[] packageToSend) {
		// Forwards base-class data to userCallback with no port object.
		if(userCallback != null){
			userCallback.didPackageReceived(null, packageToSend);
		}
	}

	@Override
	public void didOpenPort(){
		// Always reports isOpen as false; the callback body does not read it.
		if(userCallback != null){
			userCallback.didOpenPort(null, false);
		}
	}

	//连接蓝牙设备
	private void switchBluetoothDevice(){

		//开启、关闭蓝牙连接
		if(getPF5BleApplication().isConnected()){
			Trace.i("click close blue tooth");
			getPF5BleApplication().setConnected(false);
		}else {
			getPF5BleApplication().openScanWindow(this);
		}
	}

	//获取保存路径
	public String getSaveImagePath(){
		// Files go in excel/ under Constant.SDCARD, named after the project with no extension; the
		// directory is created if missing.
		String strDir = Constant.SDCARD + "excel/";
		File fileDir = new File(strDir);
		if (!fileDir.exists()){
			fileDir.mkdirs();
		}
		String strFileName = project_name;
		String strFilePath = strDir + strFileName;
		return strFilePath;
	}

	//保存图片
	private void saveShotToFile(){

		// 获取屏幕
		Bitmap bmp = BitmapUtil.myShot(this);
		// 判断sd卡是否存在
		String sdcardState = Environment.getExternalStorageState();
		if(sdcardState.equals(Environment.MEDIA_MOUNTED)){

			String fileFullName = getSaveImagePath();
			File file = new File(fileFullName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				if (null != fos) {
					// PNG is lossless, so the quality 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//导出PDF文件
	class PdfExportTask extends AsyncTask<Object, Object, Object> {
		/**
		 * onPreExecute shows the progress dialog, which onPostExecute closes after doInBackground
		 * has written the file, then shows the path and offers a PDF viewer.
		 */
		private ProgressDialog progressDialog;
		private String url;

		@Override
		protected Object doInBackground(Object[] params) {
			ArrayList<String> titles=new ArrayList<String>();//获取列名
			ArrayList<String> contentList=new ArrayList<String>();//获取列内容

			// Headers and the flat cell texts are passed separately; the header count is the row
			// width the PDF writer can split cells by.
			for (int i=0;i<titleList.size();i++){
				titles.add(titleList.get(i).getText().toString());
			}
			for (int i=0;i<columeList.size();i++){
				String text=columeList.get(i).getText().toString();
				contentList.add(text);
			}

			// The PDF is named by project id, so each export replaces the last one for that
			// project.
			url = Constant.SDCARD + "PDF/" + project_id + ".pdf";
			File file = new File(url);
			if (!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			new PDFWriterDemo(ExcelProjectActivity.this,url,project_name,titles,contentList);

			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			progressDialog.cancel();
			Toast.makeText(ExcelProjectActivity.this,getString(R.string.create_pdf_success)+url,Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(Intent.createChooser(intent, "PDF-Reader"));
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(ExcelProjectActivity.this);
			progressDialog.setMessage(getString(R.string.creating_pdf));
			progressDialog.show();
		}
	}
}
