/*
 * Bottom-anchored dialog fragment that shows an optional, optionally editable message field, a
 * list of option buttons and a cancel button. Its text and options come from the fragment
 * arguments read in onCreate, and its views are built in onCreateView from two layouts. Tapping an
 * option reports its position and the field's text, stripped of all whitespace, to the registered
 * listener and then closes the dialog; the cancel button only closes it.
 */
package com.bigkoo.alertview;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvobex.loAndroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertViewCustom extends DialogFragment {

	public static final String TAG = "AlertView";

	public static final int CANCELPOSITION = - 1;

	private String  msg;
	private String  cancel;
	private List<String> mDestructive;

	private boolean isTitleCanEdit;//标题是否可以编辑
	private ViewGroup loAlertHeader;//弹出框

	private ArrayList<String> mDatas=new ArrayList<>();
	private OnItemClickListener1 onItemClickListener;

	private ViewGroup            mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Apply the Alert dialog theme

		setStyle(STYLE_NORMAL, R.style.Alert);

		// Arguments must be set before the fragment is created; the keys msg, cancel and
		// destructive may each be absent, which leaves the matching value null.
		initData(getArguments().getString("msg"),getArguments().getString("cancel"),getArguments().getStringArray("destructive"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Pins the window to the bottom edge, lifted by the home_margin dimension, each time the
		// fragment resumes.
		lp.gravity = Gravity.BOTTOM;
		lp.y=getResources().getDimensionPixelOffset(R.dimen.home_margin);
		window.setAttributes(lp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mContentView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, container,
				false);
		initActionSheetViews(inflater);
		return mContentView;
	}

	/**
	 * 初始化一些数据
	 */
	protected void initData(String msg,String cancel, String[] destructive) {
		this.msg = msg;
		this.cancel = cancel;

		// The option list is filled only here, so with no destructive array the list stays empty.
		if (destructive!=null) {
			mDestructive=Arrays.asList(destructive);
			mDatas.addAll(mDestructive);
		}
	}

	/**
	 * 初始化头部公共部分
	 */
	protected void initHeaderView(ViewGroup viewGroup) {
		loAlertHeader = (ViewGroup) viewGroup.findViewById(R.id.loAlertHeader);
		TextView txtTitle = (TextView) viewGroup.findViewById(R.id.tvAlertTitle);
		EditText txtMsg = (EditText) viewGroup.findViewById(R.id.tvAlertMsg);

		// A null message hides the field entirely; an empty string still shows it.
		if (msg!=null) {
			txtMsg.setText(msg);
		} else {
			txtMsg.setVisibility(View.GONE);
		}
	}
	public String getSceneName(){
		//得到输入框对象
		EditText txtMsg = (EditText) mContentView.findViewById(R.id.tvAlertMsg);
		String name = txtMsg.getText().toString();
		// For example, input " my  scene " becomes "myscene", because replaceBlank deletes every
		// whitespace character, not only those at the ends.
		return replaceBlank(name).trim();
	}
	/**
	 * 初始化ListView，如果需要修改item的背景需要重写AlertViewAdapter
	 */
	protected void initListView(LayoutInflater layoutInflater) {

		ListView listAlertButtons = (ListView) mContentView.findViewById(R.id.alertButtonListView);
		AlertViewAdapter adapter = new AlertViewAdapter(mDatas,mDestructive);

		listAlertButtons.setAdapter(adapter);
		listAlertButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The listener receives this fragment, the tapped row's position counted from 0,
				// and the stripped name; the dialog closes whether or not a listener is set.
				if (onItemClickListener!=null)
					onItemClickListener.onItemClick(AlertViewCustom.this,
							position,getSceneName());
				dismiss();
			}
		});
	}
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
            // Null input yields an empty string rather than null.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	protected void initActionSheetViews(LayoutInflater layoutInflater) {
		// Inflating with a parent and no attach flag attaches the sheet to mContentView, so the
		// lookups by id below search inside it.
		ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
				R.layout.layout_alertview_actionsheet1, mContentView);
		initHeaderView(viewGroup);
		initListView(layoutInflater);
		// Editability is applied once here, so setTitleCanEdit only takes effect when called
		// before the view is created.
		mContentView.findViewById(R.id.tvAlertMsg).setEnabled(isTitleCanEdit);
		//put cancel btn
		TextView txtCancel = (TextView) mContentView.findViewById(R.id.tvAlertCancel);
		// With a null cancel label the button keeps whatever visibility the layout gives it.
		if (cancel!=null) {
			txtCancel.setVisibility(View.VISIBLE);
			txtCancel.setText(cancel);
		}

		txtCancel.setOnClickListener(new OnTextClickListener(CANCELPOSITION));
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public AlertViewCustom setOnItemClickListener(OnItemClickListener1 onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public void setTitleCanEdit(boolean titleCanEdit) {
		isTitleCanEdit = titleCanEdit;
	}

	class OnTextClickListener implements View.OnClickListener {
		private int position;

		public OnTextClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

}
