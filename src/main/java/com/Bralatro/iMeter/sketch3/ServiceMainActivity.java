/*
 * Screen listing the maker's contact details. It sets the title, and the back button closes the
 * screen. Each detail line is filled by formatting a string resource with the matching value from
 * Constant, so the resource text decides where the value appears. The teacher button opens
 * MainTeacher for a result with request code 1.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.R;

/**
 * 服务：厂家的联系方式
 */
public class ServiceMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which would otherwise find nothing.
		setContentView(R.layout.service_main);

		((TextView) findViewById(R.id.sketchNameView)).setText(R.string.menu_services);
		findViewById(R.id.backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.service_web)).setText(getString(R.string.service_web, Constant.WEB));
		((TextView) findViewById(R.id.service_weixin)).setText(getString(R.string.service_weixin, Constant.WEIXIN));
		((TextView) findViewById(R.id.service_email)).setText(getString(R.string.service_email, Constant.EMAIL));
		((TextView) findViewById(R.id.service_tianmao)).setText(getString(R.string.service_tianmao, Constant.TIANMAO));
		((TextView) findViewById(R.id.service_jindong)).setText(getString(R.string.service_jindong, Constant.JINDONG));
		((TextView) findViewById(R.id.service_phone)).setText(getString(R.string.service_phone, Constant.PHONE));
		findViewById(R.id.service_teacher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result with request code 1, the value a result handler would
				// compare against.
				startActivityForResult(new Intent(ServiceMainActivity.this, MainTeacher.class), 1);
			}
		});
	}
}
