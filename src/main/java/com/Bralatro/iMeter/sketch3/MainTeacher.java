/*
 * Shows a swipeable tutorial of full-screen drawables with a row of indicator dots, and closes
 * when the user taps back or keeps dragging left on the last page. onCreate builds one dot and one
 * image view per drawable id, then hands the image views to GuidePageAdapter and page changes to
 * GuidePageChangeListener. The listener writes currentIndex and repaints the dots, and onTouch
 * reads currentIndex to decide whether a leftward drag should finish the activity with result code
 * 1.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.DealImage;
import com.LandaRex.McRoom.BuildConfig;
import com.LandaRex.McRoom.R;

public class MainTeacher extends Activity implements OnTouchListener {

	private ViewPager viewPager;

	private ViewGroup main, group;

	private ImageView[] imageView;

	private ImageView imageViewCurr;

	private ImageView[] imageViewTip;

	private int[] imageArray;

	private int lastX = 0;

	private int currentIndex = 0;

	private TextView backView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		main = (ViewGroup) getLayoutInflater().inflate(R.layout.tutortial_list, null);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		backView = (TextView) main.findViewById(R.id.backId);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTeacher.this.finish();
			}
		});
		viewPager.setOnTouchListener(this);
		
		// The build environment chooses the page list: "VECTOR" builds get six drawables, all
		// others the first five, and every later array and loop is sized from imageArray.length.
		if (BuildConfig.ENVIRONMENT.equals("VECTOR")) {
			imageArray = new int[] { R.drawable.tech1, R.drawable.tech2, R.drawable.tech3,
					R.drawable.tech4, R.drawable.tech5, R.drawable.tech6, };
		} else {
			imageArray = new int[] { R.drawable.tech1, R.drawable.tech2, R.drawable.tech3,
					R.drawable.tech4, R.drawable.tech5, };
		}
		imageViewTip = new ImageView[imageArray.length];
		imageView = new ImageView[imageArray.length];
		// Each dot is a 12 by 12 view with a 10-pixel right gap, and only the first starts as
		// page_now because page 0 is shown first.
		for (int iCount = 0; iCount < imageArray.length; iCount++) {
			imageViewCurr = new ImageView(this);
			LayoutParams layout = new LayoutParams(
					12, 12);
			layout.setMargins(0, 0, 10, 0);
			imageViewCurr.setLayoutParams(layout);
			imageViewCurr.setScaleType(ScaleType.FIT_CENTER);
			imageViewTip[iCount] = imageViewCurr;
			if (iCount == 0) {
				imageViewTip[iCount].setBackgroundResource(R.drawable.page_now);
			} else {
				imageViewTip[iCount].setBackgroundResource(R.drawable.page);
			}
			group.addView(imageViewTip[iCount]);
		}
		// All page views are created once here and the adapter reuses them.
		for (int iCount = 0; iCount < imageArray.length; iCount++) {
			imageViewCurr = new ImageView(this);
			imageView[iCount] = imageViewCurr;
			imageViewCurr.setImageBitmap(DealImage.readBitMaps(this,
					imageArray[iCount]));
			// 图片不会压缩变形 居中
			imageViewCurr.setScaleType(ScaleType.CENTER);
			LayoutParams layout = new LayoutParams(0, 0);
			layout.setMargins(0, 0, 0, 0);
			imageViewCurr.setLayoutParams(layout);
		}
		setContentView(main);
		
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * 在最后一页继续向左滑动时关闭指引页
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The x of the press is kept and each move is compared against it, so only a leftward drag
		// of more than 100 pixels counts; for example, a press at 500 and a move to 390 gives 110.
		// Returning false leaves the event to the ViewPager, so normal paging still happens.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ((int) event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastX - event.getX() > 100) {
				// Finishing is limited to the last page, index imageArray.length - 1 (5 or 4
				// depending on the build), as last recorded by onPageSelected.
				if (currentIndex == imageArray.length - 1) {
					setResult(1);
					finish();
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Serves the prebuilt image views in array order, with each view acting as its own page key,
	 * which is why isViewFromObject compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/*
		 * 初始化一个页面视图
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageView[position % imageView.length],
					0);
			// The returned key is the same view just added, matching the identity check; position
			// never reaches getCount(), so the modulo leaves it unchanged.
			return imageView[position % imageView.length];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container)
					.removeView(imageView[position % imageView.length]);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Defers to PagerAdapter, which reports pages as unchanged, so existing page views are
			// kept when the pager is notified of changes.
			return super.getItemPosition(object);
		}
	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int item) {

		}

		@Override
		public void onPageScrolled(int item, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int item) {
			setImageBackground(item % imageView.length);
		}

		/**
		 * Stores the page as currentIndex for onTouch, gives page_now to the matching dot and page
		 * to all others, so exactly one dot is highlighted.
		 */
		private void setImageBackground(int selectItems) {
			currentIndex = selectItems;
			for (int iCount = 0; iCount < imageViewTip.length; iCount++) {
				if (iCount == selectItems) {
					imageViewTip[iCount]
							.setBackgroundResource(R.drawable.page_now);
				} else {
					imageViewTip[iCount]
							.setBackgroundResource(R.drawable.page);
				}
			}
		}
	}
}
