/*
 * Lists the measurement rows stored for one sketch and lets the user edit a row's name, length,
 * gradient and description in a dialog. onCreate builds the query filtered by the "sketchid"
 * intent extra, onStart clears the adapter and refills it through getCusorDataList, and a list
 * click opens an edit dialog that writes to two tables and patches the adapter row in place.
 * mInfoChange records that an edit was saved, so the back view broadcasts "action.refreshData"
 * before closing.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.adapter.MeasureListAdapter;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import java.util.HashMap;

public class MeasureListActivity extends ListActivity {

	private MeasureListAdapter dataListAdapter;
	private DBOpenHelper dbOpenHelp;
	private boolean mInfoChange;
	/**
	 * onCreate appends the sketch filter to this once, and onStart and getCusorDataList reuse the
	 * finished string.
	 */
	private String execSql = "select * from sketchDataInfoTable";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_measure_data);
		dataListAdapter = new MeasureListAdapter(this);
		dbOpenHelp = new DBOpenHelper(this);

		// String.valueOf turns a missing extra into the text "null", so the filter then matches
		// sketch_id = 'null'; doubling each single quote turns an id such as a'b into the literal
		// 'a''b'.
		String id = this.getIntent().getStringExtra("sketchid");
		Trace.i("measurelistactivity sketchid==========" + id);
		// 转义单引号，防止拼接SQL时被注入
		execSql += " where sketch_id = '" + String.valueOf(id).replace("'", "''") + "'";

		TextView sketchNameView = (TextView)findViewById(R.id.sketchNameView);
		sketchNameView.setVisibility(View.GONE);
		
		TextView backView = (TextView) findViewById(R.id.backId);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a saved edit triggers the refresh broadcast; closing without changes just
				// finishes.
				if (mInfoChange) {
					Intent intent = new Intent();
					intent.setAction("action.refreshData");
					sendBroadcast(intent);
				}
				MeasureListActivity.this.finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		setListAdapter(dataListAdapter);
		// Clearing first keeps rows from doubling when the activity returns to the foreground and
		// onStart runs again.
		if (!dataListAdapter.isEmpty()) {
			Trace.i("dataListAdapter is not empty");
			dataListAdapter.clear();
			dataListAdapter.notifyDataSetChanged();
		}

		Cursor cursor = dbOpenHelp.rawQuery(execSql, null);

		// The query is run here only to test for rows; getCusorDataList runs it again to read
		// them, and each cursor is closed after use.
		if (cursor.getCount() != 0) {
			getCusorDataList();
		}
		cursor.close();
	}

	/* 获取结果集 */
	public void getCusorDataList() {
		Cursor cursor = dbOpenHelp.rawQuery(execSql, null);
		// Columns are read by position, so this depends on the column order of
		// sketchDataInfoTable: 0 id, 2 sketch_id, 3 line_id, 4 item_name, 5 description, 6
		// measure_data, and 7 kept under the inlince key.
		while (cursor.moveToNext()) {
			HashMap<String, String> dataArrayList = new HashMap<String, String>();
			int id = cursor.getInt(0);
			Trace.i("measurelistactivity id======" + id);
			String sketch_id = cursor.getString(2);
			String item_name = cursor.getString(4);
			Trace.i("measurelistactivity item_name======" + item_name);
			String description = cursor.getString(5);
			Trace.i("measurelistactivity description======" + description);
			String measure_data = cursor.getString(6);
			Trace.i("measurelistactivity measure_data======" + measure_data);
			String inlince = cursor.getString(7);
			Trace.i("measurelistactivity inlince======" + inlince);
			String line_id = cursor.getString(3);
			Trace.i("measurelistactivity line_id======" + line_id);

			// Null measure_data, description and inlince become empty strings, while a null
			// item_name or sketch_id goes through String.valueOf and is stored as the text "null";
			// line_id is stored as is and may be null.
			if (measure_data == null) {
				measure_data = "";
			}
			if (description == null) {
				description = "";
			}
			if (inlince == null) {
				inlince = "";
			}
			dataArrayList.put("id", String.valueOf(id));
			dataArrayList.put("sketch_id", String.valueOf(sketch_id));
			dataArrayList.put("measure_name", String.valueOf(item_name));
			dataArrayList.put("description", String.valueOf(description));
			dataArrayList.put("measure_data", String.valueOf(measure_data));
			dataArrayList.put("inlince", String.valueOf(inlince));
			dataArrayList.put("line_id", line_id);
			dataListAdapter.addDataList(dataArrayList);
			dataListAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataListAdapter.clear();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Trace.i("onListItemClick position====" + position);
		// pos and data are final so the OK handler can still use the row position and map after
		// onListItemClick returns.
		final int pos = position;
		final HashMap<String, String> data = dataListAdapter.getHashMap(position);
		if (data != null) {
			final String vid = data.get("id");
			Trace.i("onListItemClick id ======" + vid);
			final String ids = data.get("sketch_id");
			Trace.i("onListItemClick id ======" + ids);
			final String line_id = data.get("line_id");
			Trace.i("onListItemClick line_id ======" + line_id);
			String name = data.get("measure_name");
			Trace.i("onListItemClick measure_name ======" + name);
			String length = data.get("measure_data");
			Trace.i("onListItemClick length ======" + length);
			String gradient = data.get("inlince");
			Trace.i("onListItemClick gradient ======" + gradient);
			String description = data.get("description");
			Trace.i("onListItemClick description ======" + description);

			final Dialog d = new Dialog(this);
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.dl_line_edit);

			final EditText lineEditName = (EditText) d.findViewById(R.id.lineEditName);
			final EditText lineEditLength = (EditText) d.findViewById(R.id.lineEditLength);
			final EditText lineEditGradient = (EditText) d.findViewById(R.id.lineEditGradient);
			final EditText lineEditDescription = (EditText) d.findViewById(R.id.lineEditDescription);
			// Values that were null in the database arrive here as the text "null" from
			// getCusorDataList, and these checks leave such fields empty instead of showing that
			// word.
			if (!"null".equals(name)) {
				lineEditName.setText(name);
			}
			if (!"null".equals(length)) {
				lineEditLength.setText(length);
			}
			if (!"null".equals(gradient)) {
				lineEditGradient.setText(gradient);
			}
			if (!"null".equals(description)) {
				lineEditDescription.setText(description);
			}
			Button cancelButton = (Button) d.findViewById(R.id.lineEditCancel);
			Button okButton = (Button) d.findViewById(R.id.lineEditOk);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String lineName = lineEditName.getText().toString();
					String lineLength = lineEditLength.getText().toString();
					String lineGradient = lineEditGradient.getText().toString();
					String lineDescription = lineEditDescription.getText().toString();

					// The text from the gradient field goes to the gradient column, and both
					// updates find the row by line_id and sketch_id from the clicked entry, not by
					// its id column.
					ContentValues values = new ContentValues();
					values.put("item_name", lineName);
					values.put("measure_data", lineLength);
					values.put("gradient", lineGradient);
					values.put("description", lineDescription);
					Trace.i("before dbOpenHelp.getDb");
					SQLiteDatabase db = dbOpenHelp.getDB();
					Trace.i("db=====" + db.toString());
					Trace.i("line_id=====" + line_id);
					Trace.i("ids=====" + ids);

					db.update("sketchDataInfoTable", values, "line_id=? and sketch_id=?",
							new String[] { line_id, ids });

					// 同时要更新lineInfoTable表的Length字段
					ContentValues values2 = new ContentValues();
					values2.put("length", lineLength);
					db.update("lineInfoTable", values2, "line_id=? and sketch_id=?",
							new String[] { line_id, ids });

					Trace.i("after dbopenhelp.getdb");

					/* 同时更新hashmap */
					data.put("id", String.valueOf(vid));
					// The clicked map is edited in place and handed back at its list position, so
					// the list shows the new values without querying the database again.
					data.put("sketch_id", String.valueOf(ids));
					data.put("measure_name", String.valueOf(lineName));
					data.put("description", String.valueOf(lineDescription));
					data.put("measure_data", String.valueOf(lineLength));
					data.put("inlince", String.valueOf(lineGradient));
					data.put("line_id", line_id);
					dataListAdapter.updateDataListIndex(data, pos);
					dataListAdapter.notifyDataSetChanged();
					d.dismiss();
					// Marks the change for the back view's broadcast; cancelling the dialog leaves
					// the flag as it was.
					mInfoChange = true;
				}
			});
			d.show();
		}
	}
}
