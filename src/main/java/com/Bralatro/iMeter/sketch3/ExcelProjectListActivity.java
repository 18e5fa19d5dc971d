/*
 * Lists the spreadsheet projects of one model, passed in as the model_id and model_name extras, in
 * a grid with one thumbnail per project. ListViewDataInit fills two parallel lists, project names
 * and project ids, from excelProjectTable, and a grid position indexes both lists and the adapter.
 * Thumbnails are decoded off the UI thread by InflateTask once the grid is first measured, and
 * handed to the adapter in list order through addItem. Tapping a project, or creating one, opens
 * ExcelProjectActivity with REQUEST_CODE. Its return reloads the lists and refreshes one
 * thumbnail, while long-press marks projects for the delete button.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.adapter.ExcelListAdapter;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import java.util.ArrayList;

public class ExcelProjectListActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Project names, parallel to projectIdList; each name is also the thumbnail's file name under
	 * Constant.SDCARD + "excel/".
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<String> projectIdList = new ArrayList<String>();
	private GridView gridViewProject;
	private TextView backButton, modelNameView;
	private ImageButton deleteButton,addButton;
	private ExcelListAdapter myAdapter;

	private DBOpenHelper dbOpenHelp;

	/**
	 * Position of the last tapped, long-pressed or newly added project; -1 means none, and
	 * DeleteOneProject sets it back to -1.
	 */
	private int gHighSelectIndex = -1;
	private String model_id;
	private int mWidth, mHeight;
	/**
	 * Makes the pre-draw listener start thumbnail loading once only, although onPreDraw runs
	 * before every frame.
	 */
	private boolean gHasMeasure = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_project_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
		Bundle bundle = getIntent().getExtras();		
		// getExtras is used without a null check, so this screen must be started with an extras
		// bundle holding model_id.
		model_id = bundle.getString("model_id");
		String model_name = bundle.getString("model_name");		
		
		gridViewProject = (GridView) findViewById(R.id.gridViewProject);
		gridViewProject.setSelector(new ColorDrawable(Color.TRANSPARENT));
		backButton = (TextView) findViewById(R.id.backId);
		modelNameView = (TextView) findViewById(R.id.sketchNameView);
		deleteButton = (ImageButton)findViewById(R.id.refreshs);
		addButton = (ImageButton)findViewById(R.id.share);
		
		addButton.setVisibility(ImageButton.VISIBLE);
		deleteButton.setVisibility(ImageButton.VISIBLE);
		
		modelNameView.setText(model_name);		
		deleteButton.setBackgroundResource(R.drawable.delete_sketch);
		addButton.setBackgroundResource(R.drawable.add_sketch);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		
		ListViewDataInit();
		
		gridViewProject.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (gHasMeasure == false) {
							gHasMeasure = true;
							mWidth = gridViewProject.getMeasuredWidth();
							mHeight = gridViewProject.getMeasuredHeight();
							Trace.i("mWidth!!:" + mWidth + "\tmHeight!!:"+ mHeight);
							// The task gets a copy, so later changes to titleList on the UI thread
							// do not alter the list iterated in the background.
							new InflateTask(new ArrayList<String>(titleList)).execute();
						}
						return true;
					}
				});

		// The adapter is created after the listener is registered, but still inside onCreate and
		// before any frame, so it exists when onPreDraw starts the task.
		myAdapter = new ExcelListAdapter(this);
		
		gridViewProject.setAdapter(myAdapter);

		gridViewProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gHighSelectIndex = position;
				// The position indexes projectIdList and titleList directly, which holds only
				// while adapter items are added in the same order as the lists.
				String project_Id = projectIdList.get(position);
				String project_name = titleList.get(position);
				Intent intent = new Intent(ExcelProjectListActivity.this,
						ExcelProjectActivity.class);
				Bundle bundle = new Bundle();        
		        bundle.putString("project_id", project_Id);
		        bundle.putString("project_name", project_name);
		        bundle.putString("model_id", model_id);
		        intent.putExtras(bundle);
		        
		        ExcelProjectListActivity.this.startActivityForResult(
						intent, REQUEST_CODE);		        
			}
		});
        
		gridViewProject.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					gHighSelectIndex = position;
					// Long-press only toggles the adapter's selection flag; the delete button
					// later reads those flags through getSelelctItem.
					myAdapter.checkChangeState(position);
					return true;
				}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// The lists are re-read from the database but the adapter items are not rebuilt; only
			// one item's thumbnail is replaced below.
			ListViewDataInit();
			
			// The selected project's thumbnail is decoded again from its file, so changes saved by
			// ExcelProjectActivity show up in the grid.
			if (gHighSelectIndex != -1 && titleList.size() > 0) {
				String filePath=Constant.SDCARD + "excel/" + titleList.get(gHighSelectIndex);
				
				SingleSketchView single= (SingleSketchView) myAdapter.getItem(gHighSelectIndex);				 
				if (single != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					single.setImage(bitmap);
					myAdapter.notifyDataSetChanged();
				}
			}else if (gHighSelectIndex == -1 && titleList.size() > 0) {
				// With no selection the first project is used, for example after a delete has
				// reset the index to -1.
				gHighSelectIndex=0;
				String filePath=Constant.SDCARD + "excel/" + titleList.get(gHighSelectIndex);
				
				SingleSketchView single= (SingleSketchView) myAdapter.getItem(gHighSelectIndex);
				
				if (single != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					single.setImage(bitmap);
					myAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	private void ListViewDataInit() {
		// A new DBOpenHelper is created on every reload, and the other methods use whichever was
		// created last.
		dbOpenHelp = new DBOpenHelper(this);
		String sql = "select * from excelProjectTable where model_id='" + model_id +"'";
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);
		titleList.clear();
		projectIdList.clear();
		while (cursor.moveToNext()) {
			// In this select * result, column 2 holds the project name and column 1 the project
			// id.
			titleList.add(cursor.getString(2));
			projectIdList.add(cursor.getString(1));
		}
		cursor.close();
	}

	/**
	 * Builds the next id from the whole table, not just this model: id ends as column 0 of the
	 * last row plus 1, or 1 when the table is empty. For example, if the last row holds 7 in
	 * column 0, the result is "project8".
	 */
	private String getProjectId() {
		Integer id = 0;

		String sql = "select * from excelProjectTable;";
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);
		int num = cursor.getCount();
		if (num == 0) {
			id = 1;
		} else {
			while (cursor.moveToNext()) {
				id = cursor.getInt(0) + 1;
			}
		}
		cursor.close();
		String project_id = "project" + id.toString();
		return project_id;
	}
  	 
	private void addNewProject(String name) {
		String project_id = getProjectId();

		ContentValues values = new ContentValues();
		values.put("project_id", project_id);
		values.put("project_name", name);
		values.put("model_id", model_id);
		//存入list
		projectIdList.add(project_id);
		titleList.add(name);
		gHighSelectIndex = titleList.size()-1;
		
		dbOpenHelp.insert("excelProjectTable", null, values);
		
		// The item starts with a null bitmap; its thumbnail is set by onActivityResult when the
		// user comes back.
		myAdapter.AddItem(name, null);
		
	}
    
	public void DeleteOneProject(int index) {
		if (index != -1) {
			String project_id = projectIdList.get(index);		
			// The project's line rows are removed before the project row, both matched by
			// project_id.
			dbOpenHelp.delete("excelLineTable", "project_id='" + project_id + "'", null); 
			dbOpenHelp.delete("excelProjectTable", "project_id='" + project_id + "'", null); 
			
			gHighSelectIndex = -1;
			titleList.remove(index);
			projectIdList.remove(index);	
			
			myAdapter.DeleteItem(index);
			myAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backId:
			this.finish();
			break;
		
		case R.id.refreshs:
			//删除			
			int nos = 0;
			
			ArrayList<Boolean> selectList=myAdapter.getSelelctItem();
			for(int i=0;i<selectList.size();i++){				
				if(selectList.get(i).booleanValue()){
					nos += 1;
				}
			}
			
			for(int i=0;i<nos;i++){
				
				// Each pass rescans selectList from the start and deletes the first index still
				// flagged, because every deletion shifts later positions down by one; nos bounds
				// the number of deletions.
				int size=selectList.size();
				for(int j=0;j<size;j++){	
					if(selectList.get(j).booleanValue()){
						DeleteOneProject(j);			
						
						
						break;
					}
				}			
			
				
			}
			
			break;
		case R.id.share:
			//添加
			final	EditText editText = new EditText(this);
			editText.setText("");
			new AlertDialog.Builder(this).setTitle(R.string.new_projectname)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogClickOk(editText))
					.setNegativeButton(R.string.alert_dialog_cancel,new DialogClickCancel(editText))
					.show();

			break;

		default:
			break;
		}

	}

	public class DialogClickOk implements DialogInterface.OnClickListener{
    	private EditText editText;
    	public DialogClickOk(EditText editText){
    		this.editText=editText;
    	}
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
			String	name = editText.getText().toString();
			// An empty name does nothing; a non-empty name is added and the new project is opened
			// at once.
			if (!name.isEmpty()) {		
		        dialog.dismiss();
		        addNewProject(name);		        
		        
		        // addNewProject has just set gHighSelectIndex to the last index, so this reads the
		        // project just added.
		        String project_Id = projectIdList.get(gHighSelectIndex);
		        String project_name = titleList.get(gHighSelectIndex);
		        
				Intent intent = new Intent(ExcelProjectListActivity.this,
						ExcelProjectActivity.class);
				Bundle bundle = new Bundle();        
		        bundle.putString("project_id", project_Id);
		        bundle.putString("project_name", project_name);
		        bundle.putString("model_id", model_id);
		        intent.putExtras(bundle);
		        
		        ExcelProjectListActivity.this.startActivityForResult(
						intent, REQUEST_CODE);
			}			
			
		}
	    
	}
	
    public class DialogClickCancel implements DialogInterface.OnClickListener{
    	private EditText editText;
    	public DialogClickCancel(EditText editText){
    		this.editText=editText;
    	}
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
			dialog.dismiss();
		}
	    
	}

	/**
	 * Decodes one bitmap per file name in the background and publishes each as a SingleSketchView,
	 * so items appear one by one. A file that cannot be decoded yields a null bitmap, and an
	 * exception ends the loop, keeping the items already published.
	 */
	class InflateTask extends AsyncTask<Object, SingleSketchView, Void> {
		private ArrayList<String> fileList;

		public InflateTask(ArrayList<String> list) {
			this.fileList = list;
		}

		@Override
		protected Void doInBackground(Object... params) {
			Trace.i("doInBackground!");

			try {			
				Trace.i("file list size:"+fileList.size());
				for (int i = 0; i < fileList.size(); i++) {
					String path = Constant.SDCARD + "excel/";
					String fileName = fileList.get(i);
					String filePath = path + fileName;
					Trace.i("file name:"+filePath);
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					SingleSketchView view = new SingleSketchView(
							fileList.get(i), bitmap);
					publishProgress(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			return null;
		}
		
		@Override
	    protected void onProgressUpdate(SingleSketchView... values) {
	    	// Runs on the UI thread, so the adapter is changed only there.
	    	addItem(values);
	    }

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
		}
	}

	private void addItem(SingleSketchView... value) {
		
		for (SingleSketchView data : value) {
			myAdapter.AddItem(data);
			myAdapter.notifyDataSetChanged();
	    }

	}
	
	/**
	 * Shared by both ways of opening ExcelProjectActivity and checked in onActivityResult.
	 */
	public static final int REQUEST_CODE = 1;
}
