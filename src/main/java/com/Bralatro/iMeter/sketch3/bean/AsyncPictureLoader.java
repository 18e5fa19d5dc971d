/*
 * Loads a Drawable for a URL from a memory map of soft references or, on a miss, by downloading it
 * on a new thread and delivering it to the ImageCallback through a Handler. Unlike
 * AsyncImageLoader it has no disk lookup, and it decodes every image with one shared set of
 * options that shrinks it. GalleryAdapter uses it with saving turned off.
 */
package com.Bralatro.iMeter.sketch3.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Class : AsyncPictureLoader
 * @Description : 功能描述 -- 缓存区异步
 */
public class AsyncPictureLoader {
	private BitmapFactory.Options options;
	// 放置图片
	private Map<String,SoftReference<Drawable>> imageCache;
	
	public AsyncPictureLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// The decoder rounds this sample size down to a power of two, 4, so a 1000×800 image
		// decodes to 250×200, a sixteenth of the pixels.
		options.inSampleSize=5;
	}
	
	/**
	 * 下载图片
	 * 
	 * @param imageUrl			--下载的链接
	 * @param context			--上下文
	 * @param isSaveIcon		--是否保存图片
	 * @param imageCallback		--回调
	 * @return					--缓存中的图片，没有则返回null并在后台下载
	 */
    public Drawable loadDrawable(final String imageUrl, final Context context, final boolean isSaveIcon, final ImageCallback imageCallback) {
        // Only the memory map is checked; cleared references and null results stored after failed
        // downloads lead to a new download.
        if (imageCache.containsKey(imageUrl)) {
        	SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
        	if (softReference.get() != null) {
        		return softReference.get();  
        	}
        }
        
        // Created with no arguments, the Handler binds to the calling thread's Looper, so this
        // method has to run on a thread that has one.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
            	imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        
        //建立新一个新的线程下载图片  
        new Thread() {
            @Override
			public void run() {  
            	Drawable drawable = loadImageFromUrl(imageUrl, context, isSaveIcon);
            	// Stored even when null, so a failed URL is retried on the next call.
            	imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
            	Message message = handler.obtainMessage(0, drawable);
            	handler.sendMessage(message);
            }
        }.start();
        return null;
    }
    
    /**
     * 下载图片
     * 
     * @param imageUrl		--下载链接
     * @param context		--上下文
     * @param isSaveIcon	--是否保存图片
     * @return				--下载的图片，失败返回null
     */
    protected Drawable loadImageFromUrl(String imageUrl, Context context, boolean isSaveIcon) {
    	try {
    		Drawable d = null;
			// "null" as text or an empty URL gives null without any network access.
			if (!imageUrl.equals("null") && !imageUrl.equals("")) {
				Bitmap bufB = googleCreatBitmapFromCard(imageUrl);
    			if(bufB != null) {
    				//保存图片
    				if(isSaveIcon) {
    				try {
						// Saves as full-quality PNG under picture/, named after the URL's last
						// path segment; if saving throws, the downloaded image is still returned.
						File file = new File(Constant.SDCARD + "/picture/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()));  
    					OutputStream outStream = new FileOutputStream(file);  
    					bufB.compress(Bitmap.CompressFormat.PNG, 100, outStream);
    					Trace.i("图片截图下载成功++++++++++++++++++++++");
    					outStream.flush();
    					outStream.close();
    				} catch (Exception e) {
    					e.printStackTrace();
    					Trace.e("XX5异常+++++"+e.getMessage());
    					return new BitmapDrawable(bufB);
    				}  	        				
    				}
        			d = new BitmapDrawable(bufB);
    			}
    		}
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.e("XX6异常+++++"+e.getMessage());
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				Trace.e("XX6异常+++++"+e1.getMessage());
				return null;
			}
		}
    }
    
    private Bitmap googleCreatBitmapFromCard(String imageUrl) {
		Bitmap bitmap = null;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(imageUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			Trace.e("XX7异常+++++"+e1.getMessage());
			return bitmap;
		} 
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// A zero connect timeout waits with no limit.
			conn.setConnectTimeout(0); 
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// Uses the shared options, so each download is subsampled as set in the constructor.
			bitmap = BitmapFactory.decodeStream(is, null, options); 
		} catch (IOException e) {
			e.printStackTrace();
			Trace.e("XX8异常+++++"+e.getMessage());
		}
		return bitmap;
    }
    
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
