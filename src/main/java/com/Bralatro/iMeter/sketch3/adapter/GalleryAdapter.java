/*
 * Supplies a Gallery with image cells for a JSON array of products, one cell per array element.
 * getView builds an ImageView sized to the given width and height, tags it with the element's
 * product_photo URL and asks AsyncPictureLoader for the picture. A cached picture is shown at
 * once; otherwise a loading image shows until the loader's callback finds the view again by that
 * URL tag.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch3.bean.AsyncPictureLoader;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Class : GalleryAdapter
 */
public class GalleryAdapter extends BaseAdapter {
	
	private Context cx;
	private JSONArray imgArray;
	private int mWidth;
	private int mHeight;
	private int mGalleryBackground;
	private AsyncPictureLoader photoLoader;
	
	public GalleryAdapter(Context cx, JSONArray dataArray, int screen_width, int screen_height) {
		this.cx = cx;
		this.imgArray = dataArray; 		
		this.mWidth = screen_width;
		this.mHeight = screen_height;
		// Reads the gallery item background from the theme's Gallery styleable, using 0 when the
		// theme sets none, and recycles the TypedArray right after this single read.
		TypedArray array = cx.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryBackground = array.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
		array.recycle();		
		photoLoader = new AsyncPictureLoader();
	}

	@Override
	public int getCount() {
		return imgArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Only a newly created view is filled; a view passed back in is returned as it is.
		if (imageView == null) {
			imageView = new ImageView(cx);
			try {
				final String url = imgArray.getJSONObject(position).getString("product_photo");
				// The tag lets the callback locate this view through the parent, so it must equal
				// the URL handed to the loader.
				imageView.setTag(url);
				Drawable cachedImage = photoLoader.loadDrawable(url, cx, false,new AsyncPictureLoader.ImageCallback() {   
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if(imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							} else {
								imageViewByTag.setImageResource(R.drawable.photo_empty);
							}
						}
					}
				});
				if (cachedImage == null) {
			    	imageView.setImageResource(R.drawable.photo_load);
			    } else {
			    	imageView.setImageDrawable(cachedImage);
			    }  
			} catch (JSONException e) {
				e.printStackTrace();
				Trace.e("XX1异常+++++"+e.getMessage());
				imageView.setImageResource(R.drawable.icon_empty);
			}		
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
			imageView.setBackgroundResource(mGalleryBackground);
		} 
		return imageView;
	}
}
