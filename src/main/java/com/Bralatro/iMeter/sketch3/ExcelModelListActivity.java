/*
 * Shows the saved templates from excelModeTable as a list and lets the user open, edit, create or
 * delete them. ListViewDataInit fills three index-aligned lists (bitmaps, names, ids) and creates
 * dbOpenHelp, so it must run before any insert or delete. MyListAdapter works from its own copy of
 * the names plus one checked flag per row. Tapping a row opens ExcelProjectListActivity, while the
 * edit icon and the create dialog open ExcelModelActivity for a result. When that screen returns
 * RESULT_OK with "result" set to "flash data", the lists reload and a fresh adapter is installed.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;

import java.util.ArrayList;

public class ExcelModelListActivity extends ListActivity implements
		View.OnClickListener {

	
	private ListView mListView = null;
	private MyListAdapter myAdapter = null;
	
	/**
	 * Kept index-aligned with titleList and modelIdList: rows are added together in
	 * ListViewDataInit and removed together in DeleteOneMode.
	 */
	private ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();// 要显示的图片
	private ArrayList<String> titleList = new ArrayList<String>();// 要显示的标题
	private ArrayList<String> modelIdList = new ArrayList<String>();// 要显示的ID
	private ArrayList<String> projectIdList = new ArrayList<String>();


	int gHighSelectIndex = -1;

	// 点击返回按钮
	LinearLayout backButton;
	// 点击模版按钮
	TextView modelButton;
	// 点击删除按钮
	LinearLayout deleteButton;
	// 点击添加按钮
	LinearLayout addButton;
	
	// 请求码，用于请求子页面返回此页面刷新
	public static final int REQUEST_CODE = 1;

	// 数据
	DBOpenHelper dbOpenHelp;


	/**
	 * ListViewDataInit runs before the adapter is built because the adapter copies titleList when
	 * it is constructed; it also creates dbOpenHelp, which the delete and create paths use later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.data_model_list);
		// 获取返回按钮
		backButton = (LinearLayout) findViewById(R.id.left_btn_ly);
		// 获取模版按钮
		modelButton = (TextView) findViewById(R.id.left_btn);
		// 获取删除按钮
		deleteButton = (LinearLayout) findViewById(R.id.right_btn_ly);
		// 获取添加按钮
		addButton = (LinearLayout) findViewById(R.id.create);

		modelButton.setText(R.string.model_list);

		// 设置返回按钮
		backButton.setOnClickListener(this);
		// 设置删除按钮
		deleteButton.setOnClickListener(this);
		// 设置添加
		addButton.setOnClickListener(this);

		mListView = getListView();

		ListViewDataInit();

		// The adapter holds a copy of the titles, so later changes to titleList do not show until
		// a new adapter is set, as onActivityResult does.
		myAdapter = new MyListAdapter(this, titleList);
		setListAdapter(myAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the parallel lists directly, because the adapter's
				// rows follow titleList order.
				String model_Id = modelIdList.get(position);
				String model_name = titleList.get(position);
				
				Intent intent = new Intent(ExcelModelListActivity.this,ExcelProjectListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("model_id", model_Id);
				bundle.putString("model_name", model_name);
				intent.putExtras(bundle);
				// Started without a request code, so coming back from the project list does not
				// reload this list.
				startActivity(intent);	
			}
		});		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b = data.getExtras(); // 子页面回传的Intent
		String str = b.getString("result");// str即为回传的值

		// Refreshes only when all three conditions hold: the request came from this screen, the
		// result is OK, and the extra reads "flash data".
		if ((requestCode == REQUEST_CODE) && str.equals("flash data") && resultCode == RESULT_OK) {

			ListViewDataInit();

			// 更新适配器

			myAdapter = new MyListAdapter(this, titleList); // 设置名字
			// A new adapter also resets every checked flag to false.
			setListAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();

		}
	}

	// listView 数据填充
	private void ListViewDataInit() {
		// 从数据库中读取生成适配器
		dbOpenHelp = new DBOpenHelper(this);
		
		String sql = "select * from excelModeTable";
		// Columns are read by position from "select *": index 1 is the template id and index 2 its
		// name, so this depends on the table's column order.
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);
		
		// Clearing first makes repeated calls replace the rows instead of appending duplicates;
		// projectIdList is not touched here.
		imageList.clear();
		titleList.clear();
		modelIdList.clear();
		while (cursor.moveToNext()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.model_icon); // 模板的缩略图

			imageList.add(bitmap); // 添加缩略图
			titleList.add(cursor.getString(2)); // 添加模板的名字
			modelIdList.add(cursor.getString(1)); // 添加模板的ID
	
		}
		cursor.close();
	}

	/**
	 * Deletes one template in cascade order: first the line rows of each of its projects, then the
	 * template row, then its project rows. The project ids must be read while the project rows
	 * still exist, or their line rows could not be found. Removing the entry shifts every later
	 * index down by one, which the multi-delete loop in DlgDelClickOk relies on.
	 */
	public void DeleteOneMode(int position){
		if (position != -1) {
			
			String model_id = modelIdList.get(position);

			//删除模板下面所有的项目和自己
			String projectSql = "select * from excelProjectTable where model_id="+"'" + model_id + "'";
			
			
			//查找项目ID
			Cursor cursor = dbOpenHelp.rawQuery(projectSql, null);
			
			while (cursor.moveToNext()) {
				// Column 1 of excelProjectTable holds the project id used as the key in
				// excelLineTable.
				String projectId = cursor.getString(1);
				// 删除该项目的行数据
				dbOpenHelp.delete("excelLineTable", "project_id="+"'" + projectId + "'", null);
				
			}
			cursor.close();
			
			//删除模板
			dbOpenHelp.delete("excelModeTable", "model_id="+"'" + model_id + "'", null);
			//删除模板下的项目
			dbOpenHelp.delete("excelProjectTable", "model_id="+"'" + model_id + "'", null);
			gHighSelectIndex = -1;

			// 更新
			modelIdList.remove(position);
			imageList.remove(position);
			titleList.remove(position);
			// 更新适配器
			myAdapter.RemoveItem(position);
			myAdapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * Opened for a result so that saving in ExcelModelActivity can trigger a reload through
	 * onActivityResult.
	 */
	public void EditOneMode(int position){
	
		String model_id = modelIdList.get(position);
		String model_name = titleList.get(position);
		Intent intent = new Intent(ExcelModelListActivity.this,ExcelModelActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("model_id", model_id);
		bundle.putString("model_name", model_name);
		intent.putExtras(bundle);
		startActivityForResult(intent,REQUEST_CODE);
		
	}
	/**
	 * checkList stays aligned with titles: both grow in addItem and shrink in RemoveItem.
	 */
	class MyListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Boolean> checkList = new ArrayList<Boolean>();
		ArrayList<Bitmap> edit = new ArrayList<Bitmap>();

		public MyListAdapter(Context context, ArrayList<String> titles2) {
			mContext = context;
			for (int i = 0; i < titles2.size(); i++) {
				titles.add(titles2.get(i));
				checkList.add(false); // 默认check按钮不选

			}
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the title.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// BaseAdapter's isEnabled still returns true for every row, so each row stays
			// clickable.
			return false;
		}

		public void addItem(Bitmap bm, String title) {
			titles.add(title);
			checkList.add(false);
		}

		public void RemoveItem(int position) {
			titles.remove(position);
			checkList.remove(position);
		}

		/**
		 * Returns the live list, not a copy, so deletions made through RemoveItem are visible to
		 * the caller right away.
		 */
		public ArrayList<Boolean> getSelelctItem() {
			return checkList;

		}

		/**
		 * Cached on each inflated row with setTag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {

			public ImageView icon;
			public TextView title;
			public ImageView edit;
			public ImageView check;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A null convertView means no row is available for reuse, so a new one is inflated;
			// otherwise the cached holder is reused and only its contents are rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.data_model_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.data_model_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.data_model_title);
				holder.check = (ImageView) convertView
						.findViewById(R.id.data_model_delete);
				holder.edit = (ImageView) convertView
						.findViewById(R.id.data_model_edit);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(titles.get(position));
			holder.icon.setBackgroundResource(R.drawable.model_icon); // 缩略图的
			holder.check.setTag(Integer.valueOf(position));
			holder.check.setImageResource(checkList.get(position) ? R.drawable.icon_check : R.drawable.icon_unchecked);
			holder.edit.setTag(Integer.valueOf(position));



			// A new listener is attached on every bind and captures this position, so a recycled
			// row toggles the flag of the row it currently shows. It updates the flag and icon
			// directly, without notifyDataSetChanged.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (checkList.get(position)) {
						checkList.set(position, false);
						holder.check.setImageResource(R.drawable.icon_unchecked);

					} else {
						checkList.set(position, true);
						holder.check.setImageResource(R.drawable.icon_check);
					}
				}
			});

			holder.edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditOneMode(position);
					
				}
			});

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn_ly:
			finish();
			break;
		case R.id.right_btn_ly:

			// Counts the checked rows; the confirmation dialog appears only if at least one is
			// checked, otherwise the button does nothing.
			int SelectNum = 0;
			ArrayList<Boolean> SelectItem = myAdapter.getSelelctItem();

			for (int i = 0; i < SelectItem.size(); i++) {

				if (SelectItem.get(i))
					SelectNum++;

			}

			if (SelectNum > 0) {
				TextView textView = new TextView(this);
				textView.setText(R.string.comform_delete_model);

				new AlertDialog.Builder(this)
						.setTitle(R.string.prompt).setView(textView)
						.setPositiveButton(R.string.alert_dialog_ok, new DlgDelClickOk())
						.setNegativeButton(R.string.alert_dialog_cancel, new DlgDelClickCancel())
						.show();

			}

			break;
		case R.id.create:
			
			// 添加一个参数编辑面板
			EditText editText = new EditText(this);

			// 弹出对话框输入模板名称
			editText.setText("");

			new AlertDialog.Builder(ExcelModelListActivity.this)
					.setTitle(R.string.new_modelname)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok, new DlgNewClickOk(editText))
					.setNegativeButton(R.string.alert_dialog_cancel,new DlgNewClickCancel(editText)).show();

			break;
		default:
			break;
		}

	}
	/**
	 * Builds the next id from column 0 of the last row the cursor returns, plus one. Example: rows
	 * whose column 0 holds 1, 2 and 5, in that order, give "model6"; an empty table gives
	 * "model1".
	 */
	private String getNewModelId(){
		Integer modelId = 0;
		String sql = "select * from excelModeTable;";
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);
		int num = cursor.getCount();
		if( num == 0 )
		{
			modelId = 1;
		}
		else
		{
		while( cursor.moveToNext() )
		{
			modelId = cursor.getInt(0) + 1;
		}
		}
		cursor.close();
		String model_id = "model" + modelId.toString();
		return model_id;
	}
	
	public  String addNewModel(String modelName)
	{
		
		
		// 设置模板数据库的值
		ContentValues values = new ContentValues();

		String modelId = getNewModelId();
		values.put("model_id", modelId);
		values.put("model_name", modelName);
		// 七个默认列名取自连续的字符串资源
		for( int i =0; i<7; i++ )
		{
			// Fills colume1 through colume7, from R.string.default_colume1 up to
			// R.string.default_colume1 + 6.
			values.put("colume"+(i+1), this.getString(R.string.default_colume1+i));
		}
		// Stores the template name as entered; names are not checked for duplicates.
		dbOpenHelp.insert("excelModeTable", null,
				values);
		return modelId;
	}
	// 新建对话框确定
	public class DlgNewClickOk implements DialogInterface.OnClickListener {

		private EditText editText;

		public DlgNewClickOk(EditText edittext) {

			editText = edittext;

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			String name = editText.getText().toString();

			// An empty name inserts nothing and opens nothing.
			if (!name.isEmpty()) {
				// The row is inserted before the editor opens, so ExcelModelActivity receives an
				// id that already exists in the table.
				String modelId = addNewModel(name);

				dialog.dismiss();

				// 跳转到模板编辑页面
				Intent intent = new Intent(ExcelModelListActivity.this,ExcelModelActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("model_id", modelId);
				bundle.putString("model_name", name);
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUEST_CODE);
			}

		}

	}

	// 新建对话框取消
	public class DlgNewClickCancel implements DialogInterface.OnClickListener {

		private EditText editText;

		public DlgNewClickCancel(EditText edittext) {

			editText = edittext;

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}

	}


	// 删除对话框确定
	public class DlgDelClickOk implements DialogInterface.OnClickListener {

		/**
		 * Deletes the checked rows one at a time. It counts the checked flags (N), then makes N
		 * passes, each deleting the first checked index it finds. Because DeleteOneMode shrinks
		 * the shared checkList, each pass finds the next checked row. Example: [F,T,F,T] gives
		 * N=2; pass one deletes index 1, leaving [F,F,T]; pass two deletes index 2.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			int SelectNum = 0;
			ArrayList<Boolean> SelectItem = myAdapter.getSelelctItem();

			for (int i = 0; i < SelectItem.size(); i++) {

				if (SelectItem.get(i))
					SelectNum++;

			}
			for (int k = 0; k < SelectNum; k++) {

				// The size is read again on each pass because the previous deletion shortened the
				// list.
				int m = SelectItem.size();

				for (int i = 0; i < m; i++) {

					if (SelectItem.get(i)) {

						DeleteOneMode(i);

						break;
					}

				}

			}
			dialog.dismiss();

		}

	}

	// 删除对话框取消
	public class DlgDelClickCancel implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

		}

	}

}
