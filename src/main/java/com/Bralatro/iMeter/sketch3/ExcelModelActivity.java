/*
 * Edits the seven column headers of a table template stored in excelModeTable, with the row chosen
 * by the model_id extra. onCreate reads the model_id and model_name extras, loads the saved column
 * texts into seven EditTexts and appends three blank preview rows. The back view, the save button
 * and the back key each write the columns back with updateModelColume and finish with RESULT_OK
 * and "flash data". Two dialog listeners are defined: the cancel one finishes with "no flash
 * data", and the OK one retitles the screen and inserts the template as a new row under an id from
 * getNewModelId.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;

public class ExcelModelActivity extends Activity {
	/**
	 * Entry i is column i+1 in the table, colume1..colume7, and cursor column i+3 in InitModeData.
	 */
	private EditText[] columeName = new EditText[7];

	private TextView backButton; 
	private DBOpenHelper dbOpenHelp;
	private String model_id;
	private TextView modelNameView;
	private TableLayout tableLayout;

	private Button saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_model);
		// 获取模板id
		Bundle exctras = getIntent().getExtras();
		// getExtras() must be non-null and carry model_id; every later query and update is keyed
		// by it.
		model_id = exctras.getString("model_id");
		String model_name = exctras.getString("model_name");
		
		saveBtn = (Button) findViewById(R.id.save_model);

		modelNameView = (TextView) findViewById(R.id.sketchNameView);
		modelNameView.setText(model_name);
		tableLayout = (TableLayout) findViewById(R.id.model_table);
		backButton = (TextView)findViewById(R.id.backId);

		columeName[0] = (EditText) findViewById(R.id.colume1);
		columeName[1] = (EditText) findViewById(R.id.colume2);
		columeName[2] = (EditText) findViewById(R.id.colume3);
		columeName[3] = (EditText) findViewById(R.id.colume4);
		columeName[4] = (EditText) findViewById(R.id.colume5);
		columeName[5] = (EditText) findViewById(R.id.colume6);
		columeName[6] = (EditText) findViewById(R.id.colume7);
		
		InitModeData();
        
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelColume();
				Intent result = new Intent();
				result.putExtra("result", "flash data");
				setResult(RESULT_OK, result);
				finish();
			}
		});
        
        saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	updateModelColume();
            	
				Intent result = new Intent();
				result.putExtra("result", "flash data");
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back-key press saves and finishes, including repeats, and the event is still passed
        // on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            updateModelColume();
        	
			Intent result = new Intent();
			result.putExtra("result", "flash data");
			setResult(RESULT_OK, result);
			finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 取消编辑名称时直接返回，不刷新数据
	 */
	public class DialogClickCancel implements DialogInterface.OnClickListener {
		private EditText editText;

		public DialogClickCancel(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent result = new Intent();
			result.putExtra("result", "no flash data");
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * 更新模板名称
	 */
	public class DialogClickOk implements DialogInterface.OnClickListener {
		private EditText editText;

		public DialogClickOk(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String name = editText.getText().toString();
			// An empty name does nothing. A non-empty one becomes the title and is inserted as a
			// new template, which also replaces model_id for later saves.
			if (!name.isEmpty()) {
				TextView sketctNameView = (TextView)findViewById(R.id.sketchNameView);
				sketctNameView.setText(name);
				addNewModel(name);
				dialog.dismiss();
			}
		}
	}

	private void InitModeData(){
		dbOpenHelp = new DBOpenHelper(this);
		String sql = "select * from excelModeTable where model_id=?";
		// Assumes the table's columns 3..9 hold colume1..colume7; an empty stored string leaves
		// the EditText with whatever the layout gave it.
		Cursor cursor = dbOpenHelp.rawQuery(sql,new String[]{String.valueOf(model_id)});
		while(cursor.moveToNext()) {
			for (int i = 0; i < 7; i++) {
                if (!cursor.getString(i + 3).equals("")) {
                    columeName[i].setText(cursor.getString(i + 3));
                }
			}
		}
		cursor.close();
        // Three rows of seven empty framed cells are appended below the headers as a preview.
        for(int i=0; i< 3; i++){
            addRow();
        }
	}
	
	private void addRow(){
        TableRow tableRow = new TableRow(this);  
        tableRow.setId(1);
        for(int j=0; j<7; j++){
            TextView textView = new TextView(this);
            textView.setText("");
            textView.setTextSize(20);
            textView.setPadding(0, 20, 0, 20);
            textView.setBackgroundResource(R.drawable.table_frame2);
            tableRow.addView(textView);
        }  
        tableLayout.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
              LayoutParams.FILL_PARENT)); 
	}

	/**
	 * Walks every row and keeps the first column of the last row plus one. If that last value
	 * reads 4, id becomes 5 and the result is "model5"; an empty table gives "model1".
	 */
	private String getNewModelId(){
		Integer id=0;
		String sql = "select * from excelModeTable;";
		Cursor cursor = dbOpenHelp.rawQuery(sql,null);
		int num = cursor.getCount();
		if(num == 0){
			id = 1;
		}else{
			while(cursor.moveToNext()) {
				id = cursor.getInt(0)+1;
			}
		}
		cursor.close();
        String model_id = "model"+id.toString();
		return model_id;
	}
	
	/**
	 * Writes all seven texts, empty ones included, to the row matching model_id and shows the save
	 * toast; all three exit paths call it before finish.
	 */
	public void updateModelColume(){
		ContentValues contentValues = new ContentValues();
		for(int i=0; i<columeName.length; i++){
			contentValues.put("colume"+(i+1), columeName[i].getText().toString());
		}
		dbOpenHelp.update("excelModeTable", contentValues, "model_id=?", new String[]{String.valueOf(model_id)});
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * model_id is replaced before the insert, so later updateModelColume calls write to the new
	 * row rather than the one first loaded.
	 */
	public void addNewModel(String modelName){
		ContentValues values = new ContentValues();
		model_id = getNewModelId();
		values.put("model_id", model_id);
		values.put("model_name", modelName);
		for(int i=0; i<columeName.length; i++){
			values.put("colume"+(i+1), columeName[i].getText().toString());
		}
		dbOpenHelp.insert("excelModeTable",null,values);
	}
}
